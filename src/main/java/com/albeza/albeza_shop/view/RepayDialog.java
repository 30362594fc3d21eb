/*
 * Dialog shell using the shared custom dialog theme, with no content of its own; any view must be
 * set by the caller.
 */
package com.albeza.albeza_shop.view;

import android.app.Dialog;
import android.content.Context;

import com.albeza.albeza_shop.R;

/**
 * 小票页的还款提示对话框; 目前页面只声明了它, 没有弹出
 */
public class RepayDialog extends Dialog {

    public RepayDialog(Context context) {
        super(context, R.style.dialog_custom_style);
    }
}
