package com.itron.protol.android;

/**
 * Stand-in for an itron SDK transaction field (SDK not in the project, not served by any registry).
 */
public class TransationCurrencyCode {
	private String code;

	public void setCode(String code) {
		this.code = code;
	}
}
