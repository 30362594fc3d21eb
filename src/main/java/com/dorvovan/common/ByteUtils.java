/*
 * Converts between bytes and their text and number forms: ASCII, BCD, hex, binary and big-endian
 * integers, and also scans hex BER-TLV data. Each method stands alone and keeps no state.
 * int2BCDByteArray relies on hexString2ByteArray, because decimal digits read as hex digits give
 * BCD bytes.
 */
package com.dorvovan.common;

import java.nio.charset.StandardCharsets;

/**
 * 字节、BCD、16进制与TLV转换
 */
public class ByteUtils {

    /** ASCII字节转字符串，不去掉补位；null 得到 "" */
    public static String asciiByteArray2String(byte[] data) {
        if (data == null) {
            return "";
        }
        // Bytes above 0x7F are not valid ASCII and decode to the replacement character.
        return new String(data, StandardCharsets.US_ASCII);
    }

    /** 两字节BCD转int，{0x01, 0x23} 得到 123；有非BCD半字节时返回 -1 */
    public static int bcdByteArray2Int(byte high, byte low) {
        int result = 0;
        // Masking with 0x0F after the shift drops the sign bits of a negative byte. For {0x01,
        // 0x23} the nibbles are 0, 1, 2, 3 and the loop builds 0, 1, 12, 123; a nibble above 9, as
        // in 0x1A, returns -1.
        int[] nibbles = {(high >> 4) & 0x0F, high & 0x0F, (low >> 4) & 0x0F, low & 0x0F};
        for (int n : nibbles) {
            if (n > 9) {
                return -1;
            }
            result = result * 10 + n;
        }
        return result;
    }

    /** int转BCD，至少两字节，高位在前：123 得到 {0x01, 0x23} */
    public static byte[] int2BCDByteArray(int value) {
        String digits = String.valueOf(value);
        // Digits are padded first to an even count and then to at least four: 5 becomes "05" and
        // then "0005", giving {0x00, 0x05}, while 12345 becomes "012345", giving three bytes.
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        while (digits.length() < 4) {
            digits = "00" + digits;
        }
        return hexString2ByteArray(digits);
    }

    /** 字节转8位二进制字符串，0x05 得到 "00000101" */
    public static String byte2BinaryString(byte b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            // The byte is sign-extended before the shift, but & 1 keeps only bits 7 down to 0, so
            // a negative byte still gives exactly eight digits.
            sb.append((b >> i) & 1);
        }
        return sb.toString();
    }

    /** 两字节无符号数，高位在前 */
    public static int byte2int(byte high, byte low) {
        // Masking keeps negative bytes from sign-extending: (0x12, 0xFF) gives 0x12FF, which is
        // 4863.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** 字节数组转大写16进制字符串 */
    public static String byteArray2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** 字节数组转以空格分隔的16进制字符串，供日志使用 */
    public static String byteArray2HexStringWithSpace(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    /** 16进制字符串转字节数组；null 得到空数组 */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** int转4字节，高位在前 */
    public static byte[] int2ByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** short转2字节，高位在前 */
    public static byte[] short2ByteArrayHigh(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] string2ASCIIByteArray(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** 前8字节逐字节异或 */
    public static byte[] xor8(byte[] a, byte[] b) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Both arrays must hold at least 8 bytes, and any bytes past the eighth are ignored.
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }

    /**
     * 在16进制表示的BER-TLV数据中取指定标签的值（16进制），标签不分大小写；找不到或数据不完整时返回 ""。
     * 例：("5A0862220210011223349F3602000A", "9f36") 得到 "000A"
     */
    public static String decodingTLV(String hex, String tag) {
        int i = 0;
        // Tags are matched only at the top level; the value of a constructed tag is skipped as a
        // whole and is not searched inside.
        while (i + 2 <= hex.length()) {
            int tagStart = i;
            int first = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            // 低5位全为1时标签有后续字节，后续字节最高位为1时还有下一字节
            if ((first & 0x1F) == 0x1F) {
                while (i + 2 <= hex.length()) {
                    int next = Integer.parseInt(hex.substring(i, i + 2), 16);
                    i += 2;
                    if ((next & 0x80) == 0) {
                        break;
                    }
                }
            }
            String currentTag = hex.substring(tagStart, i);
            // Data that ends inside a tag or before its length byte yields "".
            if (i + 2 > hex.length()) {
                return "";
            }
            int len = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            // 0x81、0x82 表示其后1或2字节为长度
            if (len > 0x80) {
                int count = len - 0x80;
                if (count > 2 || i + 2 * count > hex.length()) {
                    return "";
                }
                len = Integer.parseInt(hex.substring(i, i + 2 * count), 16);
                i += 2 * count;
            }
            if (i + 2 * len > hex.length()) {
                return "";
            }
            if (currentTag.equalsIgnoreCase(tag)) {
                // In the example, 5A is skipped with length 8, which is 16 hex digits. Then 9F has
                // its low bits at 1F, so 36 is read as the tag's second byte, the length is 02,
                // and the four digits 000A are returned.
                return hex.substring(i, i + 2 * len);
            }
            i += 2 * len;
        }
        return "";
    }
}
