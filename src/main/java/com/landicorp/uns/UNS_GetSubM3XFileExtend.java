/*
 * Passes a buffer, its size, a sub-file index and a caller-owned VI_Extend to a native method,
 * returning its int result.
 */
package com.landicorp.uns;

public class UNS_GetSubM3XFileExtend 
{
	private static final String  DEBUG_TAG   =   "UNS_GetSubM3XFileExtend";
	public int GetSubM3XFileExtend(byte[] unsData,int unsSize, int subIndex, VI_Extend info)
	{
		return native_GetSubM3XFileExtend(unsData, unsSize, subIndex, info);
	}
    private native int native_GetSubM3XFileExtend(byte[] unsData,int unsSize, int subFileIndex, VI_Extend extend);
}
