/*
 * Mutable input for the PIN-entry command, filled by MposLibUtils.createMPosInputPinDataIn. The
 * boxed pinKeyIndex and timeout and all array fields stay null until set, which fits the rule that
 * unset items are not sent.
 */
package com.landicorp.mpos.commonClass;

/**
 * 输入密码命令（FF8A/03）的参数，未设置的项（或长度为 0）不发送。
 */
public class MPosInputPinDataIn {
	/**
	 * Set-only: no getter is declared for it.
	 */
	private byte manufacturerCode;
	/**
	 * Has a getter but no setter, as does random below.
	 */
	private byte[] formatPANBlock;
	/** 金额，6 字节 BCD */
	private byte[] amount;
	private byte[] random;
	private Byte pinKeyIndex;
	/** 超时，单位秒 */
	private Byte timeout;
	/** 卡号的 ASCII 字节 */
	private byte[] pan;
	/**
	 * Both lengths default to 0 and have getters only.
	 */
	private int minPinLen;
	private int maxPinLen;

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public byte[] getFormatPANBlock() {
		return formatPANBlock;
	}

	public byte[] getAmount() {
		return amount;
	}

	public void setAmount(byte[] amount) {
		this.amount = amount;
	}

	public byte[] getRandom() {
		return random;
	}

	public Byte getPinKeyIndex() {
		return pinKeyIndex;
	}

	public void setPinKeyIndex(byte pinKeyIndex) {
		this.pinKeyIndex = pinKeyIndex;
	}

	public Byte getTimeout() {
		return timeout;
	}

	public void setTimeout(byte timeout) {
		this.timeout = timeout;
	}

	public byte[] getPan() {
		return pan;
	}

	public void setPan(byte[] pan) {
		this.pan = pan;
	}

	public int getMinPinLen() {
		return minPinLen;
	}

	public int getMaxPinLen() {
		return maxPinLen;
	}
}
