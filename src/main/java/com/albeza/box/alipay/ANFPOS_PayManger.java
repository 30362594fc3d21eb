/*
 * Adapts a Bluetooth card-reader SDK manager to the PayManger interface. It connects to a device,
 * reads its terminal serial (KSN), starts card reads and imports work keys for sign-in, and
 * reports each outcome as a numbered callback. Requests go out through myManager. Results arrive
 * asynchronously in the inner CallBackPos listener, which turns SDK response and error codes into
 * callback calls. methodFlag records the latest request so onDidError can tell a failed sign-in
 * from other errors, and swiperCard stores strMd5, which the listener later folds into the
 * transaction MAC.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.torbezo.blxswipersdk.BlxBlueAndCardManage;
import com.torbezo.blxswipersdk.BlxBluelistener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ANFPOS_PayManger extends PayManger {

	/**
	 * Cached instance, rebuilt by getInstance whenever a different device name is requested.
	 */
	private volatile static ANFPOS_PayManger instance = null;

	private BlxBlueAndCardManage myManager;
	private BlxBluelistener callBackPos;

	private String tempKsn;
	protected static long startTime;
	/**
	 * Static so the no-argument constructor can read the name that getInstance has just stored.
	 */
	static String tempRecordDeviceName = "";

	boolean isIC = false;
	String strMoney = "100";
	private boolean isSign = false;
	private int intTimeOut = 3000;
	/**
	 * Name of the latest request; only the value "requestPosSignUp" changes how onDidError
	 * reports.
	 */
	private String methodFlag = "";
	private String deviceName;
	String tradeTime;
	/**
	 * Taken from the "md5" entry in swiperCard and appended into transMac when card data comes
	 * back.
	 */
	String strMd5;
	private Map<String, String> cardInfo;

	/**
	 * Progress codes delivered to CallBackPos.onDidResponse.
	 */
	private static final int BLX_IMPORT_MAIN_KEY_SUCCESS = 0x9001;// 写入主密钥
	private static final int BLX_IMPORT_WORK_KEY_SUCCESS = 0x9002;// 写入工作密钥
	private static final int CARD_SUCCESS = 0x9000;// 检测到卡片
	private static final int BLX_SWIPER_CARD_TYPE_FJ = 0x5000;// 返回磁条卡类型
	private static final int BLX_SWIPER_CARD_TYPE_IC = 0x5001;// 返回接触卡类型
	private static final int BLX_SWIPER_CARD_TYPE_MC = 0x5002;// 返回商户通卡类型
	private static final int BLX_SWIPER_GET_CARD_INFO = 0x5003;// 检测到刷卡信息
	private static final int BLX_SWIPER_SEND_SWIPER_INFO = 0x5004;// 检测到刷卡信息
	private static final int BLX_SWIPER_FAILED = 0x5005;// 刷卡失败
	private static final int BLX_SWIPER_DATA_ERROR = 0x5006;// 刷卡数据错误

	/* 蓝牙提供的错误码 */
	private static final int EERROR_TIME_OUT = 0x2000;// 蓝牙错误码：超时
	private static final int ERROR_PARA_Len_ERROR = 0x3000;// 蓝牙错误码：发送给蓝牙的数据长度错误
	private static final int SWIPER_TIMEOUT = 0x6E03;// 等待刷卡或插卡超时
	/**
	 * Error codes translated into text by showErrMsg.
	 */
	private static final int ERROR_CONNECT_FAILED = 0x1002;
	private static final int ERROR_CONNECTED_DEVICE = 0x1003;
	private static final int ERROR_DISCONNECT_FAILED = 0x1005;
	private static final int ERROR_DEVICE_DIS = 0x1007;
	private static final int ERROR_DEVICE_BUSY = 0x1008;
	private static final int ERROR_BONDED_FAILED = 0x1009;
	private static final int ERROR_CHECKMAC_FAILED = 0x1010;
	private static final int ERROR_DEVICE_ADDRESS_NULL = 0x1012;
	private static final int ERROR_GET_CARD_STATUS = 0x6E05;
	private static final int ICCARD_INTERFACE_EXIST = 0x6E08;

	/**
	 * Of these result codes, only RESULT_CONNECT_SUCCESS is compared, in onGetConnectedRes.
	 */
	private static final int RESULT_CHECKMAC_SUCCESS = 0x1011;
	private static final int RESULT_DEVICE_DISCONNECT_SUCCESS = 0x1006;
	private static final int RESULT_DISCONNECT_SUCCESS = 0x1004;
	private static final int RESULT_CONNECT_SUCCESS = 0x1001;

	/**
	 * mContext must be set before init, because init registers the SDK broadcast receiver with it.
	 */
	private ANFPOS_PayManger() {
		mContext = CustomApplcation.getInstance();
		deviceName = tempRecordDeviceName;
		init();
	}

	public static ANFPOS_PayManger getInstance(String tempDeviceName) {
		// Builds a new instance when none exists or the name differs; getInstance("G30") followed
		// by getInstance("AF60") yields two separate objects, while repeating "G30" returns the
		// cached one.
		if (instance == null || !tempDeviceName.equals(tempRecordDeviceName)) {
			synchronized (ANFPOS_PayManger.class) {
				tempRecordDeviceName = tempDeviceName;
				instance = new ANFPOS_PayManger();
			}
		}
		return instance;
	}

	@Override
	public void init() {
		// The null guard keeps listener and receiver registration to once per manager; after
		// destroy nulls myManager, calling init again rebuilds it.
		if (myManager == null) {
			myManager = BlxBlueAndCardManage.getInstanceManager();
			callBackPos = new CallBackPos();
			myManager.addInterfaceManager(callBackPos);
			myManager.registerBroadcastReceiver(mContext);
			printLog("初始ANFPOS设备对象");
		}

	}

	@Override
	public String getDeviceNames() {
		return deviceName;

	}

	/**
	 * 获取终端号
	 */
	@Override
	public void getSKN() {
		printLog("获取SKN");
		// Overwrites any sign-in flag, so an error from this request is reported with code 10
		// rather than 16.
		methodFlag = "getSKN";
		if (myManager != null) {
			// The answer arrives later in onDidGetTerminalInfo.
			myManager.getTerminalInfo();
		} else {
			callback(10, deviceName + "获取机具号失败");
		}
	}

	@Override
	public void connectionDevice(Object object) {
		// The argument must be a BluetoothDevice, or the cast throws; a device with a null or
		// empty name is rejected with code 10, and the connect outcome arrives in
		// onGetConnectedRes.
		BluetoothDevice device = (BluetoothDevice) object;
		tempBlueName = device.getName();
		if (tempBlueName != null && tempBlueName.length() > 0) {
			printLog("蓝牙设备连接");
			if (myManager != null) {
				myManager.connectDevice(device.getAddress(), 30);
			} else {
				callback(10, "连接设备异常");
			}
		} else {
			callback(10, "连接设备异常");
			printLog("没有蓝牙设备，连接失败");
		}
	}

	@Override
	public void stopConnectionDevice() {
		printLog("断开蓝牙设备连接");
		if (myManager != null) {
			myManager.disconnectDevice();
		}
		printLog(" stopConnectionDevice");
	}

	@Override
	public void cancelswiperCard() {
		printLog("取消刷卡");
		if (myManager != null) {
			myManager.cancelSwiper();
		}
		printLog(" cancelswiperCard");
	}

	@Override
	public void swiperCard(HashMap<String, String> hashMap) {
		methodFlag = "swiperCard";
		strMd5 = hashMap.get("md5");
		StringChange.randomByte(3);
		if (deviceConnected) {
			if (myManager != null) {
				// The device name picks the last startSwiper flag: false for ANF_01, true for G30
				// and AF60, which also get a pinBlock read in onDidPurchaseDone; any other name
				// fails with code 15.
				if ("ANF_01".equals(deviceName)) {
					myManager.startSwiper(MoneyTools.string2BigDecimal(hashMap.get("money")), TimeUtil.getCurrentTime("yyMMddHHmmss"), false, false);
				} else if ("G30".equals(deviceName) || "AF60".equals(deviceName)) {
					myManager.startSwiper(MoneyTools.string2BigDecimal(hashMap.get("money")), TimeUtil.getCurrentTime("yyMMddHHmmss"), false, true);
				}else{
					callback(15, deviceName + "暂不支持此设备");
				}
			} else {
				callback(15, deviceName + mContext.getString(R.string.no_device));
			}
		} else {
			callback(15, deviceName + mContext.getString(R.string.no_device));
		}
	}

	@Override
	public void showQRCode(String type, String content) {

	}

	@Override
	public void destroy() {
		// Disconnects and unregisters before the references are nulled, because afterwards the SDK
		// object can no longer be reached.
		if (myManager != null) {
			myManager.disconnectDevice();
			myManager.unRegisterBroadcastReceiver();
		}

		methodFlag = "";
		callBackPos = null;
		myManager = null;
		printLog("销毁刷卡对象");
	}

	class CallBackPos implements BlxBluelistener {

		@Override
		public void onFindDevice(Map<String, String> arg0) {

		}

		/**
		 * 刷卡有应答
		 */
		@Override
		public void onDidResponse(int responseCodeInt) {
			printLog("onDidResponse=" + responseCodeInt);
			// Card-progress codes become code 9 status text and a work-key import becomes code
			// 104; unlisted codes fall to code 10 with the decimal value, so 0x6E03 arriving here
			// reads "错误(28163)".
			switch (responseCodeInt) {// 用户卡状态
			case BLX_IMPORT_MAIN_KEY_SUCCESS:// 写主密钥
				break;
			case BLX_IMPORT_WORK_KEY_SUCCESS:// 写工作密钥
				printLog("签到成功");
				callback(104, null);
				break;
			case BLX_SWIPER_CARD_TYPE_IC:// 插卡
				callback(9, "识别卡类型");
				break;
			case BLX_SWIPER_CARD_TYPE_MC:// 商户通
				callback(9, "识别卡类型");
				break;
			case BLX_SWIPER_GET_CARD_INFO:// 获取卡片信息
				callback(9, "获取卡片信息");
				break;
			case BLX_SWIPER_SEND_SWIPER_INFO:// 马上就好..
				callback(9, "马上就好..");
				break;
			case BLX_SWIPER_CARD_TYPE_FJ:// 刷卡
				callback(9, "识别卡类型");
				break;
			case ICCARD_INTERFACE_EXIST:// 不允许降级使用，请插卡
				callback(10, "请插卡使用");
				break;
			default:
				callback(10, tempRecordDeviceName + "错误(" + responseCodeInt + ")");
				break;
			}
		}

		@Override
		public void onGetConnectedRes(int arg0) {
			// Every result other than RESULT_CONNECT_SUCCESS is reported as a failed open with
			// code 10.
			if (RESULT_CONNECT_SUCCESS == arg0) {
				callback(13, "打开设备成功");
			} else {
				callback(10, "ANF_01打开设备失败");
			}
		}



		@Override
		public void onGetCalcuMacRes(byte[] arg0) {


		}

		@Override
		public void onDidCheckMacRes(int arg0) {


		}

		@Override
		public void onDidPurchaseDone(JSONObject jsonObject) {
			// getString throws when a key is absent, so any missing field lands in the catch and
			// gives code 10 instead of card data.
			printLog(" 返回卡片信息 onDidPurchaseDone=" + jsonObject.toString());
			cardInfo = new HashMap<String, String>();
			// 用户卡状态 (1—磁条卡 2—接触式IC卡 3--非接触式)
			try {
				String stardStatus = jsonObject.getString("isIC");
				tradeTime = TimeUtil.getCurrentTime("yyyyMMddHHmmss");
				cardInfo.put("cardNo", jsonObject.getString("cardNum"));
				cardInfo.put("divNo", jsonObject.getString("ksn"));
				cardInfo.put("trackMsgTwo", jsonObject.getString("track2"));
				cardInfo.put("Div_random", jsonObject.getString("randomNum"));
				cardInfo.put("diviDevice", deviceName);
				cardInfo.put("transTime", tradeTime);
				// Only a six-character validDate is used, and its first four characters become
				// expiryDate; other lengths leave expiryDate out.
				if (!TextUtils.isEmpty(jsonObject.getString("validDate")) && jsonObject.getString("validDate").length() == 6) {
					cardInfo.put("expiryDate", jsonObject.getString("validDate").substring(0, 4));
				}
				if ("1".equals(stardStatus)) {
					cardInfo.put("isICcard", "No");
					cardInfo.put("readCardType", "track");
				} else if ("2".equals(stardStatus)) {
					cardInfo.put("isICcard", "Yes");
					cardInfo.put("readCardType", "ic");
					// The card sequence gets a leading zero, so "01" becomes "001".
					cardInfo.put("seq", "0" + jsonObject.getString("cardSequence"));
					cardInfo.put("icMsg", jsonObject.getString("icData"));
				} else if ("3".equals(stardStatus)) {
					cardInfo.put("isICcard", "Yes");
					cardInfo.put("readCardType", "quickPass");
					cardInfo.put("seq", "0" + jsonObject.getString("cardSequence"));
					cardInfo.put("icMsg", jsonObject.getString("icData"));
				} else {
					// An unknown isIC value returns here, so code 8 is never sent for that read.
					callback(10, deviceName + "返回卡片信息有误");
					return;
				}
				if ("G30".equals(deviceName) || "AF60".equals(deviceName)) {
					cardInfo.put("cardPwd", jsonObject.getString("pinBlock"));// pinBlock
				}
				// Fourteen timestamp digits followed by get4Random output.
				String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
				// The MAC input is ksn, track2, strMd5, tradeTime and mbsSeqNo concatenated in
				// that order, then hashed with Md5.encode; anyone recomputing it must use the same
				// order and the same tradeTime and mbsSeqNo sent in cardInfo.
				String transMac = jsonObject.getString("ksn")+jsonObject.getString("track2")+strMd5+tradeTime+mbsSeqNo;
				cardInfo.put("transMac", Md5.encode(transMac));
				cardInfo.put("mbsSeqNo", mbsSeqNo);
				callback(8, cardInfo);
			} catch (Exception e) {
				e.printStackTrace();
				callback(10, deviceName + "获取卡片信息异常");
			}
		}

		@Override
		public void onDidGetTerminalInfo(byte[] terminalInfo) {
			try {
				// The terminal bytes are decoded as ASCII and saved through setKsn before code 6
				// passes the KSN on.
				tempKsn = new String(terminalInfo, "ASCII");
				setKsn(tempKsn);///存储ksn
				printLog(" 返回设备信息 onReturnDeviceInfo....tempKsn=" + tempKsn);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				callback(10, deviceName + "获取机具号错误");
			}
			callback(6, tempKsn);
		}

		@Override
		public void onDidCancelSwiper(boolean isUserBreak) {
			// Only a cancel flagged as user-initiated is reported; other cancels stay silent.
			if (isUserBreak) {
				callback(10, deviceName + "用户取消刷卡");
			}
		}

		@Override
		public void onGetBtState(int arg0) {

		}

		@Override
		public void onGetDisconnectedRes(int arg0) {
		}

		@Override
		public void onDidError(int errorCodeInt) {
			// A failure during sign-in disconnects the device and reports code 16; every other
			// error reports code 10.
			if ("requestPosSignUp".equals(methodFlag)) {// 签到
				printLog("签到失败");
				if (isDeviceConnected()) {
					stopConnectionDevice();
				}
				callback(16, deviceName + showErrMsg(errorCodeInt));
			} else {
				callback(10, deviceName + showErrMsg(errorCodeInt));
			}
		}
	}

	/**
	 * Unlisted codes fall to Integer.toHexString, which gives lowercase hex without a prefix, so
	 * 0x6E07 becomes "错误6e07".
	 */
	private String showErrMsg(int errorInt) {
		String result = "";
		switch (errorInt) {
		case ERROR_CONNECT_FAILED:
			result = "连接设备失败";
			break;
		case ERROR_CONNECTED_DEVICE:
			result = "重复连接设备";
			break;
		case ERROR_BONDED_FAILED:
			result = "与刷卡器配对不成功";
			break;
		case ERROR_DEVICE_DIS:
			result = "设备未连接";
			break;
		case ERROR_DEVICE_BUSY:
			result = "刷卡器设备正在使用中，请稍候重试";
			break;
		case ERROR_CHECKMAC_FAILED:
			result = "校验错误";
			break;
		case ERROR_DEVICE_ADDRESS_NULL:
			result = "设备地址错误";
			break;
		case EERROR_TIME_OUT:
			result = "超时";
			break;
		case ERROR_PARA_Len_ERROR:
			result = "输入的数据长度错误";
			break;
		case BLX_SWIPER_DATA_ERROR:
			result = "交易数据格式错误";
			break;
		case BLX_SWIPER_FAILED:
			result = "交易失败";
			break;
		case SWIPER_TIMEOUT:
			result = "等待刷卡或插卡超时";
			break;
		case ERROR_GET_CARD_STATUS:
			result = "获取卡数据失败";
			break;
		case ICCARD_INTERFACE_EXIST:
			result = "不允许降级使用，请插卡";
			break;
		default:
			result = "错误" + Integer.toHexString(errorInt);
			break;
		}
		return result;
	}

	@Override
	public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strKeyData, int intTimeOut) {
		printLog("requestPosSignUp 更新工作密钥---进行签到!");
		methodFlag = "requestPosSignUp";
		// Only key data of exactly 120 characters is imported; it is cut into three 40-character
		// slices (0–40 PIN, 40–80 MAC, 80–120 track), and the SDK call takes them in PIN, track,
		// MAC order. Success comes back as BLX_IMPORT_WORK_KEY_SUCCESS and code 104, and anything
		// else gives code 16.
		if (!TextUtils.isEmpty(strKeyData) && strKeyData.length() == 120) {
			printLog("------------------------写入密钥----yes--------------------");
			String strPin = strKeyData.substring(0, 40);
			String strMac = strKeyData.substring(40, 80);
			String strTra = strKeyData.substring(80);
			if (myManager != null) {
				myManager.importWorkKeyChiper(strPin, strTra, strMac);
			}else{
				callback(16, "");
			}
		} else {
			printLog("------------------------写入密钥----no--------------------");
			callback(16, "");
		}
	}


}
