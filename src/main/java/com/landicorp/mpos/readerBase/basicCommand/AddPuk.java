/*
 * Sends one CA public key record under TAG_RAW_SEND_DATA instead of a named tag, and reports
 * success to addPubKeyListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 下载一条 CA 公钥，命令头 FF81/03，数据域为公钥参数的 TLV 原文
 */
public class AddPuk extends BaseCommandCell {

	public BasicReaderListeners.AddPubKeyListener addPubKeyListener = null;
	/** CA 公钥参数，TLV 格式 */
	public byte[] puk;

	public AddPuk() {
		super("FF81");
		ucP1 = (byte) 0x03;
		ucP2 = 0x00;
	}

	/**
	 * puk must be set before framing; its bytes are sent as hex exactly as given, and no TLV check
	 * is made here.
	 */
	@Override
	public byte[] toBytes() {
		map.put(TAG_RAW_SEND_DATA, StringUtil.byte2HexStr(puk));
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (addPubKeyListener != null) {
			addPubKeyListener.onAddPubKeySucc();
		}
	}
}
