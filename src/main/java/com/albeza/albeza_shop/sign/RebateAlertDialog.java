/*
 * Shows a simple dialog from the `dialog_rebatealert` layout. It cannot be cancelled, is 80% of
 * the screen wide and closes only through its OK button. The view is inflated in the constructor
 * so `btnOk` exists before `onCreate` attaches the view and wires the click.
 */
package com.albeza.albeza_shop.sign;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.albeza.albeza_shop.R;

/**
 * 返注册提示
 */
public class RebateAlertDialog extends Dialog {
	protected View _view;
	
	Button btnOk;
	
	public RebateAlertDialog(Context context) {
		super(context,R.style.dialog_sign_style);
		_view = LayoutInflater.from(context).inflate(R.layout.dialog_rebatealert, null);
		btnOk = (Button) _view.findViewById(R.id.dialogok);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_view);
		// With back-key and outside-touch cancelling off, `btnOk` is the only way to close the
		// dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		DisplayMetrics metric = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Example: a 1080-pixel-wide display gives a window width of (int)(1080 × 0.8) = 864
		// pixels.
		lp.width = (int) (width * 0.8F);
		getWindow().setAttributes(lp);
	
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
