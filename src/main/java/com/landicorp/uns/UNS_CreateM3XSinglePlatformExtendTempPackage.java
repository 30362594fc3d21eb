/*
 * Thin wrapper that passes a sub-platform, an extend value, a source buffer with its size and a
 * destination buffer with its size unchanged to a native method, and returns its int result.
 */
package com.landicorp.uns;

public class UNS_CreateM3XSinglePlatformExtendTempPackage
{
	private static final String  DEBUG_TAG   =   "UNS_CreateM3XSinglePlatformExtendTempPackage";
	public int CreateM3XSinglePlatformExtendTempPackage(byte[] ucSubPlatform,byte[] ucExtend,byte[] unsData,int unsSize,byte[] newUNSData,int newUNSSize)
	{
		return native_CreateM3XSinglePlatformExtendTempPackage(ucSubPlatform, ucExtend, unsData,unsSize,newUNSData,newUNSSize);
	}
    private native int native_CreateM3XSinglePlatformExtendTempPackage(byte[] ucSubPlatform,byte[] ucExtend,byte[] unsData,int unsSize,byte[] newUNSData,int newUNSSize);
}
