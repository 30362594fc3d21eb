/*
 * Turns text made of hex digit pairs into bytes, two characters per byte.
 */
package com.albeza.box.alipay;

public class HexAscByteUtil {

	/**
	 * 十六进制字符串转字节数组，如 "0A1B" 得到 {0x0A, 0x1B}
	 */
	public static byte[] hexStr2ByteArr(String hexStr) {
		byte[] out = new byte[hexStr.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// An odd length drops the last character; a pair that Integer.parseInt can't read in
			// base 16 throws NumberFormatException.
			out[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}
