/*
 * Sends one AID record under TAG_RAW_SEND_DATA instead of a named tag, and reports success to
 * addAidListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 下载一条 AID 参数，命令头 FF81/01，数据域为 AID 参数的 TLV 原文
 */
public class AddAid extends BaseCommandCell {

	public BasicReaderListeners.AddAidListener addAidListener = null;
	/** AID 参数，TLV 格式 */
	public byte[] aid;

	public AddAid() {
		super("FF81");
		ucP1 = (byte) 0x01;
		ucP2 = 0x00;
	}

	/**
	 * aid must be set before framing; its bytes go out as hex without any check of the TLV inside.
	 */
	@Override
	public byte[] toBytes() {
		map.put(TAG_RAW_SEND_DATA, StringUtil.byte2HexStr(aid));
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (addAidListener != null) {
			addAidListener.onAddAidSucc();
		}
	}
}
