// Stand-in for the M35 card reader device that answers the SDK's command frames; see the class comment.
package com.landicorp.robert.comm.api;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.reader.ReaderCard;

/**
 * Stand-in for the M35 card reader itself (no physical reader): it answers the command frames that
 * the reader SDK sends over CommunicationManagerBase, as the device would. A frame is CLA INS, P1,
 * P2, a two-byte length, BER-TLV data and a trailing 00; an answer is TLV data and a two-byte status
 * word (9000 success). It keeps a reader's state: the work keys loaded, the card presented, an EMV
 * session and the firmware version. Tracks and PIN blocks are encrypted with the loaded keys
 * (two-key 3DES, ECB), so answers follow from the request and the state.
 */
public class StandInM35Reader {

	/** 持卡人在读卡器键盘上输入的密码 */
	public static final String CARDHOLDER_PIN = "123456";

	/** 卡片介质，与等待刷卡命令 FF4E 的取值相同 */
	public static final int MEDIA_MAGNETIC = 0x01;
	public static final int MEDIA_IC = 0x02;

	/** 读卡器前的一张卡 */
	public static final class Card {
		public final int media;
		public final String pan;
		/** 有效期 YYMM */
		public final String expiry;
		public final String holderName;
		/** IC 卡序列号，磁条卡为 null */
		public final String sequence;
		/** 三磁道，没有时为 null */
		public final String track3;

		public Card(int media, String pan, String expiry, String holderName, String sequence, String track3) {
			this.media = media;
			this.pan = pan;
			this.expiry = expiry;
			this.holderName = holderName;
			this.sequence = sequence;
			this.track3 = track3;
		}

		/** 二磁道（IC 卡为二磁道等效数据），如 6222021234567890123=28122010000000 */
		public String track2() {
			return pan + "=" + expiry + "2010000000";
		}
	}

	public static final Card MAGNETIC_CARD = new Card(MEDIA_MAGNETIC, "6222021234567890123", "2812", "", null,
			"996222021234567890123=1561560000000000000003000000");
	public static final Card IC_CARD = new Card(MEDIA_IC, "6217001234567890127", "2912", "ZHANG/SAN", "01", null);

	private static final Map<String, StandInM35Reader> READERS = new HashMap<String, StandInM35Reader>();
	private static final Pattern FIRMWARE_VERSION = Pattern.compile("_(\\d{6})_");

	/** 每台读卡器由连接地址区分（蓝牙 MAC 地址，音频为空串），状态在断开后保留 */
	public static synchronized StandInM35Reader get(String address) {
		address = address.toUpperCase();
		StandInM35Reader reader = READERS.get(address);
		if (reader == null) {
			reader = new StandInM35Reader(address);
			READERS.put(address, reader);
		}
		return reader;
	}

	private final String serial;
	private String softVer = "010201";
	private Card card = MAGNETIC_CARD;
	/** 工作密钥，键为 密钥类型(P2) * 256 + 工作密钥索引 */
	private final Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
	private boolean updateMode;
	/** 本次等卡读到的卡，未读到为 null */
	private Card cardRead;
	/** EMV 交易开始时的请求数据，没有交易时为 null */
	private Map<String, byte[]> emvSession;
	private byte[] emvRandom;
	private boolean emvProcessed;
	private int atc;

	private StandInM35Reader(String address) {
		serial = address.replace(":", "");
	}

	/** 把卡放到读卡器前，下次等待刷卡时读到它 */
	public synchronized void presentCard(Card card) {
		this.card = card;
	}

	/** 设为另一版本的固件，如 "010105" */
	public synchronized void setSoftwareVersion(String softVer) {
		this.softVer = softVer;
	}

	synchronized boolean isInUpdateMode() {
		return updateMode;
	}

	/** 固件写入完成：版本取自文件名中的 _xxxxxx_（如 ..._010201_20180720.uns），读卡器退出升级模式 */
	synchronized void installFirmware(String fileName) {
		Matcher m = FIRMWARE_VERSION.matcher(fileName);
		if (m.find()) {
			softVer = m.group(1);
		}
		updateMode = false;
	}

