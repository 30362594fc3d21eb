/*
 * Carries the pieces of the host reply as raw byte arrays, one per tag; any piece that is not set
 * reads as null through its getter.
 */
package com.landicorp.mpos.readerBase.basicCommand;

/**
 * 联机应答数据，EMV 联机完成（FF81/14）时送给读卡器：授权码 89、应答码 8A、发卡行认证 91、
 * 发卡行脚本 71/72。
 */
public class MPosPBOCOnlineData {
	private byte[] authorizationCode;
	private byte[] authorizationRespCode;
	private byte[] issuerAuthentication;
	/**
	 * The two script groups are kept in separate fields so each can go out under its own tag, and
	 * either can be null while the other is set.
	 */
	private byte[] script71;
	private byte[] script72;

	public byte[] getAuthorizationCode() {
		return authorizationCode;
	}

	public byte[] getAuthorizationRespCode() {
		return authorizationRespCode;
	}

	public void setAuthorizationRespCode(byte[] authorizationRespCode) {
		this.authorizationRespCode = authorizationRespCode;
	}

	public byte[] getIssuerAuthentication() {
		return issuerAuthentication;
	}

	public void setIssuerAuthentication(byte[] issuerAuthentication) {
		this.issuerAuthentication = issuerAuthentication;
	}

	public byte[] getScript71() {
		return script71;
	}

	public void setScript71(byte[] script71) {
		this.script71 = script71;
	}

	public byte[] getScript72() {
		return script72;
	}

	public void setScript72(byte[] script72) {
		this.script72 = script72;
	}
}
