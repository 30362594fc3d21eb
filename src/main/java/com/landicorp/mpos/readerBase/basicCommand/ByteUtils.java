/*
 * Converts between byte arrays and hex text, and tests single bits of a byte.
 */
package com.landicorp.mpos.readerBase.basicCommand;

/**
 * 字节与十六进制串互转。十六进制输出为大写。
 */
public class ByteUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 例如 {0x1A, 0x2B} 得到 "1A2B"；null 得到空串。
	 */
	public static String byteArray2HexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The & 0x0F removes the sign bits that a negative byte brings after the shift: 0xFF
			// is -1, -1 >> 4 is still -1, and masking leaves 15, which is F.
			out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(out);
	}

	public static String byte2hex(byte[] bytes) {
		return byteArray2HexString(bytes);
	}

	/**
	 * 大小写均可。null、奇数长度或含非十六进制字符时返回 null。
	 */
	public static byte[] hexString2ByteArray(String hex) {
		// An empty string passes this check and yields an empty array; "1a" gives high 1 and low
		// 10, so 0x1A.
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}

	/**
	 * @param bit 位序号，1 为最低位，8 为最高位
	 */
	public static boolean isBitSet(byte value, int bit) {
		// For (byte) 0x80 and bit 8, shifting by 7 gives -1, and & 1 gives 1, so the result is
		// true.
		return ((value >> (bit - 1)) & 0x01) == 1;
	}
}
