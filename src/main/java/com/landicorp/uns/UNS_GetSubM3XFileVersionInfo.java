/*
 * Two overloads reach two distinct native methods: one takes a sub-file index along with the
 * buffer and size, and the other takes only a buffer and size. Both pass the caller's
 * M3X_FILE_VersionInfo through and return the native int.
 */
package com.landicorp.uns;

public class UNS_GetSubM3XFileVersionInfo
{
	private static final String  DEBUG_TAG   =   "UNS_GetSubM3XFileVersionInfo";
	public int GetSubM3XFileVersionInfo(byte[] unsData,int unsSize,int subIndex, M3X_FILE_VersionInfo VersionInfo)
	{
		return native_GetSubM3XFileVersionInfo1(unsData,unsSize,subIndex,VersionInfo);
	}
	public int GetSubM3XFileVersionInfo(byte[] Data,int Size,M3X_FILE_VersionInfo VersionInfo)
	{
		return native_GetSubM3XFileVersionInfo2(Data, Size, VersionInfo);
	}
    private native int native_GetSubM3XFileVersionInfo1(byte[] unsData,int unsSize,int subFileIndex, M3X_FILE_VersionInfo VersionInfo);
    private native int native_GetSubM3XFileVersionInfo2(byte[] unsData,int unsSize, M3X_FILE_VersionInfo VersionInfo);
}
