/*
 * Forwards its arguments to a native method, with posIndex passed as the native index parameter,
 * and returns the int it gives unchanged.
 */
package com.landicorp.uns;

public class UNS_FindNextM3XSubFileIndex
{
	private static final String  DEBUG_TAG   =   "UNS_FindNextM3XSubFileIndex";
	public int FindNextM3XSubFileIndex(byte[] ucSubPlatform,byte[] ucExtend,int posIndex,byte[] unsData,int unsSize)
	{
		return native_FindNextM3XSubFileIndex( ucSubPlatform,ucExtend,posIndex,unsData,unsSize);
	}
    private native int native_FindNextM3XSubFileIndex(byte[] ucSubPlatform,byte[] ucExtend,int index,byte[] unsData,int unsSize);
}
