/*
 * Checks amount text against one precompiled pattern. It accepts a trailing dot such as 12. and
 * rejects 012, -1 and 12.345.
 */
package com.albeza.albeza_shop.utils;

import java.util.regex.Pattern;

/**
 * 金额校验
 */
public class MoneyTools {

    /**
     * 整数部分不以0开头(除非就是0), 最多两位小数, 如 "0.5"、"12"、"12.34"
     */
    private static final Pattern AMOUNT = Pattern.compile("^(0|[1-9]\\d*)(\\.\\d{0,2})?$");

    /**
     * 是否为合法的金额文本
     */
    public static boolean isAmount(String money) {
        return money != null && AMOUNT.matcher(money).matches();
    }
}
