/*
 * Frames a copy of one M1 block into another and reports success to copyDataFromM1CardListener.
 */
package com.landicorp.mpos.m1card;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 
 * @Description:接触式M1卡块复制，命令头 FF10/06
 */

public class M1CopyBlock extends BaseCommandCell {
	
	public BasicReaderListeners.CopyDataFromM1CardListener copyDataFromM1CardListener = null;
	
	public M1CopyBlock()
	{
		super("FF10");
		ucP1 = 6;
		ucP2 = 0;
	}

	/**
	 * Each block number is written with %02X, so only 0 to 255 fits in two hex digits; 10 becomes
	 * 0A, while 300 would give three digits.
	 */
	@Override
	public byte[] toBytes()
	{
		// DF37 源块，DF3A 目标块
		map.put("DF37", String.format("%02X", fromBlockNo));
		map.put("DF3A", String.format("%02X", toBlockNO));
		return super.toBytes();
	}
	
	@Override
    protected void processResponseData()
	{
		if(copyDataFromM1CardListener !=null)
			copyDataFromM1CardListener.onCopyDataFromM1CardSucc();
	}

	//源块号
	public int fromBlockNo;
	//目标块号
	public int toBlockNO;
}
