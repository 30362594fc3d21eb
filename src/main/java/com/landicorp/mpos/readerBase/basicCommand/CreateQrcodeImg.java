/*
 * Builds the QR display command from qrCode and timeOut, then reports success to
 * createQrCodeImageListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * 在读卡器屏幕上显示二维码，命令头 FF05/01（与显示文本 FF05/00 同一命令头）。
 * FF14 为二维码内容（GBK），FF06 为显示超时（秒）。
 */
public class CreateQrcodeImg extends BaseCommandCell {

	public BasicReaderListeners.CreateQrCodeImageListener createQrCodeImageListener = null;
	public String qrCode;
	public byte timeOut;

	public CreateQrcodeImg() {
		super("FF05");
		ucP1 = (byte) 0x01;
		ucP2 = 0x00;
	}

	/**
	 * If GBK were unavailable, the stack trace is printed and FF14 is left out, but FF06 is still
	 * added and the frame is still built; a timeOut of 30 prints as 1E.
	 */
	@Override
	public byte[] toBytes() {
		try {
			map.put("FF14", StringUtil.byte2HexStr(qrCode.getBytes("gbk")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("FF06", String.format("%02X", timeOut));
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (createQrCodeImageListener != null) {
			createQrCodeImageListener.onCreateQrCodeImageSucc();
		}
	}
}
