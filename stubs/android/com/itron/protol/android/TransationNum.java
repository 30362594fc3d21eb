package com.itron.protol.android;

/**
 * Stand-in for an itron SDK transaction field (SDK not in the project, not served by any registry).
 */
public class TransationNum {
	private String num;

	public void setNum(String num) {
		this.num = num;
	}
}
