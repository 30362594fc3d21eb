/*
 * Converts dp and sp to whole pixels using the display's density factors.
 */
package com.albeza.shop_library.utils;

import android.content.Context;

/**
 * dp、sp 与像素的换算
 */
public class ABPixelUtil {

    public static int dp2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 3dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * density + 0.5f);
    }

    public static int sp2px(float sp, Context context) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so sp results grow with it.
        return (int) (sp * scaledDensity + 0.5f);
    }
}
