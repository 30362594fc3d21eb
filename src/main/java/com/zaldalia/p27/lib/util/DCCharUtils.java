/*
 * Static helpers for logcat output and for converting between hex strings, byte arrays and chars.
 */
package com.zaldalia.p27.lib.util;

import android.util.Log;

/**
 * 字符与日志工具
 */
public class DCCharUtils {

    public static void showLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void showLogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * 16进制字符串转字节数组，"0A1B" 得到 {0x0A, 0x1B}；空串或null得到空数组
     */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // length/2 rounds down, so "ABC" gives {0xAB} and the lone last digit is dropped. "" gives
        // an empty array, and pairs that are not hex throw NumberFormatException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * 字节数组转大写16进制字符串，{0x0A, 0x1B} 得到 "0A1B"
     */
    public static String showResult16Str(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes exactly two digits, so the output is twice as long as the input.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 每个字节按其无符号值转为一个字符
     */
    public static char[] ByteToCharArray(byte[] data) {
        char[] result = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            // Masking keeps 0x80 to 0xFF as U+0080 to U+00FF instead of sign-extending them to
            // U+FF80 and above.
            result[i] = (char) (data[i] & 0xFF);
        }
        return result;
    }
}
