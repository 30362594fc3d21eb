/*
 * Wraps Android runtime permissions around one static listener. checkPermission reports success at
 * once or requests only the missing permissions. verifyPermissions later turns the grant results
 * into onSuccess or onFailure on that same listener.
 */
package com.albeza.albeza_shop.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 先设置 listener, 再调用 checkPermission;
 * 申请结果在 Activity.onRequestPermissionsResult 中交给 verifyPermissions
 */
public class CheckPermissionUtil {

    /**
     * Shared by all callers. A second checkPermission started before the first result arrives
     * replaces the listener that the result will reach.
     */
    public static onPermissionListener listener;

    /**
     * 已全部授权时直接回调 onSuccess, 否则申请未授权的权限
     *
     * @param view 页面的视图(可为 null)
     */
    public static void checkPermission(Activity activity, String[] permissions, View view, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /**
     * 全部授权回调 onSuccess, 有拒绝的回调 onFailure
     */
    public static void verifyPermissions(int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // a failure.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public interface onPermissionListener {
        void onSuccess();

        void onFailure();
    }
}
