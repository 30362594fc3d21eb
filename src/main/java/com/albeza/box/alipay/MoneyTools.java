/*
 * Parses displayed yuan amounts into BigDecimal and converts yuan to whole fen.
 */
package com.albeza.box.alipay;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyTools {

	/**
	 * 金额字符串转 BigDecimal（元），去掉 ￥、$ 和千位分隔符
	 */
	public static BigDecimal string2BigDecimal(String amount) {
		// The regex removes every "$", "￥" and ","; e.g. "￥1,234.50" becomes 1234.50, and anything
		// left that BigDecimal can't parse throws NumberFormatException.
		return new BigDecimal(amount.replaceAll("\\$|\\￥|\\,", ""));
	}

	/**
	 * RMB元转分，多余的小数舍去，如 "12.5" 得到 "1250"
	 */
	public static String changeY2F(String amount) {
		// Moving the point two places and rounding DOWN truncates toward zero: "12.345" gives
		// 1234.5, then "1234"; toPlainString avoids exponent form.
		return string2BigDecimal(amount).movePointRight(2).setScale(0, RoundingMode.DOWN).toPlainString();
	}
}
