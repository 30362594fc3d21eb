package stub.reader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in (no SDK in the project): the Bluetooth card readers M188/M198/M368, ME15 and ME30/ME32,
 * used by CJS3_PayManger, CJS3_Newland_PayManger and YLST_Newland_PayManger. It holds no real link;
 * it answers each request from its own thread as a reader would: open, serial number, work-key
 * load, one magnetic-stripe swipe of ReaderCard, close.
 */
public class BlueReader {

	public interface Listener {
		void onOpenDevice(boolean isOpenOk);

		void onCloseDevice();

		void onDeviceInfo(String ksn);

		void onSignUp(boolean isSignUpOk);

		void onWaitingCard();

		/** encPin 为 null 表示未在刷卡器上输密码 */
		void onCardInfo(String pan, String encTrack2, String expiryDate, String random, String encPin);

		void onError(String msg);
	}

	private final Context context;
	private final Listener listener;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "BlueReader");
		t.setDaemon(true);
		return t;
	});
	/** 已连接的蓝牙地址，未连接为 null */
	private volatile String address;
	private volatile boolean keyLoaded;

	public BlueReader(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void openDevice(final String address) {
		worker.execute(() -> {
			this.address = address;
			keyLoaded = false;
			BlueLink.connected(context, address);
			listener.onOpenDevice(true);
		});
	}

	public void closeDevice() {
		worker.execute(() -> {
			if (address != null) {
				BlueLink.disconnected(context, address);
				address = null;
				keyLoaded = false;
				listener.onCloseDevice();
			}
		});
	}

	public void requestDeviceInfo() {
		worker.execute(() -> {
			if (address == null) {
				listener.onError("设备未连接");
			} else {
				listener.onDeviceInfo(BlueLink.serialOf(address));
			}
		});
	}

	/** 工作密钥为 120 位十六进制（PIN、MAC、磁道各 40 位），且须发给本机序列号 */
	public void loadWorkKey(final String deviceSn, final String workKey) {
		worker.execute(() -> {
			keyLoaded = address != null && BlueLink.serialOf(address).equals(deviceSn)
					&& workKey != null && workKey.matches("[0-9A-Fa-f]{120}");
			listener.onSignUp(keyLoaded);
		});
	}

	/** inputPin 为 true 时持卡人在刷卡器上输入密码 */
	public void checkCard(final String amountFen, final boolean inputPin) {
		worker.execute(() -> {
			if (address == null) {
				listener.onError("设备未连接");
			} else if (!keyLoaded) {
				listener.onError("工作密钥未装载");
			} else if (amountFen == null || !amountFen.matches("[0-9]+")) {
				listener.onError("金额错误");
			} else {
				listener.onWaitingCard();
				listener.onCardInfo(ReaderCard.pan, ReaderCard.hex(ReaderCard.track2Bcd()), ReaderCard.expiry,
						ReaderCard.hex(ReaderCard.random(8)), inputPin ? ReaderCard.hex(ReaderCard.random(8)) : null);
			}
		});
	}

	/** 刷卡已在 checkCard 中完成，取消时刷卡器回到待机 */
	public void cancel() {
	}
}
