/*
 * Holds three fixed-size byte buffers of 11, 5 and 11 bytes, the same sizes as the matching fields
 * of M3X_FILE_VersionInfo, and is handed to UNS_GetSubFileVersionFlag. Getters return the buffers
 * themselves, so changing a returned array changes this object.
 */
package com.landicorp.uns;

import android.util.Log;

public class VI_VerFlag 
{
	private static final String  DEBUG_TAG   =   "VI_VerFlag";
	public byte[]    ucPlatform   =    new byte[11];
	public byte[]    ucSubPlatform=     new byte[5];
	public byte[]    ucFileType   =    new byte[11];

	public byte[] get_ucPlatform()
	{
		return ucPlatform;
	}
	/**
	 * Null is logged and gives -1. Any other input copies min(data.length, 11) bytes from index 0,
	 * so a 3-byte array overwrites indices 0 to 2 only and leaves indices 3 to 10 as they were.
	 */
	public int set_ucPlatform(byte[] data)
	{
		if (data == null)
		{
			Log.e(DEBUG_TAG, "set_ucPlatform--(data==null)");
			return -1;
		}
		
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
}
