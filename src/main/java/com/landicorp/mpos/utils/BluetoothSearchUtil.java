/*
 * Searches for nearby Bluetooth devices and reports each newly found device, then one completion,
 * through DeviceSearchListener. startDiscovery resets the per-search state and turns the adapter
 * on if it is off, waiting on a condition variable that sBluezStateReceiver opens. It then
 * registers sReceiver for discovery broadcasts and arms a timer that calls stopDiscovery.
 * Completion arrives either from the system's DISCOVERY_FINISHED broadcast in sReceiver or from
 * stopDiscovery posting a message to a main-looper handler. isSearchComplete keeps both paths from
 * reporting the same search twice, and searchGeneration lets the handler drop stop messages left
 * over from an earlier search.
 */
package com.landicorp.mpos.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索蓝牙设备
 * 
 * 调用：startDiscovery(DeviceSearchListener dsl, long timeout, Context ctx)
 * 
 */
public class BluetoothSearchUtil {
	private final static String DEBUG_TAG = "BluetoothSearchUtil";
	/**
	 * NOTSTART until sReceiver sees ACTION_DISCOVERY_STARTED and sets START; stopDiscovery and the
	 * finished broadcast set it back to NOTSTART.
	 */
	private BluezSearchDeviceState sSearchState = BluezSearchDeviceState.NOTSTART;
	private Context sSearchDeviceContext = null;
	/**
	 * Address to name of the devices already reported in the current search; a new map is created
	 * on each startDiscovery.
	 */
	private Map<String, String> sBtDevMap = null;

	private enum BluezSearchDeviceState {
		NOTSTART, START, FINISHED
	};

	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Opened by sBluezStateReceiver on STATE_ON; startDiscovery blocks on it while the adapter is
	 * being enabled.
	 */
	private ConditionVariable sOpenBluetoothCondition = new ConditionVariable();
	/**
	 * Set true only by the STATE_ON broadcast and read after the wait to decide whether enabling
	 * worked.
	 */
	private boolean sOpenBluetoothSuccess = false;

	/**
	 * Fires ScanTimeoutTask once after the scan timeout; cancelled when discovery finishes on its
	 * own or when a new search starts.
	 */
	private Timer mScanTimeoutTimer = null;
	private Set<BluetoothDevice> bondedDevices = null;
	private bluetoothSearchHandler btSearchHandler;
	private static final int MSGWHAT_SEARCH_COMPLETE = 1;
	private DeviceSearchListener sDeviceSearchListener = null;
	/**
	 * Set once discoverComplete has been called for the current search, so a second completion
	 * path does nothing.
	 */
	private boolean isSearchComplete = false;
	/**
	 * Raised on every startDiscovery; stopDiscovery sends it as arg1 so the handler can tell which
	 * search a stop message belongs to.
	 */
	private int searchGeneration = 0;

