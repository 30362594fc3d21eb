/*
 * Mutable result of EMV processing. Setters fill all eight fields, but getters exist only for the
 * PAN, holder name, expiry and panSerial; authentication, track 2, its cipher and the random code
 * can only be written here.
 */
package com.landicorp.mpos.commonClass;

/**
 * EMV 处理（FF81/12）的结果：卡号、二磁道等效数据、持卡人、有效期、卡序列号。
 */
public class MPosEMVProcessResult {

	/** 持卡人验证方法，FF6C 00/01/02/05 */
	public enum CardHolderAuthentication {
		/**
		 * Listed in the same order as codes 00, 01, 02 and 05 above, so 02 corresponds to
		 * OFFLINE_PIN_AUTH.
		 */
		WITHOUT_ONLINE_PIN, ONLINE_PIN_AUTH, OFFLINE_PIN_AUTH, CREDENTIAL_AUTH
	}

	/**
	 * Null until setAuthentication runs.
	 */
	private CardHolderAuthentication authentication;
	private String pan;
	private String track2;
	private String tracke2Cipher;
	private String cardHolderName;
	private String expireData;
	private String panSerial;
	private String randomCode;

	public void setAuthentication(CardHolderAuthentication authentication) {
		this.authentication = authentication;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setTracke2Cipher(String tracke2Cipher) {
		this.tracke2Cipher = tracke2Cipher;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getExpireData() {
		return expireData;
	}

	public void setExpireData(String expireData) {
		this.expireData = expireData;
	}

	public String getPanSerial() {
		return panSerial;
	}

	public void setPanSerial(String panSerial) {
		this.panSerial = panSerial;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}
}
