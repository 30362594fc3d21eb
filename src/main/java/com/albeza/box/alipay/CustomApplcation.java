/*
 * Application subclass that, in onCreate, publishes itself as a static context, enables and starts
 * the shared PayMangerUtil, and turns payment logging off. getInstance returns null until onCreate
 * has run.
 */
package com.albeza.box.alipay;

import android.app.Application;

public class CustomApplcation extends Application {
	public static CustomApplcation mContext;
	protected PayMangerUtil payMangerUtil;

	public static CustomApplcation getInstance() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = CustomApplcation.this;

		payMangerUtil = PayMangerUtil.getInstance();
		payMangerUtil.enable();
		payMangerUtil.startListening();

		isAllowLog();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		payMangerUtil.stopListening();
	}

	public PayMangerUtil getPayMangerUtil() {
		return payMangerUtil;
	}

	/**
	 * 开关打印日志
	 */
	protected void isAllowLog() {
		// Clears a static flag on PayManger, turning its log output off.
		PayManger.ShowTag = false;
	}

}
