package com.itron.protol.android;

/**
 * Stand-in for an itron SDK transaction field (SDK not in the project, not served by any registry).
 */
public class TransactionDateTime {
	private String dateTime;

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
