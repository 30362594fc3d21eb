/*
 * Small string helpers: a null-or-empty test and fixed-width length formatting.
 */
package com.zaldalia.p27.lib.util;

/**
 * 公共方法
 */
public class Global {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 字符串长度转为定长的十进制数字串，左补0。例：("200200  ", 3) 得到 "008"
     */
    public static String strLenToBCDString(String s, int digits) {
        // digits is only a minimum width; a length with more digits than that is not cut. A string
        // of spaces counts as not empty for isEmpty.
        return String.format("%0" + digits + "d", s.length());
    }
}
