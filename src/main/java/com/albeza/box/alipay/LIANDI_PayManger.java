/*
 * Drives a Bluetooth card reader through the SDK's RequestPos object and turns its asynchronous
 * results into PayManger callbacks for UI listeners. getInstance builds one instance per device
 * name, and the constructor calls init, which fetches RequestPos and registers the inner
 * CallBackPos as its callback. Callers open the device with connectionDevice, fetch chip info with
 * getSKN (whose result sets the connected flag), and then start a read with swiperCard.
 * CallBackPos fills the shared cardInfo map on a card read and adds the MAC once requestMacDataEnc
 * completes, sending the map under Tag_8 each time.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.mpos.customer.DeviceTwentyOneEntity;
import com.landicorp.android.mpos.customer.ICallBackPosInteface;
import com.landicorp.android.mpos.customer.RequestPos;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LIANDI_PayManger extends PayManger {

	/**
	 * Current instance; getInstance replaces it when asked for a different name, and destroy
	 * clears it.
	 */
	private static volatile LIANDI_PayManger instance = null;

	private RequestPos requestPos = null;
	private CallBackPos callBackPos = null;
	private String deviceName;
	protected static long startTime;
	/**
	 * Null until the first card read; rebuilt by onReceiveCardInfo and extended by
	 * onReceiveMacDataEnc.
	 */
	private Map<String, String> cardInfo=null;
	/**
	 * Set by swiperCard from the md5 entry of its data map.
	 */
	private String strMd5;
	private String tempBlueName;
	/**
	 * Stamp of the latest card read in yyMMddHHmmss form: twelve digits, two each for year, month,
	 * day, hour, minute and second.
	 */
	private String tradeTime;
	private String strMoney="100";
	/**
	 * Timeout passed to the SDK by requestPosSignUp and connectionDevice.
	 */
	private int mTimeOut = 30;

	// 记录自己保存的调用LIANDI_PayManger.getInstance(str)的str
	private static String tempRecordDeviceName = "";

	public String getDeviceNames() {
		return deviceName;
	}

	/**
	 * The base version does nothing; the SDK reports progress through onUpdateFirmwarePercent and
	 * completion through onUpdateFirmwareSuccess.
	 */
	public void updateFirmware(String filePath) {
		super.updateFirmware(filePath);
		if(requestPos!=null){
			requestPos.updateFirmware(filePath);
		}
	}
	/**
	 * A new instance is built when none exists or the name differs from the last recorded one, so
	 * asking for B after A returns a fresh B object; repeating a name returns the existing object.
	 */
	public static LIANDI_PayManger getInstance(String tempDeviceName) {
		if (instance == null || !tempDeviceName.equals(tempRecordDeviceName)) {
			synchronized (LIANDI_PayManger.class) {
				// 避免全局的LIANDI_PayManger.getInstance(str2)返回的不是str2的instance对象
				tempRecordDeviceName = tempDeviceName;
				instance = new LIANDI_PayManger(tempDeviceName);
			}
		}
		return instance;
	}

	// 初始化landi对象
	private LIANDI_PayManger(String deviceName) {
		this.deviceName = deviceName;
		mContext = CustomApplcation.getInstance();
		// mContext must be set first, because init hands it to RequestPos.getInstance.
		init();
	}

	@Override
	public void init() {
		// Guarded so that repeated init calls reuse the SDK object and callback already
		// registered; after destroy nulls requestPos, the next init fetches and registers again.
		if (requestPos == null) {
			requestPos = RequestPos.getInstance(mContext);
			if (callBackPos == null) {
				callBackPos = new CallBackPos();
			}
			requestPos.setCallBack(callBackPos);
			printLog("初始liandi设备对象");
		}

	}

	/**
	 * Receives every SDK result and maps it to a callback code for listeners; several handlers are
	 * empty and report nothing.
	 */
	class CallBackPos implements ICallBackPosInteface {
		/**
		 * 打开设备返回结果
		 * @param blnIsOpenSuc
		 *            返回true，表示打开成功；false表示打开失败
		 */
		@Override
		public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
			// Success reports code 13 and failure code 10, each with a message string.
			if (blnIsOpenSuc) {
				printLog("打开设备成功");
				callback(13, "打开设备成功");
			} else {
				printLog("打开设备失败");
				callback(10, "打开设备失败");
			}
		}

		/**
		 * 设备信息返回结果
		 * @param strChipCode
		 *            安全芯片卡号
		 * @param softVer
		 *            固件版本号
		 */
		@Override
		public void onReceiveDeviceInfo(String strChipCode, String softVer) {
			printLog("安全芯片卡号:" + strChipCode +" 固件版本号:"+softVer);
			printLog("TY "+"安全芯片卡号:" + strChipCode +"\n"+ "固件版本号:"+softVer);
			// ksn is stored before the check, so an empty chip code still overwrites the previous
			// value.
			ksn = strChipCode;
			if (TextUtils.isEmpty(ksn)) {
				callback(10, "返回设备信息错误");
			} else {
				Map<String, String> devInfo = new HashMap<String, String>();
				devInfo.put("ksn", strChipCode);
				devInfo.put("softVer", softVer);
				callback(Tag_6, devInfo);
				setDeviceConnected(true);
				mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", true));
			}
		}

		/**
		 * 签到返回结果
		 *
		 * @param blnIsSignUpSuc true为成功,否则失败
		 */
		@Override
		public void onReceiveSignUp(boolean blnIsSignUpSuc) {
			if (blnIsSignUpSuc) {
				printLog("签到成功");
				callback(104, null);
			} else {
				printLog("签到失败");
				// A failed sign-up closes the link if it is still open, then reports Tag_10.
				if(isDeviceConnected()){
					stopConnectionDevice();
				}
				callback(Tag_10, null);
			}
		}

		/**
		 * 刷卡返回结果
		 * @param strFormatID
		 *            数据格式
		 * @param strChipCode
		 *            安全芯片卡号
		 * @param strTerminalNum
		 *            终端号
		 * @param strEncTracks1
		 *            加密的一磁道数据
		 * @param strEncTracks2
		 *            加密的二磁道数据
		 * @param strEncTracks3
		 *            加密的三磁道数据
		 * @param strEncPin
		 *            加密的pin
		 * @param strRandomNum
		 *            生成的随机数
		 * @param strPAN
		 *            卡号
		 * @param strValidDate
		 *            卡片有效期
		 * @param strCardHolderName
		 *            持卡人姓名
		 */
		@Override
		public void onReceiveCardInfo(String strFormatID, String strChipCode,
									  String strTerminalNum, String strEncTracks1, String strEncTracks2,
									  String strEncTracks3, String strEncPin, String strRandomNum,
									  String strPAN, String strValidDate, String strCardHolderName,
									  String strCardSequence,String resultBytes) {
			StringBuffer sb = new StringBuffer();
			sb.append("strFormatID:\n" + strFormatID + "\n");
			sb.append("安全芯片号：\n" + strChipCode + "\n");
			sb.append("终端号：\n" + strTerminalNum + "");
			printLog("onReceiveCardInfo=" + sb.toString());
			// Each card read gets a new map, so keys from an earlier swipe, such as transMac, seq
			// or icMsg, never carry over.
			cardInfo=new HashMap<String, String>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			Calendar calendar = Calendar.getInstance();
			tradeTime = sdf.format(calendar.getTime());
			cardInfo.put("diviDevice",deviceName);
			cardInfo.put("cardNo",strPAN);
			cardInfo.put("divNo",strChipCode);
			cardInfo.put("terminalNo",strTerminalNum);
			cardInfo.put("trackMsgTwo",strEncTracks2);
			cardInfo.put("trackMsg",strEncTracks2);
			cardInfo.put("Div_random",strRandomNum);
			cardInfo.put("transTime",tradeTime);
			cardInfo.put("expiryDate",strValidDate);
			cardInfo.put("cardPwd",strEncPin);
			// A yyyyMMddHHmmss time from TimeUtil followed by StringChange.get4Random.
			String mbsSeqNo =TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
			String s=strChipCode +strEncTracks1+ strEncTracks2 + strEncTracks3 +strEncPin + strMd5+tradeTime+mbsSeqNo;
			cardInfo.put("mbsSeqNo",mbsSeqNo);
			// Only the name M35 adds card-type keys; for other names the map lacks isICcard,
			// readCardType, seq and icMsg.
			if("M35".equals(deviceName)){
				cardInfo.put("diviDevice","M35");
				// Format 01 counts as a magnetic read. Any other format counts as IC, with 02
				// labelled ic and 03 quickPass, while other values leave readCardType unset.
				if(strFormatID.equals("01")){
					cardInfo.put("isICcard","No");
					cardInfo.put("readCardType","track");
				}else{
					if(strFormatID.equals("02")){
						cardInfo.put("readCardType","ic");
					}else if(strFormatID.equals("03")){
						cardInfo.put("readCardType","quickPass");
					}
					String f = "";
					// A two-character sequence gets a leading zero, so 01 becomes 001; other
					// lengths pass through unchanged.
					if(strCardSequence.length()==2){
						f=0+strCardSequence;
					}else{
						f=strCardSequence;
					}
					cardInfo.put("isICcard","Yes");
					cardInfo.put("seq",f);
					cardInfo.put("icMsg",resultBytes);
				}
			}
			// This first Tag_8 delivery carries card data without a MAC; the second comes from
			// onReceiveMacDataEnc.
			callback(Tag_8, cardInfo);
		}

		/**
		 * MAC计算返回结果
		 * @param strEncMacData
		 *            加密MAC数据
		 * @param strRandomNum
		 *            随机数
		 */
		@Override
		public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
			// Writes into the map from the latest card read, so this result must arrive after
			// onReceiveCardInfo; newTransMacFlag marks this second Tag_8 delivery apart from the
			// first.
			cardInfo.put("transMac",strEncMacData);
			cardInfo.put("newTransMacFlag","yes");
			callback(Tag_8, cardInfo);
			printLog("刷卡成功");
		}

		@Override
		public void onReceivePrintOver(boolean blnIsPrintOk) {

		}

		/**
		 * 错误返回
		 * @param strStatusCode
		 *            状态码
		 * @param intTradeType
		 *            交易类型
		 * @param strMsgInfo
		 *            交易信息
		 */
		@Override
		public void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo) {
			StringBuffer sb = new StringBuffer();
			sb.append("状态码:" + strStatusCode + "\n");
			sb.append("交易类型:" + intTradeType + "\n");
			sb.append("交易信息：" + strMsgInfo);
			// Listeners get only the message text under code 10; the status code and trade type go
			// only to the log.
			callback(10, strMsgInfo);
			printLog("刷卡错误:" + sb.toString());
		}

		@Override
		public void onReceiveUpdateParam(boolean blnIsUpdateOK) {

		}

		@Override
		public void onReceiveEMVStartResult(String strChipCode, String strTerminalNum,
											String strEncTracks2, String strEncPin, String strRandomNum, String strPAN,
											String strCardSequence, String resultBytes) {
		}

		@Override
		public void onReceiveEMVOnlineDataProcessResult(String resultBytes, String strScriptResult) {

		}

		@Override
		public void onReceiveCloseDevice(boolean bcloseFlag) {
			printLog("设备关闭-->" + bcloseFlag + isDeviceConnected());
		}

		@Override
		public void onResetCard(boolean resetFlag) {
			printLog("重置刷卡->" + resetFlag);
		}

		@Override
		public void onSendAPDU(String APDUOut) {

		}

		@Override
		public void onReceiveCardCode(String strCardCode) {
			printLog("获取卡号");
		}

		@Override
		public void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity) {
		}

		@Override
		public void onUpdateFirmwareSuccess() {
			callback(Tag_14, "固件升级成功");
		}

		@Override
		public void onUpdateFirmwarePercent(int current, int total) {
			try {
				// Integer percent: current 37 of total 50 gives 3700 / 50 = 74. A total of zero
				// throws ArithmeticException, which is reported as code 10.
				long progress = current * 100 / total;
				callback(Tag_13, progress);
			} catch (Exception e) {
				e.printStackTrace();
				callback(10, "固件升级异常");
			}

		}

		@Override
		public void onClearAid(boolean clearFlag) {
		}

		@Override
		public void onClearPupKey(boolean clearFlag) {
		}

		@Override
		public void onCreateQrCodeImageSuccess() {
			callback(Tag_11, "二维码显示成功");
		}

	}

	@Override
	public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData,
                                 int intTimeOut) {
		// Forwards only strChipCode and strEncData, with mTimeOut as the timeout; the result
		// arrives in onReceiveSignUp.
		requestPos.requestPosSignUp(strChipCode, strEncData, mTimeOut);
	}

	@Override
	public boolean isDeviceConnected() {
		// Asks the SDK for the live link state rather than the base deviceConnected flag, which
		// swiperCard reads directly.
		return requestPos.isConnected();
	}

	@Override
	public void connectionDevice(Object object) {
		// The object must be a BluetoothDevice, or the cast throws.
		BluetoothDevice bluetooth=(BluetoothDevice)object;
		tempBlueName = bluetooth.getName();
		// A device with no name is not opened, and no callback is sent, only a log line.
		if (tempBlueName != null && tempBlueName.length() > 0) {
			printLog("蓝牙设备连接--> " + requestPos);
			try {
				// Opens by MAC address as the inline note says; the outcome arrives in
				// onReceiveOpenDevice.
				requestPos.requestOpenDevice(1, bluetooth.getAddress(), mTimeOut);//使用mac地址形式打开
			} catch (Exception e) {
				callback(10, "打开设备异常");
			}
		} else {
			printLog("没有蓝牙设备，连接失败");
		}
	}

	@Override
	public void stopConnectionDevice() {
		printLog("断开蓝牙设备连接" + isDeviceConnected());
		requestPos.requestCloseDevice();
	}

	@Override
	public void showQRCode(String type,String content) {
		// Only content reaches the SDK; success comes back as Tag_11 through
		// onCreateQrCodeImageSuccess.
		requestPos.craeteQrcodImage(content, 60);
	}

	@Override
	public void getSKN() {
		try {
			// The result returns through onReceiveDeviceInfo, the only place that sets the
			// connected flag.
			requestPos.requestDeviceInfo(60);
		} catch (Exception e) {
			e.printStackTrace();
			callback(10, "操作异常，请退出重试.");
		}

	}

	/**
	 * 主动取消刷卡
	 */
	@Override
	public void cancelswiperCard() {
		printLog("主动取消刷卡");
		requestPos.cancelTrade();
	}

	/**
	 * 销毁刷卡对象
	 */
	@Override
	public void destroy() {
		// After this, any method that touches requestPos needs init first, and getInstance builds
		// a new object.
		callBackPos = null;
		requestPos = null;
		instance = null;
		printLog("销毁刷卡对象");
	}

	/**
	 * 开始刷卡
	 */
	@Override
	public void swiperCard(HashMap<String, String> data) {
		// md5 is stored before the connection check, so it is kept even when no device is
		// connected.
		strMd5=data.get("md5");
		byte[] bRandom = StringChange.randomByte(3);
		// Reads the base flag, which only onReceiveDeviceInfo sets true, so getSKN must succeed
		// before a read can start; otherwise code 15 is sent with the no_device string.
		if(deviceConnected){
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			Calendar calendar = Calendar.getInstance();
			String chackCardTime = sdf.format(calendar.getTime());
			Log.i("Tag", "chackCardTime-->" + chackCardTime);
			// Sends three random bytes, the amount converted by MoneyTools.changeY2F, and a
			// yyMMddHHmmss time; card data returns in onReceiveCardInfo.
			requestPos.checkCard(1, bRandom, MoneyTools.changeY2F(data.get("money")), chackCardTime, (byte)1);
		}else{
			callback(15, mContext.getString(R.string.no_device));
		}
	}

	/**
	 * 对MAC数据做MD5后交由设备加密
	 */
    public void requestMacDataEnc(String bytArrRandom, String bytArrMacData, int intTimeOut) {
       
		// The MAC data is hashed first, and the digest string is parsed as hex, so the device
		// encrypts the digest rather than the raw data; bytArrRandom must also be a hex string.
		// The result arrives in onReceiveMacDataEnc.
		String MD5 = Md5.encode(bytArrMacData);
		printLog("md之后数据："+MD5);
        byte[] bRandom = HexAscByteUtil.hexStr2ByteArr(bytArrRandom);
        byte[] bMacData = HexAscByteUtil.hexStr2ByteArr(MD5);
        requestPos.requestMacDataEnc(bRandom, bMacData, intTimeOut);
    }
}
