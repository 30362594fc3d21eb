/*
 * Holds the inputs of a contactless start; the strings, the array and the boxed Bytes all default
 * to null.
 */
package com.landicorp.mpos.readerBase.basicCommand;

/**
 * 非接交易（qPBOC / Paypass 开始）的参数，未设置的项不发送。
 */
public class MPosQPBOCStartTradeParameter {
	private byte[] userData;
	/**
	 * tradeType and onlineFlag are boxed, so a null from the getter marks an item the caller never
	 * set.
	 */
	private Byte tradeType;
	/** 交易金额，12 位数字 */
	private String tradeAmount;
	/** 其他金额，12 位数字 */
	private String otherAmount;
	/** 交易日期 yyMMdd */
	private String date;
	/** 交易时间 HHmmss */
	private String time;
	private String pan;
	private Byte onlineFlag;

	public byte[] getUserData() {
		return userData;
	}

	public Byte getTradeType() {
		return tradeType;
	}

	public void setTradeType(byte tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeAmount() {
		return tradeAmount;
	}

	/**
	 * No length check is made here, so padding to 12 digits is the caller's job: 100 must already
	 * be 000000000100.
	 */
	public void setTradeAmount(String tradeAmount) {
		this.tradeAmount = tradeAmount;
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

	/**
	 * The date and time setters store the yyMMdd and HHmmss strings as given and do not validate
	 * them.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPan() {
		return pan;
	}

	public Byte getOnlineFlag() {
		return onlineFlag;
	}

	public void setOnlineFlag(byte onlineFlag) {
		this.onlineFlag = onlineFlag;
	}
}
