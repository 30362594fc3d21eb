/*
 * Frames a value increment on one M1 block and calls addDataM1CardListener when the reader
 * answers.
 */
package com.landicorp.mpos.m1card;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 
 * @Description:接触式M1卡块值加，命令头 FF10/04
 */

public class M1Increment extends BaseCommandCell {
	
	public BasicReaderListeners.AddDataToM1CardListener addDataM1CardListener = null;
	
	public M1Increment()
	{
		super("FF10");
		ucP1 = 4;
		ucP2 = 0;
	}

	/**
	 * blockNo should stay within 0 to 255 to fit two digits, while data always fills eight: 255
	 * becomes 000000FF.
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
		if(addDataM1CardListener !=null)
			addDataM1CardListener.onAddDataToM1CardSucc();
	}

	//块号
	public int blockNo;
	//要增加的值
	public int data;
}
