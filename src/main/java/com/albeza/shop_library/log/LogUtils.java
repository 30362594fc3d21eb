/*
 * Writes debug messages to the Android log under a fixed tag or a given one.
 */
package com.albeza.shop_library.log;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    private static final String TAG = "albeza_shop";

    public static void d(CharSequence msg) {
        // String.valueOf turns a null message into the text "null" before logging.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
