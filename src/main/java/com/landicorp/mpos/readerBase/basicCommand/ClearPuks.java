/*
 * Asks the reader to drop its CA public keys; it does not override toBytes, so no tags are put
 * into map.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 清除全部 CA 公钥，命令头 FF81/04
 */
public class ClearPuks extends BaseCommandCell {

	public BasicReaderListeners.ClearPubKeysListener clearPubKeysListener = null;

	public ClearPuks() {
		super("FF81");
		ucP1 = (byte) 0x04;
		ucP2 = 0x00;
	}

	@Override
	protected void processResponseData() {
		if (clearPubKeysListener != null) {
			clearPubKeysListener.onClearPubKeysSucc();
		}
	}
}
