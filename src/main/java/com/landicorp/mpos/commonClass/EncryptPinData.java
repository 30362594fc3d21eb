/*
 * Read-only input for a PIN encryption command; pinKeyIndex is a boxed Byte, so it can be null.
 */
package com.landicorp.mpos.commonClass;

/**
 * 加密密码命令的输入：明文密码、PIN 密钥索引和卡号。
 */
public class EncryptPinData {
	private String pinData;
	private Byte pinKeyIndex;
	private String cardNO;

	public String getPinData() {
		return pinData;
	}

	public Byte getPinKeyIndex() {
		return pinKeyIndex;
	}

	public String getCardNO() {
		return cardNO;
	}
}
