/*
 * Wraps one 17-byte buffer. The getter returns the buffer itself, and the setter rejects null with
 * -1 and otherwise copies up to 17 bytes from index 0, leaving later bytes unchanged.
 */
package com.landicorp.uns;

import android.util.Log;

public class VI_Extend 
{
	private static final String  DEBUG_TAG   =   "VI_Extend";
	public  byte[] ucInfo     =  new byte[17];
	
	public byte[] get_ucExtendInfo()
	{
		return ucInfo;
	}
	
	public int set_ucExtendInfo(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucExtendInfo--(data==null)");
			return -1;
		}
		if (data.length > ucInfo.length)
		{
			for (int i = 0; i < ucInfo.length; i++)
				ucInfo[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				ucInfo[i] = data[i];
		}
		return 0;
	}
}
