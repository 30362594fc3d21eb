/*
 * First-time sign-in prompt: it fills a format string with `SignDialogUtil.sign_price` and
 * `sign_time`. Its OK click does nothing locally beyond the listener supplied by `SignDialogUtil`.
 */
package com.albeza.albeza_shop.sign;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;

/**
 * 提示签到可领取额度
 */
public class SignAlertDialog extends SignMainDialog {
	
	TextView tv_alert;
	public SignAlertDialog(Context context,View.OnClickListener listener) {
		super(context,listener);
	}

	@Override
	public void init() {
		tv_alert = (TextView) _view.findViewById(R.id.tv_alert);
		// `init` runs from the `SignMainDialog` constructor, so the static values are read when
		// the dialog is built, not when it is shown.
		String alert = String.format(mContext.getResources().getString(R.string.dailog_sign_alert), SignDialogUtil.sign_price, SignDialogUtil.sign_time);
		tv_alert.setText(alert);
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_sign_alert;
	}

	@Override
	public void onClickOk(){}
}
