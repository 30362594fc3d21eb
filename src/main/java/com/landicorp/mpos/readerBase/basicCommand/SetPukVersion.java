/*
 * Builds the reader command that writes a public-key version. toBytes puts the version bytes into
 * the tag map under FF6A as uppercase hex, then defers to the base class toBytes.
 * processResponseData notifies the success listener only when one is set.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 设置公钥版本（设备信息中的 FF6A），命令头 FF81/06
 */
public class SetPukVersion extends BaseCommandCell {

	public BasicReaderListeners.SetPubKeyVersionListener setPubKeyVersionListener = null;
	public byte[] pubKeyVersion;

	public SetPukVersion() {
		super("FF81");
		ucP1 = (byte) 0x06;
		ucP2 = 0x00;
	}

	@Override
	public byte[] toBytes() {
		// pubKeyVersion should be set before this call. A null array turns into an empty hex
		// string, as StringUtil's own comment states.
		map.put("FF6A", StringUtil.byte2HexStr(pubKeyVersion));
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (setPubKeyVersionListener != null) {
			setPubKeyVersionListener.onSetPubKeyVersionSucc();
		}
	}
}
