/*
 * Passes a buffer, its size, a sub-file index and a caller-owned VI_VerFlag to a native method and
 * returns its int result.
 */
package com.landicorp.uns;

public class UNS_GetSubFileVersionFlag 
{
	private static final String  DEBUG_TAG   =   "UNS_GetSubFileVersionFlag";
	public int  GetSubFileVersionFlag(byte[] unsData, int unsSize,int subIndex, VI_VerFlag  flag)
	{
		return native_GetSubFileVersionFlag(unsData, unsSize,subIndex,flag);
	}
    private native int native_GetSubFileVersionFlag(byte[] unsData, int unsSize,int subFileIndex, VI_VerFlag  verFlagInfo);
}
