/*
 * Static facade whose two methods pass straight through to the same-named methods of the
 * readerBase basicCommand ByteUtils.
 */
package com.landicorp.utils;

/**
 * 字节与十六进制串互转，与 readerBase.basicCommand.ByteUtils 相同。
 */
public class ByteUtils {

    public static String byteArray2HexString(byte[] bytes) {
        return com.landicorp.mpos.readerBase.basicCommand.ByteUtils.byteArray2HexString(bytes);
    }

    public static byte[] hexString2ByteArray(String hex) {
        return com.landicorp.mpos.readerBase.basicCommand.ByteUtils.hexString2ByteArray(hex);
    }
}
