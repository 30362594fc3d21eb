package stub.reader;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in data (no SDK): the magnetic-stripe card that the reader stand-ins in stubs/android
 * read when a swipe is asked for. Tests may set another card number before a swipe. Also the
 * byte helpers those stand-ins share: hex, track BCD and two-key 3DES.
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

	/** 二磁道压缩成BCD */
	public static byte[] track2Bcd() {
		return bcd(track2());
	}

	/** 磁道数据压缩成BCD，'=' 记为 D，奇数位补 F */
	public static byte[] bcd(String track) {
		String t = track.replace('=', 'D');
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

	/** 两倍长密钥 3DES-ECB，数据长度须为 8 的倍数 */
	public static byte[] tdes(byte[] key16, byte[] data) {
		byte[] key24 = new byte[24];
		System.arraycopy(key16, 0, key24, 0, 16);
		System.arraycopy(key16, 0, key24, 16, 8);
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
