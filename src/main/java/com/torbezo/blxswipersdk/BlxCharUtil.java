/*
 * Static conversions between bytes, ints and hex strings; each method fixes its own letter case.
 */
package com.torbezo.blxswipersdk;

/**
 * 字节与16进制字符串转换
 */
class BlxCharUtil {

    /** 字节按无符号值转int */
    public static int FromHexByteToInt(byte b) {
        // Masking avoids sign extension, so (byte) 0xF1 gives 241 rather than -15.
        return b & 0xFF;
    }

    /** 前 len 个字节转大写16进制字符串，{0x6E, 0x03} 得到 "6E03" */
    public static String HexToAscii(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        // len must not exceed data.length, or the array index throws.
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** 16进制字符串转字节数组，"4146" 得到 {0x41, 0x46}；奇数长度时末位补0 */
    public static byte[] String2Hex(String hex) {
        // Odd input gains a trailing 0, so "ABC" becomes {0xAB, 0xC0}. Pairs that are not hex
        // throw NumberFormatException.
        if (hex.length() % 2 != 0) {
            hex = hex + "0";
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** 字节数组转小写16进制字符串 */
    public static String bytesToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** 字符串的ASCII码转16进制字符串，"12" 得到 "3132" */
    public static String string2AscII2Hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Each char contributes only its low 8 bits, so every char gives exactly two hex
            // digits.
            sb.append(String.format("%02X", s.charAt(i) & 0xFF));
        }
        return sb.toString();
    }
}
