// Stand-in for the reader SDK's link to the card reader (Bluetooth / audio-jack transport); see the class comment.
package com.landicorp.robert.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.landicorp.liu.comm.api.BluetoothLog;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.adapter.CommParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stub.reader.ReaderCard;

/**
 * Stand-in for the card-reader SDK's link to the reader (the SDK library is not in the project; it
 * holds the Bluetooth and audio-jack transports). There is no radio: opening a link attaches a
 * StandInM35Reader, and each command frame goes to it. As a real link does, exchangeData returns
 * at once and the reader's answer arrives later on the link's own thread, once the caller is
 * waiting for it. Firmware download sends the file to the reader in blocks and reports progress.
 */
public class CommunicationManagerBase {

	public enum DeviceCommunicationChannel {
		AUDIOJACK, BLUETOOTH
	}

	public enum CommunicationMode {
		MODE_DUPLEX
	}

	public interface DeviceSearchListener {
		void discoverOneDevice(DeviceInfo deviceInfo);

		void discoverComplete();
	}

	/** 日志级别：0 不打印，其他打印收发的帧 */
	public static class LogCtrl {
		private volatile int debugLevel;

		public void setDebugLevel(int debugLevel) {
			this.debugLevel = debugLevel;
		}
	}

	private static final String TAG = "CommunicationManagerBase";
	private static final String BLUETOOTH_ADDRESS = "([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}";
	/** 固件每块字节数 */
	private static final int DOWNLOAD_BLOCK = 256;
	/** 应答前等待调用方进入等待的最长时间 */
	private static final long MAX_CALLER_WAIT_MS = 2000;

	private static final LogCtrl LOG_CTRL = new LogCtrl();
	private static final Map<DeviceCommunicationChannel, CommunicationManagerBase> LINKS =
			new EnumMap<DeviceCommunicationChannel, CommunicationManagerBase>(DeviceCommunicationChannel.class);
	private static volatile boolean searching;

	private final DeviceCommunicationChannel channel;
	/** 已连接的读卡器，未连接为 null */
	private volatile StandInM35Reader reader;
	/** 链路线程：送出命令帧、送回应答 */
	private ExecutorService linkThread;
	/** 每次交换加一；取消或断开也加一，使未送出的应答作废 */
	private final AtomicInteger exchangeId = new AtomicInteger();

	private CommunicationManagerBase(DeviceCommunicationChannel channel) {
		this.channel = channel;
	}

	/** 每个通道一条链路 */
	public static synchronized CommunicationManagerBase getInstance(DeviceCommunicationChannel channel,
			Context context) {
		CommunicationManagerBase link = LINKS.get(channel);
		if (link == null) {
			link = new CommunicationManagerBase(channel);
			LINKS.put(channel, link);
		}
		return link;
	}

	public static LogCtrl getLogCtrl() {
		return LOG_CTRL;
	}

