/*
 * Sends the reader a new date-time and reports success to onSetDateTimeListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 设置读卡器时间，命令头 FF00/02，数据域为时间串的 ASCII
 */
public class SetDataTime extends BaseCommandCell {

	public BasicReaderListeners.SetDateTimeListener onSetDateTimeListener = null;
	/** 日期时间 yyyyMMddHHmmss，与获取时间命令的应答同一格式 */
	public String dateTime;

	public SetDataTime() {
		super("FF00");
		ucP1 = (byte) 0x02;
		ucP2 = 0x00;
	}

	@Override
	public byte[] toBytes() {
		// dateTime must be set before this runs; getBytes() uses the default charset, which for an
		// ASCII-compatible charset gives one byte per digit, so the 14-digit string becomes 14
		// bytes and '2' becomes 0x32.
		map.put(TAG_RAW_SEND_DATA, StringUtil.byte2HexStr(dateTime.getBytes()));
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (onSetDateTimeListener != null) {
			onSetDateTimeListener.onSetDateTimeSucc();
		}
	}
}
