/*
 * Builds the reader command that writes terminal settings. toBytes copies each non-null text field
 * of mPosTerminalInfo into the tag map as hex of its encoded bytes, adds the raw DF01 bytes when
 * present, and then lets the base class build the frame. A reply calls the success listener only
 * if one is set.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * 设置终端参数，命令头 FF00/05，P2 为 02（获取为 01）。各项用 GetTerminalParam 读取的同一组
 * 标签，编码也相同；未设置的项不发送。
 */
public class SetTerminalParam extends BaseCommandCell {

	public BasicReaderListeners.SetTerminalInfoListener setTerminalInfoListener = null;
	public MPosTerminalInfo mPosTerminalInfo = null;

	public SetTerminalParam() {
		super("FF00");
		ucP1 = (byte) 0x05;
		ucP2 = (byte) 0x02;
	}

	@Override
	public byte[] toBytes() {
		// mPosTerminalInfo must be set before toBytes is called. The merchant name is the one
		// field encoded as GB2312; the others go out as ASCII.
		try {
			putText("FF02", mPosTerminalInfo.getTraceNo(), "US-ASCII");
			putText("FF2D", mPosTerminalInfo.getBatchNo(), "US-ASCII");
			putText("FF51", mPosTerminalInfo.getMerchantNo(), "US-ASCII");
			putText("FF52", mPosTerminalInfo.getMerchantName(), "GB2312");
			putText("FF53", mPosTerminalInfo.getTerminalNo(), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (mPosTerminalInfo.getTaximeterData() != null) {
			map.put("DF01", StringUtil.byte2HexStr(mPosTerminalInfo.getTaximeterData()));
		}
		return super.toBytes();
	}

	/**
	 * Example: with US-ASCII the text "01" becomes the bytes 30 31 and is stored as "3031".
	 */
	private void putText(String tag, String text, String charset) throws UnsupportedEncodingException {
		if (text != null) {
			map.put(tag, StringUtil.byte2HexStr(text.getBytes(charset)));
		}
	}

	@Override
	protected void processResponseData() {
		if (setTerminalInfoListener != null) {
			setTerminalInfoListener.onSetTerminalInfoSucc();
		}
	}
}