	/** 没有无线电扫描：列出手机已配对的蓝牙设备，然后结束 */
	public static void searchDevices(final DeviceSearchListener dsl, boolean detectAudioDevice,
			final boolean detectBluetoothDevice, long timeout, Context context) {
		searching = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (detectBluetoothDevice && adapter != null) {
					try {
						for (BluetoothDevice device : adapter.getBondedDevices()) {
							if (!searching) {
								break;
							}
							DeviceInfo info = new DeviceInfo();
							info.setIdentifier(device.getAddress());
							info.setName(device.getName());
							info.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
							dsl.discoverOneDevice(info);
						}
					} catch (SecurityException e) {
						Log.w(TAG, "no Bluetooth permission", e);
					}
				}
				searching = false;
				dsl.discoverComplete();
			}
		}).start();
	}

	public static void stopSearchDevices() {
		searching = false;
	}

	/**
	 * 蓝牙打开。identifier 须是蓝牙地址。
	 *
	 * @return 0 成功，-1 地址不对
	 */
	public int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode) {
		if (identifier == null || !identifier.matches(BLUETOOTH_ADDRESS)) {
			return -1;
		}
		attach(StandInM35Reader.get(identifier));
		return 0;
	}

	/** 音频打开：耳机口上的读卡器，不需要音频参数 */
	public int openDevice(String identifier, CommParameter param, CommunicationCallBack callBack,
			CommunicationMode mode) {
		attach(StandInM35Reader.get(""));
		return 0;
	}

	private synchronized void attach(StandInM35Reader device) {
		exchangeId.incrementAndGet();
		if (linkThread == null || linkThread.isShutdown()) {
			linkThread = Executors.newSingleThreadExecutor();
		}
		reader = device;
	}

	/** 打开是同步且立即完成的，没有可打断的过程 */
	public void breakOpenProcess() {
	}

	public boolean isConnected() {
		return reader != null;
	}

	/**
	 * 送出一帧命令。读卡器的应答在链路线程上经 callBack 送回。
	 *
	 * @return 0 已送出，-1 未连接
	 */
	public synchronized int exchangeData(List<Byte> data, long timeout, final CommunicationCallBack callBack) {
		final StandInM35Reader device = reader;
		if (device == null) {
			return -1;
		}
		final byte[] frame = toBytes(data);
		final int id = exchangeId.incrementAndGet();
		final Thread caller = Thread.currentThread();
		log("send ", frame);
		linkThread.execute(new Runnable() {
			@Override
			public void run() {
				List<byte[]> progress = new ArrayList<byte[]>();
				byte[] answer = device.answer(frame, progress);
				awaitCallerWaiting(caller);
				if (id != exchangeId.get()) {
					return;
				}
				callBack.onSendOK();
				for (byte[] msg : progress) {
					callBack.onProgress(msg);
				}
				log("recv ", answer);
				callBack.onReceive(answer);
			}
		});
		return 0;
	}

	/** 送出一帧不等应答的命令。读卡器收到断开指令（FFFF）后断开链路 */
	public synchronized int exchangeData(List<Byte> data, long timeout) {
		final StandInM35Reader device = reader;
		if (device == null) {
			return -1;
		}
		final byte[] frame = toBytes(data);
		log("send ", frame);
		if (frame.length >= 2 && frame[0] == (byte) 0xFF && frame[1] == (byte) 0xFF) {
			closeDevice();
		} else {
			linkThread.execute(new Runnable() {
				@Override
				public void run() {
					device.answer(frame, new ArrayList<byte[]>());
				}
			});
		}
		return 0;
	}

	/** 丢弃尚未送回的应答 */
	public void cancelExchange() {
		exchangeId.incrementAndGet();
	}

	public synchronized void closeDevice() {
		exchangeId.incrementAndGet();
		reader = null;
	}

	/** 结束链路线程 */
	public synchronized void closeResource() {
		if (linkThread != null) {
			linkThread.shutdownNow();
			linkThread = null;
		}
	}

	/** 把固件文件分块写入读卡器，读卡器须已进入升级模式 */
	public synchronized void downLoad(final String filePath, final DownloadCallback callback) {
		final StandInM35Reader device = reader;
		if (device == null) {
			callback.onDownloadError(-1);
			return;
		}
		linkThread.execute(new Runnable() {
			@Override
			public void run() {
				if (!device.isInUpdateMode()) {
					callback.onDownloadError(-3);
					return;
				}
				File file = new File(filePath);
				byte[] image;
				try {
					image = Files.readAllBytes(file.toPath());
				} catch (IOException e) {
					callback.onDownloadError(-2);
					return;
				}
				if (image.length == 0) {
					callback.onDownloadError(-2);
					return;
				}
				// No block reaches the reader here. The loop only reports progress in 256-byte
				// steps; a 600-byte file reports 256, 512 and then 600. installFirmware then takes
				// the new version from the file name alone, not from the file's contents.
				for (int done = 0; done < image.length; ) {
					done = Math.min(done + DOWNLOAD_BLOCK, image.length);
					callback.onDownloadProgress(done, image.length);
				}
				device.installFirmware(file.getName());
				callback.onDownloadComplete();
			}
		});
	}

	/**
	 * 真机的应答要经过一次蓝牙往返，总在调用方开始等待之后到达；这里等调用线程进入等待再送回。
	 */
	private static void awaitCallerWaiting(Thread caller) {
		long deadline = System.currentTimeMillis() + MAX_CALLER_WAIT_MS;
		while (System.currentTimeMillis() < deadline) {
			Thread.State state = caller.getState();
			if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING
					|| state == Thread.State.TERMINATED) {
				return;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static byte[] toBytes(List<Byte> data) {
		byte[] frame = new byte[data.size()];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = data.get(i);
		}
		return frame;
	}

	private void log(String direction, byte[] frame) {
		if (LOG_CTRL.debugLevel != 0 || BluetoothLog.isEnabled()) {
			Log.d(TAG, channel + " " + direction + ReaderCard.hex(frame));
		}
	}
}
