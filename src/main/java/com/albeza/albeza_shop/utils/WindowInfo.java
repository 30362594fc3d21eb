/*
 * Keeps the DisplayMetrics from the context's resources, taken at construction, and reports the
 * screen width in pixels from it.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class WindowInfo {

    private DisplayMetrics mDisplayMetrics;

    public WindowInfo(Context context) {
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * 屏幕宽度(像素)
     */
    public int getWidth() {
        return mDisplayMetrics.widthPixels;
    }
}
