/*
 * Reads one M1 card block. toBytes puts blockNo into tag DF37 before the base class encodes the
 * request. processResponseData then passes tag DF38 of the reply, hex-encoded, to
 * readM1CardDataListener.
 */
package com.landicorp.mpos.m1card;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 
 * @Description:接触式M1卡读块
 */

public class M1ReadBlock extends BaseCommandCell {
	
	public BasicReaderListeners.ReadM1CardDataListener readM1CardDataListener = null;
	
	public M1ReadBlock()
	{
		super("FF10");
		ucP1 = 2;
		ucP2 = 0;
	}

	@Override
	public byte[] toBytes()
	{
		// Set blockNo before this call. %02X pads to two uppercase hex digits, so block 10 becomes
		// "0A".
		map.put("DF37", String.format("%02X", blockNo));
		return super.toBytes();
	}
	
	@Override
    protected void processResponseData()
	{
		Hashtable<String, BERTLV> tlvMap = this.parseRespDataToMap();
		// This stays "" when DF38 is absent, and the listener still gets its success call.
		String blockData = "";
		BERTLV bertlv = tlvMap.get("DF38");
		if(bertlv !=null)
		{
			blockData = StringUtil.byte2HexStr(bertlv.getValueBytes());
		}
		if(readM1CardDataListener !=null)
			readM1CardDataListener.onReadM1CardDataSucc(blockData);
	}
	
	//块号
	public int blockNo;

}
