/*
 * Sends M1 power-down without overriding toBytes, so no tags are put into map.
 */
package com.landicorp.mpos.m1card;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 
 * @Description:接触式M1卡下电，命令头 FF10/07
 */

public class M1PowerDown extends BaseCommandCell {
	
	public BasicReaderListeners.PowerOffW1CardListener powerOffW1CardListener = null;
	
	public M1PowerDown()
	{
		super("FF10");
		ucP1 = 7;
		ucP2 = 0;
	}

	/**
	 * With no listener set, the success reply is not reported anywhere.
	 */
	@Override
    protected void processResponseData()
	{
		if(powerOffW1CardListener !=null)
			powerOffW1CardListener.onPowerOffW1CardSucc();
	}
}
