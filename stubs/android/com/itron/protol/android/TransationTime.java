package com.itron.protol.android;

/**
 * Stand-in for an itron SDK transaction field (SDK not in the project, not served by any registry).
 */
public class TransationTime {
	private String time;

	public void setTime(String time) {
		this.time = time;
	}
}
