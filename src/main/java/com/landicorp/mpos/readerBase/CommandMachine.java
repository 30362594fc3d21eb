/*
 * Runs reader commands one at a time over a communication channel. execCommand() appends a command
 * cell to commandPack and submits a task to a single-thread executor. That task sends the head
 * command through exchangeData() with this object as callback and blocks on a CountDownLatch.
 * onReceive, onTimeout and most onError cases release the latch after dispatching to the head
 * command. The isRunningCmd flag makes onReceive ignore replies that arrive outside a running
 * exchange. A device must be opened first, so isConnected() is true before commands are queued.
 */
package com.landicorp.mpos.readerBase;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.landicorp.liu.comm.api.BluetoothLog;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.setting.AudioCommParam;
import com.landicorp.robert.comm.setting.CommParamLoader;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.sdcard.SDCard;
import com.landicorp.system.ProductInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandMachine implements CommunicationCallBack {
	/**
	 * Head element is the command in flight. onReceive and general errors remove only it, while
	 * timeout, disconnect errors and cancel clear the whole list.
	 */
	public ArrayList<CommandCellInterface> commandPack = null;
	/**
	 * A single thread ensures only one exchange is in progress. execCommand recreates the executor
	 * after shutdownNow.
	 */
	private ExecutorService pool;
	private CommunicationManagerBase mCommunicationManagerBase = null;
	public static final String TAG = "CommandMachine";
	private boolean logCtrl = false;// 默认不打印log
	private Context mContext;
	private volatile boolean isRunningCmd = false;// 防止调用cancel后，继续回调命令接收方法
	/**
	 * A new latch is made for each sent command and counted down by the callbacks that end it.
	 */
	private volatile CountDownLatch startSignal = null;

	private static final String M15_PATH_RESOURCE_STRING = "com/landicorp/robert/comm/setting/M15CommParams.xml";

	private CommParameter cp;
	private CommParamLoader<AudioCommParam> param;
	private AudioCommParam audioCommParam;

	private void logD(String log) {
		if (logCtrl) {
			Log.d(this.getClass().getSimpleName(), log);
		}
	}

	public CommandMachine(Context context) {
		mContext = context;
		CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
		BluetoothLog.setBluetoothLog(false);
		// 初始化命令队列
		commandPack = new ArrayList<CommandCellInterface>();
		pool = Executors.newSingleThreadExecutor();
	}

	public static CommandMachine mCommandMachine = null;

	/**
	 * Lazily creates one shared instance. closeDevice() clears it, so the next call builds a fresh
	 * machine. A constructor exception yields null.
	 */
	public static synchronized CommandMachine shareInstance(Context context) {
		if (mCommandMachine != null) {
			return mCommandMachine;
		} else {
			try {
				mCommandMachine = new CommandMachine(context);
			} catch (Exception e) {
				mCommandMachine = null;
				return mCommandMachine;
			}
			return mCommandMachine;
		}

	}

	/**
	 * 开始扫描外部存在设备。
	 * */
	public synchronized void startSearchDev(CommunicationManagerBase.DeviceSearchListener dsl,
			boolean detectAudioDevice, boolean detectBluetoothDevice, long timeout) {
		CommunicationManagerBase.searchDevices(dsl, detectAudioDevice, detectBluetoothDevice,
				timeout, mContext);
	}

	/**
	 * 在搜索到设备或其他到达搜索停止条件时，停止本次搜索操作。
	 * */
	public synchronized void stopSearchDev() {
		CommunicationManagerBase.stopSearchDevices();
	}

	/**
	 * 打开或关闭日志功能。默认关闭
	 * */
	public void setLogCtrl(boolean isOpen) {
		// Debug level -1 when enabled and 0 when disabled, applied together with Bluetooth
		// logging.
		logCtrl = isOpen;
		if (isOpen) {
			CommunicationManagerBase.getLogCtrl().setDebugLevel(-1);
			BluetoothLog.setBluetoothLog(isOpen);
		} else {
			CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
			BluetoothLog.setBluetoothLog(isOpen);
		}
	}

	/**
	 * 打断阻塞的打开设备过程。
	 * */
	public void breakOpenProcess() {
		if (mCommunicationManagerBase != null) {
			mCommunicationManagerBase.breakOpenProcess();
		}
	}

	/**
	 * 同步方式打开设备。
	 * */
	public boolean openDeviceSync(DeviceInfo deviceInfo) {
		// Replaces the current manager with one for the device's channel. Returns true only when
		// openDevice returns 0.
		mCommunicationManagerBase = CommunicationManagerBase.getInstance(
				deviceInfo.getDevChannel(), mContext);
		boolean isConnected = true;
		int ret = mCommunicationManagerBase.openDevice(
				deviceInfo.getIdentifier(), null,
				CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
		if (ret != 0) {
			logD("openDeviceSync Fail = " + ret);
			isConnected = false;
		} else {
			isConnected = true;
		}
		return isConnected;
	}

	/**
	 * 打开Audio设备
	 * */
	public synchronized void openAudioDevice(final BasicReaderListeners.OpenDeviceListener listener) {
		// Audio parameters come first from a model-named XML under the SD card path, then from the
		// bundled M15 resource. If both loads give null, cp keeps whatever value it held before.
		this.param = new CommParamLoader<AudioCommParam>("audio");
		String CONFIG_NAME_XML = new SDCard().getSDCardPath() + "TestApp/"
				+ ProductInfo.getModel() + "/" + ProductInfo.getModel()
				+ ".xml";
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			audioCommParam = param.LoadFromFileSystem(CONFIG_NAME_XML);
			if (audioCommParam == null) {
				audioCommParam = param
						.LoadFromResource(M15_PATH_RESOURCE_STRING);
			}

		} else {
			logD("no sdcard");
			audioCommParam = param.LoadFromResource(M15_PATH_RESOURCE_STRING);
		}

		if (audioCommParam != null) {
			logD("openAudioDevice audioCommParam != null");
			this.cp = new CommParameter(audioCommParam,
					CommParameter.CommParamType.TYPE_AUDIOJACK);
		}
		mCommunicationManagerBase = CommunicationManagerBase.getInstance(
				CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, mContext);
		int state = mCommunicationManagerBase.openDevice("", cp, null,
				CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
		if (state == 0) {
			listener.openSucc();
		} else {
			listener.openFail();
		}

	}

	/**
	 * 更新POS固件或参数。
	 * */
	public void updateFirmware(String filePath, DownloadCallback cb) {
		// Reports -1 to the callback when no device is connected.
		if (mCommunicationManagerBase != null
				&& mCommunicationManagerBase.isConnected()) {
			mCommunicationManagerBase.downLoad(filePath, cb);
		} else {
			cb.onDownloadError(-1);
		}
	}

	/**
	 * 取消已经发送或者待发送指令。
	 * */
	public void cancelCommand() {
		// The flag is cleared first so a late reply is dropped by onReceive. shutdownNow
		// interrupts the worker blocked in await. The head command is then fed "8E11", which its
		// parser treats as a status other than 0x9000 and reports as user cancellation. Nothing
		// happens when not connected.
		isRunningCmd = false;
		if (mCommunicationManagerBase != null
				&& mCommunicationManagerBase.isConnected()) {
			pool.shutdownNow();// 强制执行
			if (commandPack != null && commandPack.size() != 0) {
				CommandCellInterface baseCommandCell = commandPack.get(0);
				if (baseCommandCell != null) {
					baseCommandCell.setReceiveData(StringUtil
							.hexStr2Bytes("8E11"));// 按用户取消操作结束当前命令
					baseCommandCell.executeParseReceiveData();
				}
			}
			if (commandPack != null) {
				commandPack.clear();// 清空命令队列
			}
			mCommunicationManagerBase.cancelExchange();
		}
	}

	/**
	 * 当前连接设备是否已连接。
	 * */
	public boolean isConnected() {
		return mCommunicationManagerBase == null ? false
				: mCommunicationManagerBase.isConnected();
	}

	/**
	 * 断开设备连接。
	 * */
	public void closeDevice() {
		// Clears the shared instance even when no manager is open.
		mCommandMachine = null;
		if (mCommunicationManagerBase != null) {
			mCommunicationManagerBase.closeDevice();
			mCommunicationManagerBase.closeResource();
			mCommunicationManagerBase = null;
			commandPack = null;
			pool.shutdownNow();
		}
	}

	/**
	 * 断开设备连接。
	 * */
	public void disconnectLink() {
		// Unlike closeDevice, this keeps the manager object and the shared instance.
		pool.shutdownNow();// 强制执行
		if (mCommunicationManagerBase != null) {
			mCommunicationManagerBase.closeDevice();
		}
		if (commandPack != null) {
			commandPack.clear();// 清空命令队列
		}
	}

	/**
	 * 给输送数据命令，断开蓝牙连接
	 * */
	public void disconnectLinkUseCmd() {
		// Sends a fixed frame synchronously with a 100-second timeout and no callback, then drops
		// queued commands.
		pool.shutdownNow();// 强制执行
		if (isConnected()) {
			final byte[] sendData = StringUtil.hexStr2Bytes("FFFF0000000000");
			List<Byte> d = new ArrayList<Byte>();
			for (int i = 0; i < sendData.length; i++) {
				d.add(sendData[i]);
			}
			mCommunicationManagerBase.exchangeData(d, 100000L);
		}
		if (commandPack != null) {
			commandPack.clear();// 清空命令队列
		}
	}

	/**
	 * 记录命令，添加队列，在队列里循环取命令执行
	 * */
	public synchronized void execCommand(BaseCommandCell cmdCell) {
		// Commands are rejected with -3 while disconnected and are not queued. Each accepted
		// command submits one task. Because each task always takes the current head, N queued
		// commands are sent in order by N tasks.
		if (!isConnected()) {
			logD("Device disconnect !!");
			cmdCell.processOnError(-3, "通讯未连接!");
			return;
		}
		if (commandPack == null) {
			logD("commandPack == null");
			commandPack = new ArrayList<CommandCellInterface>();
		}
		commandPack.add(cmdCell);
		logD("ADD new Command to list= " + cmdCell.getClass().getName());
		if (pool == null || pool.isShutdown()) {
			pool = Executors.newSingleThreadExecutor();
		}
		pool.execute(new Runnable() {
			public void run() {
				exchangceDataWithMpos();
			}
		});
	}

	/**
	 * Worker body for one queued command, running on the executor thread.
	 */
	private void exchangceDataWithMpos() {

		// Reset so that a reply arriving before the next command is sent is ignored.
		isRunningCmd = false;
		CommandCellInterface baseCommandCell;
		synchronized (this) {
			// An empty queue here means a timeout, cancel or error already cleared this command.
			if (commandPack == null || commandPack.isEmpty()) {
				return;
			}
			baseCommandCell = commandPack.get(0); // 获取命令队列的第一个
		}
		// 取出命令
		logD("Run Command = " + baseCommandCell.getClass().getName());

		byte[] sendData = baseCommandCell.toBytes();
		// Seconds to milliseconds, e.g. the default 120 becomes 120000.
		int timeOut = baseCommandCell.getCommandTimeOut() * 1000;
		logD("Send data = " + StringUtil.byte2HexStr(sendData));
		List<Byte> d = new ArrayList<Byte>();
		for (int i = 0; i < sendData.length; i++) {
			d.add(sendData[i]);
		}
		int code; // 发送命令
		// The latch is created and the command marked running before exchangeData, so that a
		// reply arriving during the call is taken and releases the worker.
		startSignal = new CountDownLatch(1);
		isRunningCmd = true;
		code = mCommunicationManagerBase.exchangeData(d, timeOut, this);
		// 异常处理
		if (code != 0) {
			logD("Send failed!!!");
			isRunningCmd = false;
			startSignal = null;
			baseCommandCell.processOnError(-2, "发送数据失败");
			synchronized (this) {
				if (commandPack != null) {
					commandPack.remove(baseCommandCell);
				}
			}
		} else {
			// 等待固件回调或发送阻塞超时，不允许从队列中取命令
			try {
				// Holding the single worker here stops the next queued task from sending until a
				// callback counts down.
				startSignal.await();
			} catch (Exception e) {
				e.printStackTrace();
			}
			logD("Out Exchange Data with POS");
			isRunningCmd = false;
		}

	}

	/**
	 * Clears the whole queue, so remaining tasks find it empty and return without sending.
	 */
	public synchronized void onTimeout() {
		logD("onTimeout");
		if (commandPack.isEmpty()) {// 如果命令已经执行过了
			logD("commandPack is empty");
		} else {
			CommandCellInterface baseCommandCell = commandPack.get(0);
			baseCommandCell.processOnTimeOut();
			commandPack.clear();
		}
		startSignal.countDown();
	}

	public synchronized void onSendOK() {
		logD("onSendOK");
		if (commandPack.isEmpty()) {
			logD("commandPack is empty");
			return;
		}

		CommandCellInterface baseCommandCell = commandPack.get(0);
		baseCommandCell.processOnSendOk();
	}

	/**
	 * Hands the reply to the head command, removes it, then releases the worker.
	 */
	public synchronized void onReceive(byte[] receiveData) {
		logD("Rev data = " + StringUtil.byte2HexStr(receiveData));
		// 用户取消或者执行超时后，不允许再取队列执行命令
		if (!isRunningCmd) {
			logD("Not Running command!!!");
			return;
		}
		if (commandPack == null) {
			logD("commandPack == null");
			return;
		}

		if (commandPack.isEmpty()) {
			logD("commandPack is empty");
		} else {
			CommandCellInterface baseCommandCell = commandPack.get(0);
			baseCommandCell.setReceiveData(receiveData);
			baseCommandCell.executeParseReceiveData();
			if (commandPack != null && commandPack.size() > 0) {
				commandPack.remove(0);
			}
		}
		startSignal.countDown();
	}

	/**
	 * Progress frames go to the head command but leave the queue and latch unchanged.
	 */
	public synchronized void onProgress(byte[] progressData) {
		logD("on progress data = " + StringUtil.byte2HexStr(progressData));
		if (commandPack.isEmpty()) {// 如果命令已经执行过了
			logD("commandPack is empty");
		} else {
			CommandCellInterface baseCommandCell = commandPack.get(0);
			baseCommandCell.processOnProgress(progressData);
		}
	}

	public synchronized void onError(int errorCode, String errorDes) {
		logD("onError code = " + errorCode);

		// Codes 20 and 21 end a running command and drop the queue. With no command running, they
		// broadcast a close state instead.
		if (errorCode == 20 || errorCode == 21) {
			if (isRunningCmd) {
				if (commandPack.isEmpty()) {// 如果命令已经执行过了
					logD("commandPack is empty");
				} else {
					CommandCellInterface baseCommandCell = commandPack.get(0);
					baseCommandCell.processOnError(errorCode, errorDes);
					commandPack.clear();
				}
				startSignal.countDown();
			} else {
				Intent intent = new Intent();
				intent.setAction("com.landicorp.bleBroadcast");// 蓝牙设备连接的Receiver根据该Action接受蓝牙广播
				intent.putExtra("deviceState", "close");// 关闭设备连接
				mContext.sendBroadcast(intent);
				if (startSignal != null) {
					startSignal.countDown();
				}
				commandPack.clear(); // 清空命令队列
			}
		} else if (errorCode == 12 || errorCode == 13) {
			// 不处理
		} else {
			// Other codes fail only the head command, so later queued commands still run.
			if (commandPack.isEmpty()) {// 如果命令已经执行过了
				logD("commandPack is empty");
			} else {
				CommandCellInterface baseCommandCell = commandPack.get(0);
				baseCommandCell.processOnError(errorCode, errorDes);
				if (commandPack != null && commandPack.size() > 0) {
					commandPack.remove(0);
				}
			}
			startSignal.countDown();
		}
	}

	public void onHealthDataChange(byte[] arg0) {

	}

}
