/*
 * Drives a Bluetooth card reader through stub.reader.BlueReader and reports each step to the base
 * class's callback as a numeric code with a message or data. The constructor creates the reader
 * bound to a CallBackPos listener. The caller then connects a BluetoothDevice, requests device
 * info, which stores the serial in ksn, loads work keys and starts a card read. Results arrive
 * asynchronously on CallBackPos. Subclasses only decide whether the PIN is entered on the reader.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import stub.reader.BlueReader;

/**
 * 经 stub.reader.BlueReader 连接的蓝牙刷卡器的共同流程: CJS3_PayManger、CJS3_Newland_PayManger、YLST_Newland_PayManger
 */
public abstract class BlueReaderPayManger extends PayManger {

	protected String deviceName;

	private BlueReader posInstance;
	private BlueReader.Listener callBackPos;

	/**
	 * Rebuilt for each card read; it holds the last result sent with code 8.
	 */
	Map<String, String> cardInfo;

	protected BlueReaderPayManger(String deviceName) {
		super();
		this.deviceName = deviceName;
		// Uses the application instance as the context, so the reader never holds an Activity.
		mContext = CustomApplcation.getInstance();
		init();
	}

	/**
	 * 密码是否在刷卡器的密码键盘上输入
	 */
	protected abstract boolean isPinOnReader();

	@Override
	public String getDeviceNames() {
		return deviceName;
	}

	@Override
	public void init() {
		// Creates the reader only once per instance; after destroy clears it, calling init again
		// builds a new one.
		if (posInstance == null) {
			callBackPos = new CallBackPos();
			posInstance = new BlueReader(mContext, callBackPos);
			printLog("初始" + deviceName + "设备对象");
		}
	}

	@Override
	public void getSKN() {
		printLog("获取SKN");
		posInstance.requestDeviceInfo();
	}

	@Override
	public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
		printLog("请求签到");
		// The result arrives in CallBackPos.onSignUp.
		posInstance.loadWorkKey(strChipCode, strEncData);
	}

	@Override
	public void connectionDevice(Object t) {
		BluetoothDevice bluetooth = (BluetoothDevice) t;
		// The name is recorded before the check. An empty name stops the connect attempt and only
		// logs, with no callback.
		tempBlueName = bluetooth.getName();
		if (TextUtils.isEmpty(tempBlueName)) {
			printLog("没有蓝牙设备，连接失败");
		} else {
			printLog("蓝牙设备连接");
			// Connects by Bluetooth address, and the outcome arrives in onOpenDevice.
			posInstance.openDevice(bluetooth.getAddress());
		}
	}

	@Override
	public void stopConnectionDevice() {
		if (posInstance != null) {
			printLog("请求断开蓝牙设备连接");
			posInstance.closeDevice();
		}
	}

	@Override
	public void cancelswiperCard() {
		if (posInstance != null) {
			printLog("取消刷卡");
			posInstance.cancel();
		}
	}

	@Override
	public void destroy() {
		// Only drops the references; closeDevice is not called here.
		callBackPos = null;
		posInstance = null;
		printLog("销毁刷卡对象");
	}

	@Override
	public void swiperCard(HashMap<String, String> data) {
		if (deviceConnected) {
			printLog("启动刷卡");
			// The amount under "money" goes through MoneyTools.changeY2F before reaching the
			// reader, and the subclass decides where the PIN is entered.
			posInstance.checkCard(MoneyTools.changeY2F(data.get("money")), isPinOnReader());
		} else {
			// No read is started without a connection; the caller gets code 15 with the no_device
			// string.
			callback(15, mContext.getString(R.string.no_device));
		}
	}

	@Override
	public void showQRCode(String type, String content) {
	}

	/**
	 * Turns reader events on BlueReader.Listener into base-class callbacks, pairing each outcome
	 * with a numeric code and a message or data.
	 */
	class CallBackPos implements BlueReader.Listener {

		@Override
		public void onOpenDevice(boolean isOpenOk) {
			if (isOpenOk) {
				printLog("打开设备成功");
				callback(13, "打开设备成功");
			} else {
				printLog("打开设备失败");
				callback(10, "打开设备失败");
			}
		}

		@Override
		public void onCloseDevice() {
		}

		@Override
		public void onDeviceInfo(String strKsn) {
			printLog("设备序列号:" + strKsn);
			if (TextUtils.isEmpty(strKsn)) {
				callback(10, "返回设备信息错误");
			} else {
				// Stored in ksn before the callback, so a later card read can put it in cardInfo
				// under "divNo".
				ksn = strKsn;
				callback(6, strKsn);
			}
		}

		@Override
		public void onSignUp(boolean isSignUpOk) {
			if (isSignUpOk) {
				printLog("签到成功");
				callback(104, null);
			} else {
				printLog("签到失败");
				callback(16, null);
			}
		}

		@Override
		public void onWaitingCard() {
			callback(9, "请刷卡或者插卡..");
		}

		@Override
		public void onCardInfo(String strPAN, String strEncTrack2, String strValidDate, String strRandomNum, String strEncPin) {
			cardInfo = new HashMap<>();
			// The time the reader returned the card, as 12 digits running from year to seconds.
			String tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
			cardInfo.put("cardNo", strPAN);
			cardInfo.put("divNo", ksn);
			cardInfo.put("trackMsg", strEncTrack2);
			cardInfo.put("Div_random", strRandomNum);
			cardInfo.put("transTime", tradeTime);
			cardInfo.put("expiryDate", strValidDate);
			// cardPwd appears in the map only when the reader supplied a non-null encrypted PIN.
			if (strEncPin != null) {
				cardInfo.put("cardPwd", strEncPin);
			}
			// Every read through this path is reported as a magnetic-track read, not an IC card.
			cardInfo.put("isICcard", "No");
			cardInfo.put("readCardType", "track");
			// 添加识别设备信息
			cardInfo.put("diviDevice", deviceName);
			cardInfo.put("newTransMacFlag", "yes");
			callback(8, cardInfo);
			printLog("刷卡成功");
		}

		@Override
		public void onError(String strMsgInfo) {
			printLog("刷卡错误:" + strMsgInfo);
			// The reader's message is passed through unchanged as the code-10 payload.
			callback(10, strMsgInfo);
		}
	}
}
