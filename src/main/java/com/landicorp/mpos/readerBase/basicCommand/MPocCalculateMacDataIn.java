/*
 * Holds the MAC command inputs; the array and boxed fields read as null until they are set.
 */
package com.landicorp.mpos.readerBase.basicCommand;

/**
 * 计算 MAC 命令（FF8A/02）的参数，未设置的项不发送。
 */
public class MPocCalculateMacDataIn {
	private byte manufacturerCode;
	private byte[] formatMacBlock;
	private byte[] macDataIn;
	private byte[] random;
	/**
	 * Because this field is a boxed Byte, getMacKeyIndex returns null until setMacKeyIndex is
	 * called; manufacturerCode is a primitive and defaults to 0.
	 */
	private Byte macKeyIndex;

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public byte[] getFormatMacBlock() {
		return formatMacBlock;
	}

	public byte[] getMacDataIn() {
		return macDataIn;
	}

	public void setMacDataIn(byte[] macDataIn) {
		this.macDataIn = macDataIn;
	}

	public byte[] getRandom() {
		return random;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	public Byte getMacKeyIndex() {
		return macKeyIndex;
	}

	public void setMacKeyIndex(byte macKeyIndex) {
		this.macKeyIndex = macKeyIndex;
	}
}