	public BluetoothSearchUtil() {
		// Bound to the main looper, so discoverComplete on the stop path runs on the main thread
		// even when stopDiscovery is called from the timer thread.
		btSearchHandler = new bluetoothSearchHandler(Looper.getMainLooper());
		if (null == mBluetoothAdapter) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

	/**
	 * Guards searchGeneration, sDeviceSearchListener, sBtDevMap and isSearchComplete between
	 * startDiscovery and the completion handler.
	 */
	private Object btSearchObjectLock = new Object();

	private class bluetoothSearchHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public bluetoothSearchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (btSearchObjectLock) {
				// A stale message is ignored: if a stop is posted with generation 3 and
				// startDiscovery raises it to 4 before delivery, arg1 3 != 4, so the new search is
				// not reported complete.
				if (msg.what == MSGWHAT_SEARCH_COMPLETE && msg.arg1 == searchGeneration) {
					if (sDeviceSearchListener != null) {
						Log.w(DEBUG_TAG,
								"complete search because stopDiscovery or timeout! isSearchComplete:"
										+ isSearchComplete);
						if (!isSearchComplete) {
							isSearchComplete = true;
							sDeviceSearchListener.discoverComplete();
						}
					}
				}
			}
		}
	}

	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			Log.e(DEBUG_TAG, "ScanTimeoutTask--run()");
			// Runs on the Timer's own thread; stopDiscovery is synchronized, so it cannot
			// interleave with startDiscovery.
			stopDiscovery();
		}
	}

	/**
	 * Returns 0 when discovery started, -4 for a null listener or context, -1 without an adapter,
	 * -2 when enabling fails or STATE_ON does not arrive within 10 s, and -3 when receiver
	 * registration or startDiscovery fails.
	 */
	public synchronized int startDiscovery(DeviceSearchListener dsl,
			long timeout, Context ctx) {
		Log.d(DEBUG_TAG, "begin");
		if (ctx == null || dsl == null) {
			Log.e(DEBUG_TAG, "startDiscovery--ctx==null||dsl==null");
			return -4;
		}

		// A search still marked as running is dropped: its receiver is unregistered from the old
		// context before the context is replaced.
		if (sSearchState != BluezSearchDeviceState.NOTSTART) {
			sSearchState = BluezSearchDeviceState.NOTSTART;
			if (sSearchDeviceContext == null) {
				Log.e(DEBUG_TAG,
						"startDiscovery()-1-sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (java.lang.IllegalArgumentException iae) {
					Log.w(DEBUG_TAG, "Receiver not registered--2--");
				} catch (Exception e) {// 不知道什么异常
					Log.w(DEBUG_TAG,
							"--unknown Exception catched--2--");
				}
			}
		}
		sSearchDeviceContext = ctx;
		// Updated together under the lock so the handler never pairs the new listener with an old
		// generation or completion flag.
		synchronized (btSearchObjectLock) {
			searchGeneration++;
			sDeviceSearchListener = dsl;
			sBtDevMap = new HashMap<String, String>();
			isSearchComplete = false;
		}
		if (mBluetoothAdapter == null) {
			return -1;
		}
		if (!(mBluetoothAdapter.isEnabled())) {
			Log.e(DEBUG_TAG, "Bluetooth is not open,opening now!");
			sOpenBluetoothSuccess = false;
			// The state receiver is delivered on this separate thread because the calling thread
			// blocks below; if it were delivered on the caller's looper, STATE_ON could not arrive
			// while the caller waits.
			HandlerThread hdthread = new HandlerThread("BluetoothOPThread");
			hdthread.start();
			Handler hd = new Handler(hdthread.getLooper());
			try {// delay 200ms
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				sSearchDeviceContext.registerReceiver(sBluezStateReceiver,
						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
						null, hd);
			} catch (IllegalStateException is) {
				is.printStackTrace();
				Log.e(DEBUG_TAG,
						"startDiscovery-IllegalStateException--4-1-");
				hdthread.quit();
				return -3;
			} catch (Exception ex) {
				Log.e(DEBUG_TAG,
						"registerReceiver-unknow Exception catched--1--");
				hdthread.quit();
				return -3;
			}

			if (!mBluetoothAdapter.enable()) {
				Log.e(DEBUG_TAG, "Bluetooth is opening failed !");
				try {
					sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException iae) {
					Log.w(DEBUG_TAG, "IllegalArgumentException");
				} catch (Exception e) {
					Log.w(DEBUG_TAG,
							"--unknown Exception catched--3--");
				}
				hdthread.quit();
				return -2;
			}
			// Waits at most 10000 ms, returning early when STATE_ON opens the condition; close()
			// resets it so a later enable waits again.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			// The helper thread and state receiver are released whether or not STATE_ON arrived,
			// before the flag is checked.
			hdthread.quit();
			try {
				sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException iae) {
				Log.w(DEBUG_TAG, "IllegalArgumentException");
			} catch (Exception e) {
				Log.w(DEBUG_TAG,
						"--unknown Exception catched--4--");
			}
			if (!sOpenBluetoothSuccess) {
				return -2;
			}
		}
		// Bonded devices are only logged here; they are not reported to the listener.
		bondedDevices = mBluetoothAdapter.getBondedDevices();
		Iterator<BluetoothDevice> it = bondedDevices.iterator();
		while (it.hasNext()) {
			BluetoothDevice btd = it.next();
			Log.w(DEBUG_TAG,
					"bondedDevice:name=" + btd.getName() + ",address="
							+ btd.getAddress());
		}
		// Any discovery already running is cancelled so that startDiscovery below begins a fresh
		// scan.
		if (mBluetoothAdapter.isDiscovering()) {
			Log.e(DEBUG_TAG,
					"startDiscovery()--is discovering, cancelDisCovery");
			mBluetoothAdapter.cancelDiscovery();
		}
		// Unregistering first avoids a double registration when the same context is used again;
		// the exception for a receiver that was never registered is swallowed.
		try {
			sSearchDeviceContext.unregisterReceiver(sReceiver);
		} catch (java.lang.IllegalArgumentException iae) {
			Log.w(DEBUG_TAG, "Receiver not registered--3--");
		} catch (Exception e) {// 不知道什么异常
			Log.w(DEBUG_TAG,
					"--unknown Exception catched--5--");
		}
		// One receiver handles all three actions, told apart by the intent action in onReceive.
		try {
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(
					BluetoothDevice.ACTION_FOUND));
			sSearchDeviceContext
					.registerReceiver(sReceiver, new IntentFilter(
							BluetoothAdapter.ACTION_DISCOVERY_STARTED));
			sSearchDeviceContext.registerReceiver(sReceiver,
					new IntentFilter(
							BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		} catch (IllegalStateException is) {
			is.printStackTrace();
			Log.e(DEBUG_TAG,
					"startDiscovery-IllegalStateException--4-2-");
			return -3;
		} catch (Exception ex) {
			Log.e(DEBUG_TAG,
					"registerReceiver-unknow Exception catched--2--");
			return -3;
		}
		try {// delay 100ms
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		Log.w(DEBUG_TAG, "Scanning timeout=" + timeout);
		// The timeout has a floor of 2000 ms: 500 becomes 2000, while 30000 stays 30000.
		if (timeout < 2000)
			timeout = 2000;
		// A timer from an earlier search is cancelled so it cannot stop this one.
		if (mScanTimeoutTimer != null) {
			Log.w(DEBUG_TAG, "cancel mScanTimeoutTimer--1");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		mScanTimeoutTimer = new Timer();
		mScanTimeoutTimer.schedule(new ScanTimeoutTask(), timeout);

		if (!mBluetoothAdapter.startDiscovery()) {
			Log.e(DEBUG_TAG,
					"mBluetoothAdapter.startDiscovery() failed");
			if (sSearchDeviceContext == null) {
				Log.e(DEBUG_TAG,
						"startDiscovery()-2-sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (java.lang.IllegalArgumentException iae) {
					Log.w(DEBUG_TAG, "Receiver not registered--4--");
				} catch (Exception e) {// 不知道什么异常
					Log.w(DEBUG_TAG,
							"--unknown Exception catched--6--");
				}
			}
			return -3;

		}
		return 0;
	}

	/**
	 * Acts only after the DISCOVERY_STARTED broadcast has set START; called before that, it does
	 * nothing and no completion message is posted.
	 */
	public synchronized void stopDiscovery() {
		Log.w(DEBUG_TAG, "stopDiscovery()--begin--");
		Log.w(DEBUG_TAG, "sSearchState=" + sSearchState);
		if (sSearchState != BluezSearchDeviceState.NOTSTART) {
			if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter.isDiscovering()) {
					Log.e(DEBUG_TAG,
							"stopDiscovery()--is discovering, cancelDisCovery");
					mBluetoothAdapter.cancelDiscovery();
				}
			}
			sSearchState = BluezSearchDeviceState.NOTSTART;

			if (sSearchDeviceContext == null) {
				Log.e(DEBUG_TAG,
						"stopDiscovery()--sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (java.lang.IllegalArgumentException iae) {
					Log.w(DEBUG_TAG, "Receiver not registered--5--");
				} catch (Exception e) {// 不知道什么异常
					Log.w(DEBUG_TAG,
							"--unknown Exception catched--7--");
				}
			}
			// Completion is posted rather than called directly, so the listener is invoked on the
			// main thread under btSearchObjectLock with this search's generation.
			btSearchHandler.obtainMessage(MSGWHAT_SEARCH_COMPLETE, searchGeneration, 0)
					.sendToTarget();
		}
	}

	private final BroadcastReceiver sReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi") 
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Found devices are ignored unless the started broadcast has been seen for this
			// search.
			if (sSearchState == BluezSearchDeviceState.START
					&& BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.w(DEBUG_TAG, "find Device:" + device.getName() + ",address:"
						+ device.getAddress());
				// getType exists from API 18; below that, every found device is treated the same.
				if(Build.VERSION.SDK_INT>=18){
					Log.w(DEBUG_TAG, " api level>=18,level=:" +Build.VERSION.SDK_INT);
					int deviceType = device.getType();
					Log.w(DEBUG_TAG, " device type:" +deviceType);
					switch (deviceType) {
					case 0:/* BluetoothDevice.DEVICE_TYPE_UNKNOWN */
					case 1:/* BluetoothDevice.DEVICE_TYPE_CLASSIC */
					// Unknown, classic and dual-mode devices fall through to the shared break
					// after being handled; LE-only devices are skipped.
					case 3:/* BluetoothDevice.DEVICE_TYPE_DUAL */
						// Duplicates are detected by address, which is the map's key.
						if (!sBtDevMap.containsKey(device.getAddress())) {
							// A device is recorded as seen only when a listener exists to receive
							// it.
							if (null != sDeviceSearchListener) {
								sDeviceSearchListener.discoverOneDevice(device);
								sBtDevMap.put(device.getAddress(),
										device.getName());
							}
						} else {
							Log.e(DEBUG_TAG, "Repeat find Device:"
									+ device.getName());
						}
					case 2:/* BluetoothDevice.DEVICE_TYPE_LE */
						break;
					default:
						break;
					}
					
				}else{
					Log.w(DEBUG_TAG, " api level<18,level=:" +Build.VERSION.SDK_INT);
					if (!sBtDevMap.containsKey(device.getAddress())) {
						if (null != sDeviceSearchListener) {
							sDeviceSearchListener.discoverOneDevice(device);
							sBtDevMap.put(device.getAddress(), device.getName());
						}
					} else {
						Log.e(DEBUG_TAG, "Repeat find Device:"
								+ device.getName());
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.e(DEBUG_TAG, "start search!");
				sSearchState = BluezSearchDeviceState.START;
			} else if ((sSearchState == BluezSearchDeviceState.START)
					&& BluetoothAdapter.ACTION_DISCOVERY_FINISHED
							.equals(action)) {
				// Discovery ended on its own, so the timer is cancelled and will not call
				// stopDiscovery later.
				if (mScanTimeoutTimer != null) {
					Log.w(DEBUG_TAG, "cancel mScanTimeoutTimer--11");
					mScanTimeoutTimer.cancel();
					mScanTimeoutTimer = null;
				}
				if (sSearchDeviceContext == null) {
					Log.e(DEBUG_TAG,
							"BroadcastReceiver sReceiver()--sSearchDeviceContext==null");
				} else {
					try {
						sSearchDeviceContext.unregisterReceiver(sReceiver);
					} catch (java.lang.IllegalArgumentException iae) {
						Log.w(DEBUG_TAG, "Receiver not registered--6--");
					} catch (Exception e) {// 不知道什么异常
						Log.w(DEBUG_TAG,
								"--unknown Exception catched--8--");
					}
				}
				sSearchState = BluezSearchDeviceState.NOTSTART;
				Log.w(DEBUG_TAG,
						"BluetoothAdapter.ACTION_DISCOVERY_FINISHED! isSearchComplete:"
								+ isSearchComplete);
				// This receiver and the completion handler both run on the main thread, so the
				// flag stops discoverComplete from being called a second time for the same search.
				if (null != sDeviceSearchListener && !isSearchComplete) {
					Log.w(DEBUG_TAG, "complete search!");
					isSearchComplete = true;
					sDeviceSearchListener.discoverComplete();
				}
			}
		}
	};

	private final BroadcastReceiver sBluezStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only STATE_ON changes state: it marks success and wakes the waiting startDiscovery;
			// the other states are only logged.
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR)) {
				case BluetoothAdapter.STATE_OFF:
					Log.e(DEBUG_TAG, "STATE_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.e(DEBUG_TAG, "STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					Log.e(DEBUG_TAG, "STATE_ON");
					sOpenBluetoothSuccess = true;
					sOpenBluetoothCondition.open();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					Log.e(DEBUG_TAG, "STATE_TURNING_ON");

					break;
				}
			}
		}

	};

	/**
	 * discoverOneDevice is called once per device address within a search; discoverComplete is
	 * called at most once per search.
	 */
	public interface DeviceSearchListener {
		public void discoverOneDevice(BluetoothDevice btd);

		public void discoverComplete();
	}

}
