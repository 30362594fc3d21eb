/*
 * Maps each step to the byte sent for it, which value() reads back.
 */
package com.landicorp.mpos.readerBase.basicCommand;

/**
 * 持卡人验证进行到的步骤，EMV 继续交易时以 FF6F 送给读卡器。
 */
public enum CardHolderValidationStep {
	/** 持卡人验证已完成 */
	COMPLETE((byte) 0x00);

	private final byte value;

	CardHolderValidationStep(byte value) {
		this.value = value;
	}

	public byte value() {
		return value;
	}
}
