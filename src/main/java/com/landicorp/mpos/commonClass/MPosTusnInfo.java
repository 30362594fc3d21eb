/*
 * Bundles TUSN support with the plain and encrypted TUSN values; GetTusnInfoListener receives the
 * whole object.
 */
package com.landicorp.mpos.commonClass;

/**
 * 终端唯一序列号（TUSN）信息。
 */
public class MPosTusnInfo {
	private boolean supportTusn;
	private String tusn;
	private String tusnEnc;

	public void setSupportTusn(boolean supportTusn) {
		this.supportTusn = supportTusn;
	}

	public void setTusn(String tusn) {
		this.tusn = tusn;
	}

	public void setTusnEnc(String tusnEnc) {
		this.tusnEnc = tusnEnc;
	}
}
