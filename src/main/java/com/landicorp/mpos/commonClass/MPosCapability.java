/*
 * Keeps the raw FF2F capability bytes as passed, with no accessor.
 */
package com.landicorp.mpos.commonClass;

/**
 * 设备能力（设备信息 FF2F 的值）。
 */
public class MPosCapability {
	private final byte[] capability;

	public MPosCapability(byte[] capability) {
		this.capability = capability;
	}
}
