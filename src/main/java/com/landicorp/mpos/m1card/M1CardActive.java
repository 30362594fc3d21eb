/*
 * Activates an M1 card on the reader and hands the result to a listener. Once a response arrives,
 * processResponseData parses it into a tag map and hex-encodes tags DF30, DF31 and DF32. These go
 * to activeM1Listener as ATQ, serial and card type.
 */
package com.landicorp.mpos.m1card;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 
 * @Description:接触式M1卡激活
 */

public class M1CardActive extends BaseCommandCell {
	
	public BasicReaderListeners.ActiveM1CardListener activeM1Listener = null;
	
	public M1CardActive()
	{
		super("FF10");
		// This uses the same command code as M1ReadBlock, which sets P1 to 2, so P1 0 is what
		// marks this request.
		ucP1 = 0;
		ucP2 = 0;
	}

	@Override
    protected void processResponseData()
	{
		Hashtable<String, BERTLV> tlvMap = this.parseRespDataToMap();
		// Each field stays "" when its tag is missing, so the listener never gets null.
		String atq = "";
		String cardSerial = "";
		String cardType = "";
		BERTLV bertlv = tlvMap.get("DF30");
		if(bertlv !=null)
		{
			atq = StringUtil.byte2HexStr(bertlv.getValueBytes());
		}
		bertlv = tlvMap.get("DF31");
		if(bertlv !=null)
		{
			cardSerial = StringUtil.byte2HexStr(bertlv.getValueBytes());
		}
		bertlv = tlvMap.get("DF32");
		if(bertlv !=null)
		{
			cardType = StringUtil.byte2HexStr(bertlv.getValueBytes());
		}
		if(activeM1Listener !=null)
			activeM1Listener.onActiveM1CardSucc(atq,cardSerial,cardType);
	}
}
