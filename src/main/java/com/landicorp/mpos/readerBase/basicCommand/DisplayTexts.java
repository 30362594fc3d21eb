/*
 * Sends a screen text request (command FF05) built from public fields that must be filled before
 * toBytes. FF13 holds the row byte, the column byte and the GBK-encoded text, FF17 the
 * clear-screen flag and FF16 the timeout; success is reported through displayLinesListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * 显示消息列表
 *
 */
public class DisplayTexts extends BaseCommandCell {

	public BasicReaderListeners.DisplayLinesListener displayLinesListener = null;

    public int row;
    public int col;
    public String text;  //GBK格式
    public int displayTimeout;
    public boolean isClearScreen; //是否在显示上述内容之前，先清空屏幕

    public DisplayTexts() {
        super("FF05");
        this.ucP1 = 0x00;
        this.ucP2 = 0x00;
    }

    @Override
    public byte[] toBytes() {
        byte[] byteDate = null;
            try {
                // The value is two position bytes followed by the GBK bytes; e.g. row 1, col 0 and
                // text OK give 01 00 4F 4B.
                byteDate = new byte[text.getBytes("gbk").length + 2];
                byteDate[0] = (byte) row;
                byteDate[1] = (byte) col;
                System.arraycopy(text.getBytes("gbk"), 0, byteDate, 2, text.getBytes("gbk").length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        map.put("FF13", StringUtil.byte2HexStr(byteDate));
        map.put("FF17", isClearScreen ? "01" : "00");
        // The timeout is cast to a byte first, so only its low eight bits are sent; e.g. 30
        // becomes 1e and 300 becomes 2c.
        map.put("FF16", String.format("%02x",(byte)displayTimeout));

        return super.toBytes();
    }


		@Override
		protected void processResponseData(){
			if(displayLinesListener != null){
				displayLinesListener.onDisplayLinesSucc();
			}
		}
}
