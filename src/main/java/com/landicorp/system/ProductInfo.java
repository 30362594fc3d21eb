/*
 * Reports the device model string from the Android build information.
 */
package com.landicorp.system;

import android.os.Build;

/**
 * 手机的产品信息。
 */
public class ProductInfo {

	/** 手机型号，音频参数按型号存放 */
	public static String getModel() {
		return Build.MODEL;
	}
}
