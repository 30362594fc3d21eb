package com.landicorp.android.mpos.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.TlvUtils;
import com.landicorp.robert.comm.api.StandInM35Reader;
import com.landicorp.robert.comm.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RequestPos driven as the M35 pay manager drives it, over the stand-in reader link. Each test uses
 * its own reader (Bluetooth address), so keys and cards do not carry over.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPosTest {

	// 工作密钥：PIN、MAC、磁道密钥各 16 字节加 4 字节校验值
	private static final String PIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
	private static final String MAC_KEY = "11111111222222223333333344444444";
	private static final String TRACK_KEY = "A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8";
	/**
	 * Each key is 32 hex characters (16 bytes) followed by an 8-character check value, so WORK_KEY
	 * has 120 characters.
	 */
	private static final String WORK_KEY = PIN_KEY + "11223344" + MAC_KEY + "55667788" + TRACK_KEY + "99AABBCC";
	private static final byte[] RANDOM = {0x12, 0x34, 0x56};

	/** 每个回调一项：方法名，参数… */
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private RequestPos requestPos;

	@Before
	public void setUp() {
		// The callback is replaced in every setUp so that events go to this test's queue.
		requestPos = RequestPos.getInstance(RuntimeEnvironment.getApplication());
		requestPos.setCallBack((ICallBackPosInteface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{ICallBackPosInteface.class}, (proxy, method, args) -> {
					// Slot 0 holds the method name and the remaining slots hold the arguments, so
					// event[1] is always the first argument.
					Object[] event = new Object[1 + (args == null ? 0 : args.length)];
					event[0] = method.getName();
					if (args != null) {
						System.arraycopy(args, 0, event, 1, args.length);
					}
					events.add(event);
					return null;
				}));
	}

	@Test
	public void readsSwipedCardAfterSignUp() throws Exception {
		String ksn = openAndSignUp("00:11:22:33:44:01");

		// The amount 1000 and the date-time 190720123456 show up again in the card data and in
		// field 55.
		requestPos.checkCard(1, RANDOM, "1000", "190720123456", (byte) 1);
		Object[] card = await("onReceiveCardInfo");

		StandInM35Reader.Card swiped = StandInM35Reader.MAGNETIC_CARD;
		// card[1] is 01 for this swiped card and 02 for the inserted IC card. card[5] decrypts
		// under the track key to data starting with the PAN, D and the expiry.
		assertEquals("01", card[1]);
		assertEquals(ksn, card[2]);
		assertTrue(decrypt(TRACK_KEY, (String) card[5]).startsWith(swiped.pan + "D" + swiped.expiry));
		assertEquals(pinBlock(swiped.pan), decrypt(PIN_KEY, (String) card[7]));
		assertEquals("123456", card[8]);
		assertEquals(swiped.pan, card[9]);
		assertEquals(swiped.expiry, card[10]);

		requestPos.requestCloseDevice();
		// Closing reports true, and the instance then says it is no longer connected.
		assertEquals(true, await("onReceiveCloseDevice")[1]);
		assertFalse(requestPos.isConnected());
	}

	@Test
	public void readsInsertedIcCardWithField55() throws Exception {
		String address = "00:11:22:33:44:02";
		// The card is presented before the device is opened, so the first check already finds the
		// IC card.
		StandInM35Reader.get(address).presentCard(StandInM35Reader.IC_CARD);
		openAndSignUp(address);

		requestPos.checkCard(1, RANDOM, "1000", "190720123456", (byte) 1);
		Object[] card = await("onReceiveCardInfo");

		StandInM35Reader.Card inserted = StandInM35Reader.IC_CARD;
		assertEquals("02", card[1]);
		assertTrue(decrypt(TRACK_KEY, (String) card[5]).startsWith(inserted.pan + "D" + inserted.expiry));
		assertEquals(pinBlock(inserted.pan), decrypt(PIN_KEY, (String) card[7]));
		assertEquals(inserted.pan, card[9]);
		assertEquals(inserted.expiry, card[10]);
		assertEquals("01", card[12]);
		Hashtable<String, BERTLV> field55 = TlvUtils.parseTLV(StringUtil.hexStr2Bytes((String) card[13]));
		// Amount 1000 appears in 9F02 as the 12-digit value 000000001000, the first six digits
		// 190720 of the date-time go into 9A, and the 9F26 value is 8 bytes long.
		assertEquals("000000001000", StringUtil.byte2HexStr(field55.get("9F02").getValueBytes()));
		assertEquals("190720", StringUtil.byte2HexStr(field55.get("9A").getValueBytes()));
		assertEquals(8, field55.get("9F26").getLength());
	}

	@Test
	public void updatesOldFirmwareWithProgress() throws Exception {
		String address = "00:11:22:33:44:03";
		StandInM35Reader.get(address).setSoftwareVersion("010105");
		open(address);
		requestPos.requestDeviceInfo(60);
		assertEquals("010105", await("onReceiveDeviceInfo")[2]);

		// The image is found through a relative path, so the test must run with the module
		// directory as its working directory.
		File firmware = new File("src/main/assets/D755EEEPMPOSx01_010201_20180720.uns");
		requestPos.updateFirmware(firmware.getAbsolutePath());
		Object[] progress = await("onUpdateFirmwarePercent");
		assertTrue((Integer) progress[1] < (Integer) progress[2]);
		// The first progress event has done below total, and total equals the file size in bytes.
		assertEquals((int) firmware.length(), progress[2]);
		await("onUpdateFirmwareSuccess");

		requestPos.requestDeviceInfo(60);
		// After a successful update the reader reports 010201, the version in the firmware file
		// name.
		assertEquals("010201", await("onReceiveDeviceInfo")[2]);
	}

	@Test
	public void reportsReaderAndKeyErrors() throws Exception {
		String address = "00:11:22:33:44:04";
		open(address);

		// 119 characters is one short of the full key, so sign-up reports false. Because await
		// fails on any onReceiveError while it waits for another name, the false sign-up has to
		// arrive before its error, which carries 99 and 3.
		requestPos.requestPosSignUp("ksn", WORK_KEY.substring(0, 119), 30);
		assertEquals(false, await("onReceiveSignUp")[1]);
		Object[] error = await("onReceiveError");
		assertEquals("99", error[1]);
		assertEquals(3, error[2]);

		// 没有装载工作密钥，读卡器拒绝加密磁道（状态字 CA04）
		requestPos.checkCard(1, RANDOM, "1000", "190720123456", (byte) 1);
		error = await("onReceiveError");
		// The status word arrives as a decimal string: 0xCA04 becomes "51716".
		assertEquals(String.valueOf(0xCA04), error[1]);
		assertEquals(4, error[2]);
		assertEquals("密钥不存在", error[3]);
	}

	private void open(String address) throws InterruptedException {
		requestPos.requestOpenDevice(1, address, 30);
		assertEquals(true, await("onReceiveOpenDevice")[1]);
	}

	private String openAndSignUp(String address) throws InterruptedException {
		open(address);
		requestPos.requestDeviceInfo(60);
		Object[] info = await("onReceiveDeviceInfo");
		String ksn = (String) info[1];
		// The KSN is the first device-info argument and must have at least 10 characters.
		assertTrue(ksn.length() >= 10);
		requestPos.requestPosSignUp(ksn, WORK_KEY, 30);
		assertEquals(true, await("onReceiveSignUp")[1]);
		return ksn;
	}

	/** 等下一个名为 name 的回调，其间的其他回调跳过，读卡器报错则失败 */
	private Object[] await(String name) throws InterruptedException {
		// Each pass runs the main looper, then waits up to 10 ms for an entry, and the whole wait
		// stops after five seconds.
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] event = events.poll(10, TimeUnit.MILLISECONDS);
			// Entries with other names are dropped rather than put back, so a later await can
			// never see them.
			if (event != null && event[0].equals(name)) {
				return event;
			}
			if (event != null && event[0].equals("onReceiveError")) {
				fail("reader error " + Arrays.toString(event));
			}
		}
		fail("no " + name);
		return null;
	}

	private static String decrypt(String key, String cipherHex) throws Exception {
		// Two-key triple DES: the 16-byte key is extended with its first 8 bytes to the 24 bytes
		// DESede needs. It runs in ECB mode with no padding, so the ciphertext must be a whole
		// number of 8-byte blocks.
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StringUtil.hexStr2Bytes(key + key.substring(0, 16)), "DESede"));
		return StringUtil.byte2HexStr(cipher.doFinal(StringUtil.hexStr2Bytes(cipherHex)));
	}

	/** ISO 9564 格式 0 的明文 PIN 块 */
	private static String pinBlock(String pan) {
		// 06 gives format 0 and PIN length 6, followed by the PIN digits and F padding, which
		// makes 16 hex digits for a six-digit PIN. This is XORed with 0000 plus the 12 PAN digits
		// left of the check digit; for a 16-digit PAN those are digits 4 to 15.
		byte[] pin = StringUtil.hexStr2Bytes("06" + StandInM35Reader.CARDHOLDER_PIN + "FFFFFFFF");
		byte[] panField = StringUtil.hexStr2Bytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			pin[i] ^= panField[i];
		}
		return StringUtil.byte2HexStr(pin);
	}
}
