package com.itron.protol.android;

/**
 * Stand-in for an itron SDK transaction field (SDK not in the project, not served by any registry).
 */
public class TransationType {
	private String type;

	public void setType(String type) {
		this.type = type;
	}
}
