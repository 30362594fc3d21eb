/*
 * Each request is queued on one daemon worker thread, so answers arrive in call order and never on
 * the caller's thread. requestOpenDevice must run first, and requestPosSignUp must succeed before
 * checkCard or requestMacDataEnc return anything but an error. Reopening the device clears the
 * loaded key.
 */
package com.whty.yifubao.api.impl;

import android.content.Context;

import com.whty.yifubao.api.ICallBackPosInteface;
import com.whty.yifubao.api.IRequestPosInteface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stub.reader.BlueLink;
import stub.reader.ReaderCard;

/**
 * Stand-in for the whty Bluetooth readers TY63250/TY63256/YPOS_10 (SDK not in the project, not
 * served by any registry). No real link: each request is answered through the callback from the
 * reader's own thread, as a reader would; a swipe reads the magnetic-stripe card ReaderCard.
 */
public class RequestPos implements IRequestPosInteface {
	private final Context context;
	private ICallBackPosInteface callBack;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "RequestPos");
		t.setDaemon(true);
		return t;
	});
	/** 已打开的蓝牙地址，未打开为 null */
	private volatile String address;
	private volatile boolean keyLoaded;

	public RequestPos(Context context) {
		this.context = context;
	}

	@Override
	public void setCallBack(ICallBackPosInteface callBack) {
		this.callBack = callBack;
	}

	@Override
	public void requestOpenDevice(int type, final String address, int timeout) {
		worker.execute(() -> {
			this.address = address;
			keyLoaded = false;
			BlueLink.connected(context, address);
			callBack.onReceiveOpenDevice(true);
		});
	}

	@Override
	public void requestCloseDevice() {
		worker.execute(() -> {
			if (address != null) {
				BlueLink.disconnected(context, address);
				address = null;
				keyLoaded = false;
				callBack.onReceiveCloseDevice(true);
			}
		});
	}

	@Override
	public void requestDeviceInfo(int channel, int timeout) {
		worker.execute(() -> {
			if (address == null) {
				callBack.onReceiveError("01", 3, "设备未连接");
			} else {
				String serial = BlueLink.serialOf(address);
				callBack.onReceiveDeviceInfo(serial, serial.substring(8));
			}
		});
	}

	/** 工作密钥须发给本机安全芯片号，为十六进制 */
	@Override
	public void requestPosSignUp(int posType, int keyIndex, final String chipCode, final String encData, int timeout) {
		worker.execute(() -> {
			keyLoaded = address != null && BlueLink.serialOf(address).equals(chipCode)
					&& encData != null && encData.matches("([0-9A-Fa-f]{2})+");
			callBack.onReceiveSignUp(keyLoaded);
		});
	}

	@Override
	public void checkCard(int channel, byte[] random, final String amountFen, String terminalTime, byte tradeType,
			boolean inputPin) {
		// The random bytes, terminal time, trade type and PIN flag are ignored; the amount is only
		// checked to be all digits.
		worker.execute(() -> {
			if (address == null) {
				callBack.onReceiveError("01", 4, "设备未连接");
			} else if (!keyLoaded) {
				callBack.onReceiveError("02", 4, "工作密钥未装载");
			} else if (amountFen == null || !amountFen.matches("[0-9]+")) {
				callBack.onReceiveError("03", 4, "金额错误");
			} else {
				String serial = BlueLink.serialOf(address);
				callBack.onReceiveCardInfo("01", serial, serial.substring(8), "", ReaderCard.hex(ReaderCard.track2Bcd()), "",
						ReaderCard.hex(ReaderCard.random(8)), ReaderCard.hex(ReaderCard.random(8)), ReaderCard.pan,
						ReaderCard.expiry, "", "01");
			}
		});
	}

	/** 刷卡在 checkCard 中已完成，取消时刷卡器回到待机 */
	@Override
	public void cancel() {
	}

	@Override
	public void emvStop() {
	}

	/** MAC 为数据按8字节异或 */
	@Override
	public void requestMacDataEnc(final byte[] random, final byte[] macData, int timeout) {
		worker.execute(() -> {
			if (!keyLoaded) {
				callBack.onReceiveError("02", 5, "工作密钥未装载");
				return;
			}
			byte[] mac = new byte[8];
			for (int i = 0; i < macData.length; i++) {
				mac[i % 8] ^= macData[i];
			}
			callBack.onReceiveMacDataEnc(ReaderCard.hex(mac), ReaderCard.hex(random));
		});
	}

	/** 替身刷卡器不做扫码收款，查询无结果 */
	@Override
	public void requestQRcodePayResult(String content, int timeout) {
	}

	/** 二维码显示在刷卡器屏上，无回调 */
	@Override
	public void showQRcode(String type, String content, int timeout) {
	}
}
