/*
 * Base for the sign-in dialogs. The constructor inflates the subclass layout from `getLayoutId`,
 * looks up the shared `dialogcancel` and `dialogok` views and then calls `init`. `onCreate`
 * attaches the view, turns off cancelling, sets the width to 80% of the screen and wires the two
 * buttons. Each subclass layout must contain both IDs.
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
import android.widget.ImageView;

import com.albeza.albeza_shop.R;

/**
 * 签到
 */
public abstract class SignMainDialog extends Dialog {
	Context mContext = null;
	View.OnClickListener _listener;
	protected View _view;
	ImageView ivCancel;
	Button btnOk;
	
	public SignMainDialog(Context context,View.OnClickListener listener) {
		super(context, R.style.dialog_sign_style);
		mContext = context;
		_listener = listener;
		// `getLayoutId` and `init` run inside this superclass constructor, before subclass field
		// initializers. A subclass field set in `init` must have no initializer of its own, or it
		// would be overwritten afterwards.
		_view = LayoutInflater.from(context).inflate(getLayoutId(), null);
		ivCancel = (ImageView) _view.findViewById(R.id.dialogcancel);
		btnOk = (Button) _view.findViewById(R.id.dialogok);
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_view);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		DisplayMetrics metric = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (width * 0.8F);
		getWindow().setAttributes(lp);

		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel icon only dismisses the dialog; `_listener` is not called.
				dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subclass hook runs first, then the listener shared with `SignDialogUtil`.
				onClickOk();
				_listener.onClick(v);
			}
		});
	}

	public abstract void init();
	public abstract int getLayoutId();
	public abstract void onClickOk();
	/**
	 * No-op by default; a subclass overrides it to restore its state after a failed request.
	 */
	public void doResult(){}
}
