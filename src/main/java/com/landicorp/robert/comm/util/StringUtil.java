/*
 * Static wrapper that forwards both hex conversions to the basicCommand ByteUtils, so its
 * behaviour is exactly that class's.
 */
package com.landicorp.robert.comm.util;

import com.landicorp.mpos.readerBase.basicCommand.ByteUtils;

/**
 * 字节与十六进制串互转，与 readerBase.basicCommand.ByteUtils 相同。
 */
public class StringUtil {

	/** 大写十六进制，null 得到空串 */
	public static String byte2HexStr(byte[] bytes) {
		return ByteUtils.byteArray2HexString(bytes);
	}

	/** 大小写均可，不是合法十六进制串时返回 null */
	public static byte[] hexStr2Bytes(String hex) {
		return ByteUtils.hexString2ByteArray(hex);
	}
}
