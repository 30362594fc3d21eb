package com.itron.protol.android;

import android.content.Context;

import stub.reader.BlueLink;
import stub.reader.ReaderCard;

/**
 * Stand-in for the itron BLE reader controller behind the M7 (SDK not in the project, not served
 * by any registry). No real link: each command answers synchronously, on the caller's thread, as
 * the reader would. A command with no open device gets no answer (null).
 */
public class BLECommandController {
	private final Context context;
	private final CommunicationListener listener;
	/** 已打开的蓝牙地址，未打开为 null */
	private volatile String address;
	private volatile boolean keyLoaded;

	private BLECommandController(Context context, CommunicationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static BLECommandController GetInstance(Context context, CommunicationListener listener) {
		return new BLECommandController(context, listener);
	}

	public void setConectStyle(boolean isBle) {
	}

	/** 0 为打开成功 */
	public int openDevice(String address) {
		this.address = address;
		keyLoaded = false;
		BlueLink.connected(context, address);
		return 0;
	}

	public void closeDevice() {
		if (address != null) {
			BlueLink.disconnected(context, address);
			address = null;
			keyLoaded = false;
			listener.onError(-200, "设备已断开");
		}
	}

	public CommandReturn getTerminalTypeReNew() {
		if (address == null) {
			return null;
		}
		CommandReturn ret = new CommandReturn(0);
		ret.deviceType = "M7";
		ret.terminalNum = BlueLink.serialOf(address).getBytes();
		return ret;
	}

	/** 三个工作密钥各20字节（16字节密钥加4字节校验值） */
	public CommandReturn Get_RenewKey(byte[] pinKey, byte[] macKey, byte[] tdKey) {
		if (address == null) {
			return null;
		}
		keyLoaded = pinKey != null && pinKey.length == 20 && macKey != null && macKey.length == 20
				&& tdKey != null && tdKey.length == 20;
		return new CommandReturn(keyLoaded ? 0 : 1);
	}

	/** 刷一张磁条卡 ReaderCard，持卡人在 M7 键盘上输密码 */
	public CommandReturn statEmvSwiper(int mode, int pinInput, int trackEnc, int amountShow, byte[] flags,
			byte[] random, String amount, byte[] extraData, int timeout, TransactionInfo info) {
		if (address == null) {
			return null;
		}
		if (!keyLoaded) {
			return new CommandReturn(1);
		}
		listener.onWaitingcard();
		byte[] track2 = ReaderCard.track2Bcd();
		byte[] tail = ReaderCard.random(4);
		CommandReturn ret = new CommandReturn(0);
		ret.CardType = 0;
		ret.Return_TerSerialNo = BlueLink.serialOf(address).getBytes();
		ret.Return_ENCCardNo = ReaderCard.pan.getBytes();
		ret.cardexpiryDate = ReaderCard.expiry.getBytes();
		ret.trackLengths = new int[] { 0, track2.length, 0 };
		ret.Return_PSAMTrack = new byte[track2.length + tail.length];
		System.arraycopy(track2, 0, ret.Return_PSAMTrack, 0, track2.length);
		System.arraycopy(tail, 0, ret.Return_PSAMTrack, track2.length, tail.length);
		ret.Return_PSAMPIN = ReaderCard.random(8);
		return ret;
	}

	public CommandReturn Get_CardNo(int timeout) {
		if (address == null) {
			return null;
		}
		CommandReturn ret = new CommandReturn(0);
		ret.Return_CardNo = ReaderCard.pan.getBytes();
		return ret;
	}

	/** MAC 为数据按8字节异或，后附4字节随机数 */
	public CommandReturn Get_MAC(int keyIndex, int mode, byte[] random, byte[] data) {
		if (address == null) {
			return null;
		}
		if (!keyLoaded) {
			return new CommandReturn(1);
		}
		// The MAC ignores keyIndex, mode, random and the loaded keys. It is only the data XORed
		// into 8 bytes, followed by 4 random bytes. A real MAC is computed with a key, so a host
		// holding the MAC key cannot check this one. For example, data 01 02 … 09 gives byte 0 =
		// 01 ^ 09 = 08 and bytes 1 to 7 = 02 to 08.
		byte[] mac = new byte[12];
		for (int i = 0; i < data.length; i++) {
			mac[i % 8] ^= data[i];
		}
		System.arraycopy(ReaderCard.random(4), 0, mac, 8, 4);
		CommandReturn ret = new CommandReturn(0);
		ret.Return_PSAMMAC = mac;
		return ret;
	}

	/** 替身只读磁条卡，没有 IC 卡脚本要执行 */
	public CommandReturn secondIssuanceRe(String authCode, byte[] data) {
		return address == null ? null : new CommandReturn(0);
	}

	public CommandReturn updateTerminalParameters(int parameterType, int mode, byte[] data) {
		return address == null ? null : new CommandReturn(0);
	}

	public CommandReturn Get_CommExit() {
		return address == null ? null : new CommandReturn(0);
	}
}
