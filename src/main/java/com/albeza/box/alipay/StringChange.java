/*
 * Random bytes and 4-digit strings, both drawn from one shared SecureRandom.
 */
package com.albeza.box.alipay;

import java.security.SecureRandom;

public class StringChange {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * n 个随机字节
	 */
	public static byte[] randomByte(int n) {
		byte[] bytes = new byte[n];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/**
	 * 4位随机数字，用于事务流水号
	 */
	public static String get4Random() {
		// nextInt gives 0 to 9999 and %04d pads with zeros, e.g. 7 becomes "0007".
		return String.format("%04d", RANDOM.nextInt(10000));
	}
}
