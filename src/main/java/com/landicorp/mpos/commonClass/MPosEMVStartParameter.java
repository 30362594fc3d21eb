/*
 * Optional parameters for starting an EMV trade. Boxed and string fields stay null until set, so
 * an unset item can be detected. Setters take primitives, so once a value is set it cannot be
 * cleared back to null.
 */
package com.landicorp.mpos.commonClass;

/**
 * EMV 开始交易（FF81/10）的参数，未设置的项不发送。
 */
public class MPosEMVStartParameter {
	private Boolean forceOnline;
	private Byte transactionType;
	/** 授权金额，12 位数字 */
	private String authorizedAmount;
	/** 其他金额，12 位数字 */
	private String otherAmount;
	/** 交易日期 yyMMdd */
	private String date;
	/** 交易时间 HHmmss */
	private String time;
	/**
	 * Has a setter but no getter in this class.
	 */
	private Byte pinkeyIndex;

	public Boolean getForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}

	public Byte getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(byte transactionType) {
		this.transactionType = transactionType;
	}

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public void setAuthorizedAmount(String authorizedAmount) {
		this.authorizedAmount = authorizedAmount;
	}

	public String getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPinkeyIndex(byte pinkeyIndex) {
		this.pinkeyIndex = pinkeyIndex;
	}
}
