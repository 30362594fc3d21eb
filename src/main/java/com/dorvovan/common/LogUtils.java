/*
 * Writes debug, info and error logs under one tag after filling the "{}" placeholders in order.
 */
package com.dorvovan.common;

import android.util.Log;

/**
 * 日志工具，消息中的 "{}" 依次由参数替换
 */
public class LogUtils {
    private static final String TAG = "oaf";

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    /**
     * Surplus arguments are dropped and unfilled placeholders stay as they are: format("a{}b{}",
     * 1) appends "a" and 1, then the rest of the text, giving "a1b{}".
     */
    private static String format(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }
}
