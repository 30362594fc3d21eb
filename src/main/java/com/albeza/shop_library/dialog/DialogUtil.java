/*
 * Ready-made CustomDialog setups; each returns the dialog unshown, so the caller must call show.
 */
package com.albeza.shop_library.dialog;

import android.content.Context;
import android.view.View;

import com.albeza.shop_library.R;

/**
 * 常用对话框
 */
public class DialogUtil {

    /**
     * 标题、内容, 以及"取消"和"确定"两个按钮; 确定时调用 listener
     */
    public static CustomDialog getDoubleCustomDialog(Context context, String title, String message, View.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitles(title);
        dialog.setMessage(message);
        // Cancel gets a null listener, so it only closes the dialog.
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        // The listener runs after the dialog has already been dismissed.
        dialog.setPositiveButton(context.getString(R.string.ok), listener);
        return dialog;
    }

    public static CustomDialog getHorizontalProgressDialog(Context context) {
        // Uses the R.string.loading text as the default message.
        return getHorizontalProgressDialog(context, context.getString(R.string.loading));
    }

    public static CustomDialog getHorizontalProgressDialog(Context context, String message) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setHorizontalProgress(message);
        return dialog;
    }
}
