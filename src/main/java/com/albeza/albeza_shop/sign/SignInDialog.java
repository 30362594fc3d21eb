/*
 * Dialog holding the sign-in button, with text filled from `SignDialogUtil.sign_price`.
 * `onClickOk` shows the progress bar and locks the button before the base class calls the request
 * listener. `doResult` undoes both when the request fails.
 */
package com.albeza.albeza_shop.sign;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.albeza_shop.R;

/**
 * 签到
 */
public class SignInDialog extends SignMainDialog {
	
	ProgressBar bar;
	TextView tv_alert;
	
	public SignInDialog(Context context,View.OnClickListener listener) {
		super(context,listener);
	}

	@Override
	public void init() {
		bar = (ProgressBar) _view.findViewById(R.id.bar);
		tv_alert = (TextView) _view.findViewById(R.id.tv_alert);
		// The progress bar starts hidden and is shown only while a request is in flight.
		bar.setVisibility(View.INVISIBLE);
		String alert = String.format(mContext.getResources().getString(R.string.dailog_sign_in), SignDialogUtil.sign_price);
		tv_alert.setText(alert);
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_sign_in;
	}
	@Override 
	public void onClickOk(){
		// This runs before `_listener` in the base class, so the button is disabled before the
		// request is sent, which blocks a second tap.
		bar.setVisibility(View.VISIBLE);
		btnOk.setEnabled(false);
		btnOk.setPressed(true);
	}
	
	@Override
	public void doResult(){
		bar.setVisibility(View.INVISIBLE);
		btnOk.setEnabled(true);
		btnOk.setPressed(false);
	}
}
