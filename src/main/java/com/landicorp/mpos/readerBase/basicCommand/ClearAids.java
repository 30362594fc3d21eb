/*
 * Asks the reader to drop its AIDs; it does not override toBytes, so no tags are put into map.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 清除全部 AID 参数，命令头 FF81/02
 */
public class ClearAids extends BaseCommandCell {

	public BasicReaderListeners.ClearAidsListener clearAidsListener = null;

	public ClearAids() {
		super("FF81");
		ucP1 = (byte) 0x02;
		ucP2 = 0x00;
	}

	@Override
	protected void processResponseData() {
		if (clearAidsListener != null) {
			clearAidsListener.onClearAidsSucc();
		}
	}
}
