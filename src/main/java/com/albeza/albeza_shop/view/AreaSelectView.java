/*
 * Shows a full-screen popup holding a CityPicker with cancel and confirm actions, and reports the
 * chosen city to a listener. The constructor must run init before setWidget, because setWidget
 * attaches click handlers to the views that init finds. Tapping the outer layout or cancel closes
 * the popup. Confirm passes the picker's city string to the listener and leaves the popup open. A
 * static helper dims or restores the activity window behind it.
 */
package com.albeza.albeza_shop.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.utils.Constans;

public class AreaSelectView extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	private View view;
	private View viewLayout;
	private CityPicker cityPicker;
	private TextView cancel;
	private TextView confirm;
	private OnAreaSelectedListener listener;

	public AreaSelectView(Context context) {
		mContext = context;
		init();
		setWidget();
	}

	private void init() {
		view = View.inflate(mContext, R.layout.custom_area_select_view, null);
		setContentView(view);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The background drawable fills the whole popup, which covers the screen because width and
		// height are both MATCH_PARENT.
		ColorDrawable dw = new ColorDrawable(Constans.GRAY_LUCENCY_COLOR);
		setBackgroundDrawable(dw);
		cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
		cancel = (TextView) view.findViewById(R.id.tv_cancel);
		confirm = (TextView) view.findViewById(R.id.tv_confirm);
		viewLayout = view.findViewById(R.id.layout);
		
	}

	private void setWidget() {
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		viewLayout.setOnClickListener(this);
	}

	public void setOnAreaSelectedListener(
			OnAreaSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout:
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		// Confirm does not call dismiss, so the listener must close the popup if it should go
		// away. With no listener set, the tap does nothing.
		case R.id.tv_confirm:
			if (listener != null) {
				listener.onSelected(cityPicker.getCity_string());
			}
			break;
		}
	}
	public String getCitySelected(){
		return cityPicker.getCitySelected();
	}
	@Override
	public void dismiss() {
		// The isShowing guard makes extra calls on an already closed popup do nothing.
		if(isShowing()){
			
			super.dismiss();
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		// Only an exact value of 1 clears the dim flag. Any other value, such as 0.5, sets alpha
		// to 0.5 and adds FLAG_DIM_BEHIND.
		if (bgAlpha == 1) {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		activity.getWindow().setAttributes(lp);
	}

	public interface OnAreaSelectedListener {
		void onSelected(String city);
	}
}
