package stub.reader;

import java.security.SecureRandom;

/**
 * Stand-in data (no SDK): the magnetic-stripe card that the reader stand-ins in stubs/android
 * read when a swipe is asked for. Tests may set another card number before a swipe.
 */
public final class ReaderCard {

	/** 卡号 */
	public static volatile String pan = "6222021001122334455";
	/** 有效期 YYMM */
	public static volatile String expiry = "2812";

	private static final SecureRandom RANDOM = new SecureRandom();

	private ReaderCard() {
	}

	/** 二磁道数据，如 6222021001122334455=28122010000000 */
	public static String track2() {
		return pan + "=" + expiry + "2010000000";
	}

	/** 二磁道压缩成BCD，'=' 记为 D，奇数位补 F */
	public static byte[] track2Bcd() {
		String t = track2().replace('=', 'D');
		if (t.length() % 2 != 0) {
			t = t + "F";
		}
		return hexToBytes(t);
	}

	public static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
