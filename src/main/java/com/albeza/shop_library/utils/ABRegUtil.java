/*
 * Tests whether a whole string matches a regular expression.
 */
package com.albeza.shop_library.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class ABRegUtil {

    /**
     * 整个字符串符合正则时返回 true; 字符串为空(null)时返回 false
     */
    public static boolean isRegiest(String str, String regex) {
        if (str == null) {
            return false;
        }
        // matches needs the entire string to fit, not just part of it; the pattern is compiled on
        // every call, and an invalid regex throws PatternSyntaxException.
        return Pattern.compile(regex).matcher(str).matches();
    }
}
