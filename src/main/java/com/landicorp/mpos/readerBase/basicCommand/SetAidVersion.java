/*
 * Sends the EMV parameter version and reports success to setAidVersionListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 设置 EMV 参数版本（设备信息中的 FF69），命令头 FF81/05
 */
public class SetAidVersion extends BaseCommandCell {

	public BasicReaderListeners.SetAidVersionListener setAidVersionListener = null;
	public byte[] aidVersion;

	public SetAidVersion() {
		super("FF81");
		ucP1 = (byte) 0x05;
		ucP2 = 0x00;
	}

	@Override
	public byte[] toBytes() {
		// aidVersion must be set before framing; its bytes go out under FF69 as hex.
		map.put("FF69", StringUtil.byte2HexStr(aidVersion));
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (setAidVersionListener != null) {
			setAidVersionListener.onSetAidVersionSucc();
		}
	}
}
