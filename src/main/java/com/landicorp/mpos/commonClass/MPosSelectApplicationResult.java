/*
 * Holds the card data that the start-EMV-trade step yields, which
 * StartEmvTradeListener.onStartEmvTradeSucc receives; each field is filled through its own setter.
 */
package com.landicorp.mpos.commonClass;

/**
 * EMV 开始交易（FF81/10，应用选择）的结果。
 */
public class MPosSelectApplicationResult {
	private String pan;
	private String track2;
	/** 二磁道密文（FF24） */
	private String tracke2Cipher;
	private String cardHolderName;
	private String expireDate;
	private String panSerial;
	/** 加密用的随机数，十六进制 */
	private String randomCode;

	public void setPan(String pan) {
		this.pan = pan;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTracke2Cipher() {
		return tracke2Cipher;
	}

	public void setTracke2Cipher(String tracke2Cipher) {
		this.tracke2Cipher = tracke2Cipher;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public void setPanSerial(String panSerial) {
		this.panSerial = panSerial;
	}

	/**
	 * The random is kept in the same object as tracke2Cipher, so a caller can read the track-2
	 * cipher and the random used for it together.
	 */
	public String getRandomCode() {
		return randomCode;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}
}