	/**
	 * 执行一帧命令。
	 *
	 * @param progress 收集执行中送出的进度消息
	 * @return 应答：数据域 + 状态字
	 */
	synchronized byte[] answer(byte[] frame, List<byte[]> progress) {
		if (frame.length < 7) {
			return status(0x8E01);
		}
		int lc = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
		if (frame.length != 6 + lc + 1) {
			return status(0x8E02);
		}
		if (frame[frame.length - 1] != 0) {
			return status(0x8E06);
		}
		int command = ((frame[0] & 0xFF) << 24) | ((frame[1] & 0xFF) << 16) | ((frame[2] & 0xFF) << 8);
		int p2 = frame[3] & 0xFF;
		byte[] data = Arrays.copyOfRange(frame, 6, 6 + lc);
		try {
			switch (command) {
				case 0xFF000400:
					return deviceInfo();
				case 0xFF000600:
					updateMode = true;
					return status(0x9000);
				case 0xFF8A0100:
					return loadKey(p2, data);
				case 0xFF010100:
					return waitCard(parseTlv(data), progress);
				case 0xFF8A0500:
					return cardRead == null ? status(0x8E50) : reply(tlv("FF03", ascii(cardRead.pan)));
				case 0xFF8A0400:
					return trackData(p2, parseTlv(data));
				case 0xFF8A0300:
					return inputPin(parseTlv(data), progress);
				case 0xFF811000:
					return emvStart(parseTlv(data));
				case 0xFF811200:
					return emvProcess();
				case 0xFF811300:
					return emvContinue();
				case 0xFF811500:
					emvSession = null;
					return status(0x9000);
				default:
					return status(0x8E03);
			}
		} catch (IllegalArgumentException e) {
			return status(0x8E05);
		}
	}

	private byte[] deviceInfo() {
		return reply(tlv("FF1C", new byte[]{0x01}), tlv("FF21", ascii(serial)), tlv("FF76", ascii("M35" + serial)),
				tlv("FF26", ascii(softVer)), tlv("FF1F", ascii("M35")), tlv("FF30", new byte[]{0x64}));
	}

	/** 数据域：主密钥索引、工作密钥索引、密钥（16 字节，或 16 字节加 4 字节校验值） */
	private byte[] loadKey(int keyType, byte[] data) {
		if (data.length != 18 && data.length != 22) {
			return status(0x8E05);
		}
		if (data[0] < 0 || data[0] > 9) {
			return status(0xCA04);
		}
		keys.put(keyType * 256 + (data[1] & 0xFF), Arrays.copyOfRange(data, 2, 18));
		return status(0x9000);
	}

	/** 卡的介质在 FF4E 所等的范围内才读得到，否则等到超时 */
	private byte[] waitCard(Map<String, byte[]> request, List<byte[]> progress) {
		byte[] wanted = request.get("FF4E");
		if (wanted == null || wanted.length != 1) {
			return status(0x8E05);
		}
		cardRead = null;
		emvSession = null;
		progress.add(new byte[]{(byte) 0xCE, 0x11});
		if ((wanted[0] & card.media) == 0) {
			return status(0x8E10);
		}
		cardRead = card;
		return reply(tlv("FF4E", new byte[]{(byte) card.media}));
	}

	/** P2 为 1 时送磁道密文（磁道密钥加密），否则送明文 */
	private byte[] trackData(int p2, Map<String, byte[]> request) {
		if (cardRead == null || cardRead.media != MEDIA_MAGNETIC) {
			return status(0x8E50);
		}
		byte[] random = request.containsKey("FF40") ? request.get("FF40") : ReaderCard.random(3);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (p2 == 1) {
			byte[] key = keys.get(0x0100 + index(request.get("FF44")));
			if (key == null) {
				return status(0xCA04);
			}
			write(out, tlv("FF24", encrypt(key, ReaderCard.bcd(cardRead.track2()))));
			if (cardRead.track3 != null) {
				write(out, tlv("FF25", encrypt(key, ReaderCard.bcd(cardRead.track3))));
			}
		} else {
			write(out, tlv("FF0C", ascii(cardRead.track2())));
			if (cardRead.track3 != null) {
				write(out, tlv("FF0D", ascii(cardRead.track3)));
			}
		}
		write(out, tlv("5F24", ascii(cardRead.expiry)));
		write(out, tlv("FF40", random));
		return reply(out.toByteArray());
	}

