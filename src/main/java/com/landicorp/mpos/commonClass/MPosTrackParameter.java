/*
 * Carries the inputs of the read-track command, with fields that can be left unset.
 */
package com.landicorp.mpos.commonClass;

/**
 * 读磁道命令（FF8A/04）的参数。
 */
public class MPosTrackParameter {
	private byte manufacturerCode;
	/** 加密随机数，为空时不发送 */
	private byte[] random;
	/** 磁道密钥索引 */
	private Byte trackKeyIndex;

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public byte[] getRandom() {
		return random;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	/**
	 * Returns null until setTrackKeyIndex is called, because the field is a boxed Byte; a null
	 * index can then be left out.
	 */
	public Byte getTrackKeyIndex() {
		return trackKeyIndex;
	}

	public void setTrackKeyIndex(byte trackKeyIndex) {
		this.trackKeyIndex = trackKeyIndex;
	}
}
