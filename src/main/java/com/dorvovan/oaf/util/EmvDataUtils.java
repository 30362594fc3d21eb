/*
 * Hex-string helpers for EMV data. getTlv rebuilds a full TLV from the value that
 * ByteUtils.decodingTLV finds for a tag, and formatTrack2 rewrites ASCII track 2 in packed-style
 * hex.
 */
package com.dorvovan.oaf.util;

import com.dorvovan.common.ByteUtils;

/**
 * EMV 数据处理
 */
public class EmvDataUtils {

    /**
     * 取整个TLV（标签+长度+值），标签按所给写法输出；找不到时返回 ""。
     * 例：("9f2701809f3602000a", "9f36") 得到 "9f3602000a"
     */
    public static String getTlv(String hex, String tag) {
        String value = ByteUtils.decodingTLV(hex, tag);
        if (value.length() == 0) {
            return "";
        }
        int len = value.length() / 2;
        String lenHex;
        // Short form below 128 bytes, an 81 prefix up to 255 bytes, and 82 with two length bytes
        // above that; for example, 200 bytes gives 81c8.
        if (len < 0x80) {
            lenHex = String.format("%02x", len);
        } else if (len <= 0xFF) {
            lenHex = String.format("81%02x", len);
        } else {
            lenHex = String.format("82%04x", len);
        }
        return tag + lenHex + value;
    }

    /** ASCII 二磁道转为压缩格式的写法：分隔符 '=' 记为 'D'，奇数位补 'F' */
    public static String formatTrack2(String track2) {
        String result = track2.trim().replace('=', 'D').toUpperCase();
        // For example, "12=34" becomes "12D34F".
        if (result.length() % 2 != 0) {
            result = result + "F";
        }
        return result;
    }
}