	/** 持卡人输入 CARDHOLDER_PIN，按 ISO 9564 格式 0 与卡号（FF03）组成 PIN 块，再用 PIN 密钥加密 */
	private byte[] inputPin(Map<String, byte[]> request, List<byte[]> progress) {
		byte[] key = keys.get(0x0200 + index(request.get("FF42")));
		if (key == null) {
			return status(0xCA04);
		}
		String pan = request.containsKey("FF03") ? new String(request.get("FF03"), StandardCharsets.US_ASCII)
				: cardRead == null ? null : cardRead.pan;
		if (pan == null || pan.length() < 13) {
			return status(0x8E05);
		}
		progress.add(new byte[]{(byte) 0xCE, 0x03});
		String pinField = String.format("%02d", CARDHOLDER_PIN.length()) + CARDHOLDER_PIN;
		pinField = (pinField + "FFFFFFFFFFFFFFFF").substring(0, 16);
		String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		byte[] block = ReaderCard.hexToBytes(pinField);
		byte[] panBlock = ReaderCard.hexToBytes(panField);
		for (int i = 0; i < 8; i++) {
			block[i] ^= panBlock[i];
		}
		return reply(tlv("FF07", encrypt(key, block)));
	}

	/** 开始 EMV 交易：记下金额、日期等，回送卡号与二磁道等效数据密文（FF24 以十六进制文本送） */
	private byte[] emvStart(Map<String, byte[]> request) {
		if (cardRead == null || cardRead.media != MEDIA_IC) {
			return status(0x8E50);
		}
		byte[] key = keys.get(0x0100);
		if (key == null) {
			return status(0xCA04);
		}
		emvSession = request;
		emvRandom = ReaderCard.random(4);
		emvProcessed = false;
		String track2Cipher = ReaderCard.hex(encrypt(key, ReaderCard.bcd(cardRead.track2())));
		return reply(tlv("FF71", new byte[]{(byte) 0xA0}), tlv("FF03", ascii(cardRead.pan)),
				tlv("57", ReaderCard.bcd(cardRead.track2())), tlv("FF24", ascii(track2Cipher)), icCardTags(),
				tlv("FF40", emvRandom));
	}

	private byte[] emvProcess() {
		if (emvSession == null) {
			return status(0xC100);
		}
		emvProcessed = true;
		// FF6C 01：联机 PIN
		return reply(tlv("FF71", new byte[]{(byte) 0xA0}), tlv("FF6C", new byte[]{0x01}),
				tlv("FF03", ascii(cardRead.pan)), tlv("57", ReaderCard.bcd(cardRead.track2())), icCardTags(),
				tlv("FF40", emvRandom));
	}

