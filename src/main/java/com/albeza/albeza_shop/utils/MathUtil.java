/*
 * Formats amount strings to two decimals through BigDecimal, so text such as 12.345 is rounded
 * half up to 12.35 without binary floating-point error.
 */
package com.albeza.albeza_shop.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式化
 */
public class MathUtil {

    /**
     * 保留两位小数(四舍五入), 如 "12.5" 为 "12.50"; 空或不是数字时为 "0.00"
     */
    public static String twoNumber(String number) {
        if (!isDouble(number)) {
            return "0.00";
        }
        return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String twoNumber(double number) {
        return twoNumber(String.valueOf(number));
    }

    /**
     * 是否为数字
     */
    public static boolean isDouble(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        try {
            // Both parsers must accept the text. Double alone would pass NaN and Infinity, which
            // BigDecimal rejects, while 1e3 passes both and formats as 1000.00.
            Double.parseDouble(str.trim());
            new BigDecimal(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
