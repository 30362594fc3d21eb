/*
 * Frames a write of blockData into block blockNo of an M1 card and notifies
 * writeM1CardDataListener on success.
 */
package com.landicorp.mpos.m1card;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 
 * @Description:接触式M1卡写块，命令头 FF10/03，块数据与读块相同放在 DF38
 */

public class M1WriteBlock extends BaseCommandCell {
	
	public BasicReaderListeners.WriteM1CardDataListener writeM1CardDataListener = null;
	
	public M1WriteBlock()
	{
		super("FF10");
		ucP1 = 3;
		ucP2 = 0;
	}

	/**
	 * Both blockNo and blockData must be assigned before this is called; blockData is converted to
	 * hex by StringUtil as given.
	 */
	@Override
	public byte[] toBytes()
	{
		map.put("DF37", String.format("%02X", blockNo));
		map.put("DF38", StringUtil.byte2HexStr(blockData));
		return super.toBytes();
	}
	
	@Override
    protected void processResponseData()
	{
		if(writeM1CardDataListener !=null)
			writeM1CardDataListener.onWriteM1CardDataSucc();
	}

	//块号
	public int blockNo;
	//块数据
	public byte[] blockData;
}