	/**
	 * 卡片做出决定：开始交易时要求联机（FF49 01）则请求联机（FF71 02）并生成 ARQC，否则脱机批准。
	 * FF56 为 55 域：首字节为标签个数，其后为各 TLV。
	 */
	private byte[] emvContinue() {
		if (emvSession == null || !emvProcessed) {
			return status(0xC100);
		}
		atc++;
		boolean online = Arrays.equals(emvSession.get("FF49"), new byte[]{0x01});
		Map<String, byte[]> field55 = new LinkedHashMap<String, byte[]>();
		field55.put("9F27", new byte[]{(byte) (online ? 0x80 : 0x40)});
		field55.put("9F10", ReaderCard.hexToBytes("07010103A00000010A01000000000000000000"));
		field55.put("9F37", emvRandom);
		field55.put("9F36", new byte[]{(byte) (atc >> 8), (byte) atc});
		field55.put("95", new byte[5]);
		field55.put("9A", session("9A", 3));
		field55.put("9C", session("9C", 1));
		field55.put("9F02", session("9F02", 6));
		field55.put("9F03", session("9F03", 6));
		field55.put("5F2A", ReaderCard.hexToBytes("0156"));
		field55.put("82", ReaderCard.hexToBytes("7C00"));
		field55.put("9F1A", ReaderCard.hexToBytes("0156"));
		field55.put("9F33", ReaderCard.hexToBytes("E0E1C8"));
		// Unlike an EMV card, this cryptogram uses no key held on the card, only a hash of the PAN
		// and the values above. An issuer host that checks ARQCs with the card's keys will
		// therefore reject it.
		field55.put("9F26", cryptogram(field55));
		ByteArrayOutputStream dol = new ByteArrayOutputStream();
		dol.write(field55.size());
		for (Map.Entry<String, byte[]> e : field55.entrySet()) {
			write(dol, tlv(e.getKey(), e.getValue()));
		}
		return reply(tlv("FF71", new byte[]{(byte) (online ? 0x02 : 0x00)}), tlv("FF56", dol.toByteArray()));
	}

	/** 应用密文：卡号与交易数据的 SHA-256 前 8 字节 */
	private byte[] cryptogram(Map<String, byte[]> field55) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(ascii(cardRead.pan));
			for (byte[] value : field55.values()) {
				digest.update(value);
			}
			return Arrays.copyOf(digest.digest(), 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] session(String tag, int length) {
		byte[] value = emvSession.get(tag);
		return value == null ? new byte[length] : value;
	}

	private byte[] icCardTags() {
		return concat(tlv("5F20", ascii(cardRead.holderName)), tlv("5F24", ascii(cardRead.expiry + "31")),
				tlv("5F34", ascii(cardRead.sequence)));
	}

	private static int index(byte[] value) {
		return value == null || value.length == 0 ? 0 : value[0] & 0xFF;
	}

	// ---- 帧、TLV 与加密 ----

	private static byte[] status(int sw) {
		return new byte[]{(byte) (sw >> 8), (byte) sw};
	}

	private static byte[] reply(byte[]... tlvs) {
		return concat(concat(tlvs), status(0x9000));
	}

	static Map<String, byte[]> parseTlv(byte[] data) {
		Map<String, byte[]> out = new HashMap<String, byte[]>();
		int i = 0;
		while (i < data.length) {
			int tagStart = i;
			if ((data[i++] & 0x1F) == 0x1F) {
				while (i < data.length && (data[i++] & 0x80) != 0) {
				}
			}
			String tag = ReaderCard.hex(Arrays.copyOfRange(data, tagStart, i));
			if (i >= data.length) {
				throw new IllegalArgumentException("TLV truncated");
			}
			int length = data[i++] & 0xFF;
			if (length > 0x80) {
				int count = length & 0x7F;
				length = 0;
				for (int k = 0; k < count && i < data.length; k++) {
					length = (length << 8) | (data[i++] & 0xFF);
				}
			}
			if (i + length > data.length) {
				throw new IllegalArgumentException("TLV truncated");
			}
			out.put(tag, Arrays.copyOfRange(data, i, i + length));
			i += length;
		}
		return out;
	}

	static byte[] tlv(String tag, byte[] value) {
		byte[] length;
		if (value.length < 0x80) {
			length = new byte[]{(byte) value.length};
		} else if (value.length < 0x100) {
			length = new byte[]{(byte) 0x81, (byte) value.length};
		} else {
			length = new byte[]{(byte) 0x82, (byte) (value.length >> 8), (byte) value.length};
		}
		return concat(ReaderCard.hexToBytes(tag), length, value);
	}

	/** 两倍长密钥 3DES-ECB，数据按 8 字节补 FF */
	private static byte[] encrypt(byte[] key, byte[] data) {
		byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		Arrays.fill(padded, data.length, padded.length, (byte) 0xFF);
		return ReaderCard.tdes(key, padded);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static void write(ByteArrayOutputStream out, byte[] b) {
		out.write(b, 0, b.length);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			write(out, p);
		}
		return out.toByteArray();
	}
}
