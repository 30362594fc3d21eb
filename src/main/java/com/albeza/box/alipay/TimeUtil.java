/*
 * Formats the current time with a SimpleDateFormat pattern the caller supplies.
 */
package com.albeza.box.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 按格式取当前时间，如 yyyyMMddHHmmss
	 */
	public static String getCurrentTime(String pattern) {
		// A new formatter on each call means no formatter state is shared; the default time zone
		// and locale apply.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
