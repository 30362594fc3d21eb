/*
 * Holds the fields of a version record as fixed-size byte buffers, sized once per instance at 11,
 * 5, 11, 3, 3, 5, 5, 3, 3 and 17 bytes. Each field has a getter that returns the buffer itself, so
 * a caller writing into the returned array changes this object. Each field also has a setter that
 * copies into the existing buffer instead of replacing it. Every setter follows the same rule:
 * null is logged and gives -1, and any other input copies min(data.length, buffer length) bytes
 * from index 0 and gives 0. Instances are passed to the native calls in
 * UNS_GetSubM3XFileVersionInfo.
 */
package com.landicorp.uns;

import android.util.Log;

public class M3X_FILE_VersionInfo 
{
	private static final String  DEBUG_TAG   =    "M3X_FILE_VersionInfo";
	/**
	 * The fields are public, so callers can read the arrays or replace them directly. A setter
	 * reads its bound from the field on each call, so replacing a field with an array of another
	 * length changes how many bytes that setter copies.
	 */
	public  byte[]  ucPlatform    = new byte[11];
	public  byte[]  ucSubPlatform = new byte[5];
	public  byte[]  ucFileType    = new byte[11];
	public  byte[]  ucBaseVer     = new byte[3];
	public  byte[]  ucSelfVer     = new byte[3];
	public  byte[]  ucRelatedVer  = new byte[5];
	public  byte[]  Year          = new byte[5];
	public  byte[]  Month         = new byte[3];
	public  byte[]  Day           = new byte[3];
	public  byte[]  ucExtend      = new byte[17];
	
	public byte[] get_ucPlatform()
	{
		return ucPlatform;
	}
	/**
	 * Example: a 20-byte array copies its first 11 bytes and drops the rest. A 4-byte array fills
	 * indices 0 to 3 and leaves indices 4 to 10 holding their earlier values, since nothing is
	 * cleared. An empty array copies nothing yet still returns 0.
	 */
	public int set_ucPlatform(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucPlatform--(data==null)");
			return -1;
		}
		// Bounding the loop by the shorter of the two lengths keeps every index inside both
		// arrays.
		if (data.length > ucPlatform.length)
		{
			for (int i = 0; i < ucPlatform.length; i++)
				ucPlatform[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				ucPlatform[i] = data[i];
		}
		return 0;
	}
	
	public byte[] get_ucSubPlatform()
	{
		return ucSubPlatform;
	}
	public int set_ucSubPlatform(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucSubPlatform--(data==null)");
			return -1;
		}
		
		if (data.length > ucSubPlatform.length)
		{
			for (int i = 0; i < ucSubPlatform.length; i++)
				ucSubPlatform[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				ucSubPlatform[i] = data[i];
		}
		
		return 0;
	}
		
	public byte[] get_ucFileType()
	{
		return ucFileType;
	}
	public int set_ucFileType(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucFileType--(data==null)");
			return -1;
		}
		if (data.length > ucFileType.length)
		{
			for (int i = 0; i < ucFileType.length; i++)
				ucFileType[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				ucFileType[i] = data[i];
		}
		
		return 0;
	}
	
	public byte[] get_ucBaseVer()
	{
		return ucBaseVer;
	}
	public int set_ucBaseVer(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucBaseVer--(data==null)");
			return -1;
		}		
		if (data.length > ucBaseVer.length)
		{
			for (int i = 0; i < ucBaseVer.length; i++)
				ucBaseVer[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				ucBaseVer[i] = data[i];
		}
		
		return 0;
	}
	
	public byte[] get_ucSelfVer()
	{
		return ucSelfVer;
	}
	public int set_ucSelfVer(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucSelfVer--(data==null)");
			return -1;
		}		
		if (data.length > ucSelfVer.length)
		{
			for (int i = 0; i < ucSelfVer.length; i++)
				ucSelfVer[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				ucSelfVer[i] = data[i];
		}
		
		return 0;
	}
	
	public byte[] get_ucRelatedVer()
	{
		return ucRelatedVer;
	}
	public int set_ucRelatedVer(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucRelatedVer--(data==null)");
			return -1;
		}
		
		if (data.length > ucRelatedVer.length)
		{
			for (int i = 0; i < ucRelatedVer.length; i++)
				ucRelatedVer[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				ucRelatedVer[i] = data[i];
		}
		
		return 0;
	}
	
	public byte[] get_Year()
	{
		return Year;
	}
	public int set_Year(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_Year--(data==null)");
			return -1;
		}
		if (data.length > Year.length)
		{
			for (int i = 0; i < Year.length; i++)
				Year[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				Year[i] = data[i];
		}
		
		return 0;
	}
	
	public byte[] get_Month()
	{
		return Month;
	}
	public int set_Month(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_Month--(data==null)");
			return -1;
		}
		if (data.length > Month.length)
		{
			for (int i = 0; i < Month.length; i++)
				Month[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				Month[i] = data[i];
		}		
		return 0;
	}
	
	public byte[] get_Day()
	{
		return Day;
	}
	public int set_Day(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_Day--(data==null)");
			return -1;
		}
		
		if (data.length > Day.length)
		{
			for (int i = 0; i < Day.length; i++)
				Day[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				Day[i] = data[i];
		}		
		return 0;
	}
	
	public byte[] get_ucExtend()
	{
		return ucExtend;
	}
	/**
	 * The 17-byte buffer has the same size as VI_Extend.ucInfo, and this setter keeps the same
	 * partial-copy rule.
	 */
	public int set_ucExtend(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucExtend--(data==null)");
			return -1;
		}
		
		if (data.length > ucExtend.length)
		{
			for (int i = 0; i < ucExtend.length; i++)
				ucExtend[i] = data[i];
		}else{
			for (int i = 0; i < data.length; i++)
				ucExtend[i] = data[i];
		}
		
		return 0;
	}
}
