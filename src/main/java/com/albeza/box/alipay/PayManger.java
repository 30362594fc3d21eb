/*
 * Holds shared card-reader state (connection flag, ksn and key sign) and a listener list, and
 * declares the device operations that subclasses implement. Subclasses report results with
 * callback, which posts a Message to a Handler on the main looper. That handler passes what and
 * obj to every registered UINotifyListener, so listener code runs on the UI thread whatever thread
 * the result came from.
 */
package com.albeza.box.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class PayManger {

	public static final int Tag_1 = 1;
	public static final int Tag_2 = 2;
	public static final int Tag_3 = 3;
	public static final int Tag_4 = 4;
	public static final int Tag_5 = 5;
	public static final int Tag_6 = 6;// 接受安全芯片卡信息
	public static final int Tag_7 = 7;
	public static final int Tag_8 = 8;// 刷卡开始获取刷卡数据
	public static final int Tag_9 = 9;
	public static final int Tag_10 = 16;
	public static final int Tag_11 = 17;// 显示二维码
	public static final int Tag_12 = 18;
	public static final int Tag_13 = 19;
	public static final int Tag_14 = 20;// 升级固件
	public static final int Tag_15 = 21;
	public static final int Tag_16 = 22;
	public static final int Tag_17 = 23;
	public static final int Tag_18 = 24;
	public static final int Tag_19 = 25;

	public static final String TAG = "Pay";
	// 是否显示tag
	public static boolean ShowTag = true;

	protected boolean deviceConnected = false;
	protected String keySign;
	protected String ksn;
	protected String tempBlueName;

	protected Context mContext;
	private MainHandler mainHandler;

	public abstract void connectionDevice(Object device);

	public abstract void stopConnectionDevice();

	public abstract void swiperCard(HashMap<String , String> data);

	public abstract void cancelswiperCard();

	public abstract void destroy();

	public abstract void init();

	public abstract void showQRCode(String type,String content);

	public String getTempBlueName() {
		return tempBlueName;
	}

	public void setDeviceName(String deviceName){
	};
	public abstract String getDeviceNames();

	public void updateFirmware(String filePath){};

	/**
	 * Returns null while deviceConnected is false, so a stored ksn stays hidden until the flag is
	 * set.
	 */
	public String getKsn() {
		return deviceConnected ? ksn : null;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public void setKeySign(String keySign) {
		this.keySign = keySign;
	}

	public String getKeySign() {
		return keySign;
	}

	

	protected void printLog(String logMsg) {
		if (ShowTag) {
			Log.d(TAG, logMsg);
		}
	}

	private List<UINotifyListener> listeners = new ArrayList<UINotifyListener>();

	/**
	 * Duplicates, judged by equals, are not added twice.
	 */
	public void addUINotifyListener(UINotifyListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Removes by identity, using iterator.remove so that removal inside its own loop doesn't
	 * throw.
	 */
	public void removeUINotifyListener(UINotifyListener listener) {
		for (Iterator<UINotifyListener> iterator = listeners.iterator(); iterator.hasNext();) {
			UINotifyListener lis = iterator.next();
			if (listener == lis)
				iterator.remove();
		}
	}

	public boolean isDeviceConnected() {
		return deviceConnected;
	}
	public void setDeviceConnected(boolean deviceConnected) {
		this.deviceConnected = deviceConnected;
	}

	public abstract void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData,
										  int intTimeOut) ;

	public abstract void getSKN() ;

	/**
	 * 通知UI刷新数据
	 *
	 * @param what
	 *            表示消息
	 */
	protected void callback(int what, Object object) {
		// With no listeners the message is dropped, not queued, so listeners added later never see
		// it; the handler is also created only once someone listens.
		if ((listeners.isEmpty()))
			return;
		initHandle();
		Message msg = new Message();
		msg.what = what;
		msg.obj = object;
		mainHandler.sendMessage(msg);
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread.
	 */
	private class MainHandler extends Handler {
		public MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Object object = msg.obj;
			int what = msg.what;
			// 界面在回调中会移除自己(如 DeviceDialog 的 dismiss), 所以遍历副本
			for (Iterator<UINotifyListener> iterator = new ArrayList<UINotifyListener>(listeners).iterator(); iterator.hasNext();) {
				UINotifyListener listener = iterator.next();
				if (listener != null)
					listener.onUINotify(what, object);
			}

		}
	}

	private void initHandle() {
		if (mainHandler == null)
			mainHandler = new MainHandler();
	}
	protected String getTradeTime() {
		// Minute precision in yyyy-MM-dd HH:mm form, unlike the yyMMddHHmmss stamps in the card
		// flow.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}


}
