/*
 * Reads the app's version name and the screen width, and hides the soft keyboard.
 */
package com.albeza.shop_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 应用与设备信息、软键盘
 */
public class ABAppUtil {

    /**
     * 版本名, 取不到时为 ""
     */
    public static String getAppVersion(Context context) {
        try {
            // Looks up this app's own package, so NameNotFoundException is not expected; both it
            // and a null versionName give "".
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getDeviceWidth(Context context) {
        // The width is in pixels for the current orientation, so it changes on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 隐藏软键盘; context 为 Activity 时按当前焦点所在窗口隐藏
     */
    public static void hideSoftInput(Context context) {
        // Without an Activity there is no window to take a token from, so nothing happens.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still gives the window token the input manager
            // needs.
            focus = ((Activity) context).getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
