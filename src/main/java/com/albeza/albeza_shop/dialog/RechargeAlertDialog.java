/*
 * Shows a fixed recharge notice from dialog_recharge_alert in a popup that is 80% of the screen
 * width and cannot be closed by back or outside taps. The constructor inflates the layout and
 * finds the cancel icon; onCreate installs the view, sizes the window and makes that icon the only
 * way to dismiss it.
 */
package com.albeza.albeza_shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;

public class RechargeAlertDialog extends Dialog {
	protected View _view;
	ImageView ivCancel;

	public RechargeAlertDialog(Context context) {
		super(context, R.style.dialog_sign_style);
		_view = LayoutInflater.from(context).inflate( R.layout.dialog_recharge_alert, null);
		ivCancel = (ImageView) _view.findViewById(R.id.dialogcancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_view);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		Window window = getWindow();
		DisplayMetrics metric = new DisplayMetrics();  
		window.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）  
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is changed; the height keeps whatever the window attributes already hold.
		lp.width = (int) (width*0.8F); // 宽度
		getWindow().setAttributes(lp);
		
		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
}
