/*
 * Saves and reads string, int and boolean settings in one private SharedPreferences file reached
 * through CustomApplcation.getInstance(). Each getter has an overload whose default is "", 0 or
 * false.
 */
package com.albeza.shop_library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.albeza.box.alipay.CustomApplcation;

/**
 * 应用的键值设置, 存在 SharedPreferences 中
 */
public class PreferenceUtils {

    private static final String SP_NAME = "albeza_shop_preference";

    private static SharedPreferences getSP() {
        // The file is looked up on every call; Android keeps loaded preferences in memory, so
        // repeat lookups are cheap.
        return CustomApplcation.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveParam(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this sees the new value.
        getSP().edit().putString(key, value).apply();
    }

    public static void saveParam(String key, int value) {
        getSP().edit().putInt(key, value).apply();
    }

    public static void saveParam(String key, boolean value) {
        getSP().edit().putBoolean(key, value).apply();
    }

    public static String getStringParam(String key) {
        return getStringParam(key, "");
    }

    public static String getStringParam(String key, String defaultValue) {
        return getSP().getString(key, defaultValue);
    }

    public static int getIntParam(String key) {
        return getIntParam(key, 0);
    }

    public static int getIntParam(String key, int defaultValue) {
        // Reading a key saved with another type throws ClassCastException, e.g. getIntParam on a
        // key stored by the String overload of saveParam.
        return getSP().getInt(key, defaultValue);
    }

    public static boolean getBooleanParam(String key) {
        return getBooleanParam(key, false);
    }

    public static boolean getBooleanParam(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    public static void removeKey(String key) {
        // Removing a missing key does nothing.
        getSP().edit().remove(key).apply();
    }
}
