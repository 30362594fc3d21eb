/*
 * Tells whether the running app's package name is exactly com.albeza.albeza_shop. The three
 * overloads run the same case-sensitive comparison and differ only in which Android object
 * supplies the name.
 */
package com.albeza.albeza_shop.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 判断当前运行的是否为主应用包名
 */
public class AboutOEMUtils {
    public static boolean isCjk(Application mApplication) {
        // Calling equals on the literal means a null package name yields false instead of
        // throwing.
        if ("com.albeza.albeza_shop".equals(mApplication.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCjk(Activity mActivity) {
        if ("com.albeza.albeza_shop".equals(mActivity.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCjk(Context mContext) {
        if ("com.albeza.albeza_shop".equals(mContext.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

}
