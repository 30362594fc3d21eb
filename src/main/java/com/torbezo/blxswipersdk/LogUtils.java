/*
 * Thin wrappers over android.util.Log, plus two helpers: one logs the calling method's name, the
 * other formats byte arrays as hex dumps.
 */
package com.torbezo.blxswipersdk;

import android.util.Log;

/**
 * 日志工具
 */
class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** 记录调用它的方法名 */
    public static void logFunc(String tag) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Index 3 skips the frames of the stack walk and of logFunc itself. If the trace is
        // shorter, an empty name is logged.
        Log.d(tag, trace.length > 3 ? trace[3].getMethodName() : "");
    }

    /** 字节数组转以空格分隔的大写16进制，便于日志阅读 */
    public static String hexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        // trim drops the final space after the last byte. An empty array gives "", and null gives
        // "null".
        return sb.toString().trim();
    }
}
