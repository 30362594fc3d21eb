/*
 * Converts between millisecond timestamps and date text. Every method creates its own
 * SimpleDateFormat in Locale.CHINA, so no formatter state is shared between calls. Failures never
 * throw to the caller: parsing returns 0, and dateStrToString returns its input unchanged.
 * dateStrToString parses the input with the first of its patterns that matches and then formats
 * the result through longToString.
 */
package com.albeza.albeza_shop.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间转换
 */
public class TimeUtil {

    /**
     * 服务器日期文本可能的格式, 按顺序尝试
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 毫秒数转为 format 格式的文本
     */
    public static String longToString(long time, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
    }

    /**
     * format 格式的文本转为毫秒数, 无法解析时为0
     */
    public static long stringToLong(String time, String format) {
        try {
            // A null time throws NullPointerException inside parse, and that is caught here as
            // well.
            return new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * 毫秒数文本转为 yyyy-MM-dd, 空或不是数字时为""
     */
    public static String longToYMDStr(String time) {
        // isDigitsOnly rejects a sign, so "-5" gives "" rather than a date before 1970.
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return "";
        }
        return longToString(Long.parseLong(time), "yyyy-MM-dd");
    }

    /**
     * 日期文本(如 2018-03-15 10:20:30)转为 format 格式, 无法解析时原样返回
     */
    public static String dateStrToString(String dateStr, String format) {
        // The longest pattern comes first because parse does not need to consume the whole text:
        // "yyyy-MM-dd" alone would accept "2018-03-15 10:20:30" and drop the time. The text
        // "2018-03-15 10:20" fails the first pattern and matches the second.
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            parser.setLenient(false);
            try {
                return longToString(parser.parse(dateStr).getTime(), format);
            } catch (ParseException | NullPointerException e) {
                // 试下一种格式
            }
        }
        return dateStr;
    }
}
