/*
 * Starts activities with the push_left animation pair and finishes them with the push_right pair,
 * passing an optional Bundle and request code.
 */
package com.albeza.shop_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albeza.shop_library.R;

/**
 * 页面跳转: 新页面从右侧滑入
 */
public class ScreenSwitch {

    /**
     * requestCode 小于 0 时普通启动, 否则等待结果; context 不是 Activity 时在新任务中启动
     */
    public static void switchActivity(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (requestCode < 0) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            // The transition call has to follow the start call to apply to this switch.
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            // A non-Activity context needs NEW_TASK to start an activity; here requestCode is
            // ignored and no animation is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The exit animation is set right after finish; a non-Activity context does nothing.
     */
    public static void finish(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
