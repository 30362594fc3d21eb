/*
 * Frames a value decrement on one M1 block and calls subDataM1CardListener when the reader
 * answers.
 */
package com.landicorp.mpos.m1card;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 
 * @Description:接触式M1卡块值减，命令头 FF10/05
 */

public class M1Decrement extends BaseCommandCell {
	
	public BasicReaderListeners.SubDataFromM1CardListener subDataM1CardListener = null;
	
	public M1Decrement()
	{
		super("FF10");
		ucP1 = 5;
		ucP2 = 0;
	}

	/**
	 * %08X gives eight hex digits for any int: 100 becomes 00000064, and -1 becomes FFFFFFFF
	 * because negative values print as unsigned.
	 */
	@Override
	public byte[] toBytes()
	{
		// DF39 为 4 字节值
		map.put("DF37", String.format("%02X", blockNo));
		map.put("DF39", String.format("%08X", data));
		return super.toBytes();
	}
	
	@Override
    protected void processResponseData()
	{
		if(subDataM1CardListener !=null)
			subDataM1CardListener.onSubDataFromM1CardSucc();
	}

	//块号
	public int blockNo;
	//要减去的值
	public int data;
}
