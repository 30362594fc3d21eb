/*
 * Forwards sub-platform and extend bytes plus a buffer and its size to a native method and returns
 * that int result unchanged.
 */
package com.landicorp.uns;

public class UNS_FindM3XSubFileCount
{
	private static final String  DEBUG_TAG   =   "UNS_FindM3XSubFileCount";
	public int FindM3XSubFileCount(byte[] ucSubPlatform,byte[] ucExtend,byte[] unsData,int unsSize)
	{
		return native_FindM3XSubFileCount(ucSubPlatform,ucExtend,unsData,unsSize);
	}
    private native int native_FindM3XSubFileCount(byte[] ucSubPlatform,byte[] ucExtend,byte[] unsData,int unsSize);
}
