/*
 * Connects a Bluetooth card reader, driven through a RequestPos controller, to the PayManger
 * interface. One shared instance is kept per device name. init wires a CallBackPos listener into
 * the controller, and each device request (device info, sign-up, open, EMV stop, card check, MAC
 * encryption) runs on a new thread so the caller returns at once. Replies arrive later on
 * CallBackPos, which turns them into callback(code, payload) calls; a card read also builds the
 * cardInfo map. swiperCard needs deviceConnected to be true, and onReceiveMacDataEnc adds to the
 * map that the last card read created.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.itron.android.lib.Logger;
import com.jaltevo.pos.DeviceTwentyOneEntity;
import com.jaltevo.pos.ICallBackPosInteface;
import com.jaltevo.pos.RequestPos;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ITRON_M7_PayManager extends PayManger {
	/**
	 * Device name of the current instance; getInstance compares the requested name with it to
	 * decide whether to rebuild.
	 */
	static String tempRecordDeviceName = "";
	private static volatile ITRON_M7_PayManager instance = null;
	private String deviceName;// 外设硬件名称
	// 业务处理的引用
	private RequestPos requestPos = null;
	/**
	 * Listener given to requestPos in init; init and destroy set and clear it together with
	 * requestPos.
	 */
	private ICallBackPosInteface posInterface = null;
	private String strMoney;
	private boolean isIC=false;
	protected static long startTime;
	private boolean isSign=false; //pos机签到状态
	private int intTimeOut=3000;
	/**
	 * Set by swiperCard from the "md5" entry and later joined into the MAC source string on a card
	 * read.
	 */
	private String strMd5;//md5密钥
	/**
	 * Created again on each card read; onReceiveMacDataEnc adds transMac to it.
	 */
	private Map<String, String> cardInfo;
	private String tempKsn;
	private String tempBlueName;
	private String tradeTime;

	/**
	 * Money starts as "100", and the Context comes from the application object before init uses it
	 * to get the controller.
	 */
	private ITRON_M7_PayManager(String deviceName) {
		this.strMoney="100";
		this.deviceName = deviceName;
		mContext = CustomApplcation.getInstance();
		// 初始化Context资源
		init();
	}

	public static ITRON_M7_PayManager getInstance(String tempDeviceName) {
		// A new manager is built when none exists or the name differs; getInstance("A") then
		// getInstance("B") replaces it, and a second "B" call returns the same object.
		// tempDeviceName must not be null, since equals is called on it.
		if (instance == null || !tempDeviceName.equals(tempRecordDeviceName)) {
			synchronized (ITRON_M7_PayManager.class) {
				tempRecordDeviceName = tempDeviceName;
				instance = new ITRON_M7_PayManager(tempDeviceName);
			}
		}
		return instance;
	}

	@Override
	public void init() {
		printLog("初始艾创M7都设备");
		// Repeated init calls keep the same controller and listener; after destroy clears them,
		// init creates them again.
		if (requestPos == null) {
			requestPos = RequestPos.getControllerInstance(mContext);
			if (posInterface == null) {
				posInterface = new CallBackPos();
			}
			requestPos.setCallBack( posInterface);
		    Logger.getInstance(mContext.getClass()).setDebug(true);
		}
	}

	@Override
	public String getDeviceNames() {
		return deviceName;
	}

	@Override
	public void getSKN() {
		printLog("获取SKN");
		// The answer comes in onReceiveDeviceInfo. Failures to send the request are reported with
		// code 10.
		new Thread() {
			@Override
			public void run() {
				try {
					requestPos.requestDeviceInfo(10);
				} catch (Exception e) {
					callback(10, "获取设备信息异常");
				}
			}
		}.start();
	}



	@Override
	public void requestPosSignUp(int intPosType, int intKeyIndex,
			String strChipCode, String strEncData, int intTimeOut) {
		printLog("请求签到");
		new Thread() {
			@Override
			public void run() {
				try {
					// The outcome comes in onReceiveSignUp.
					requestPos.requestPosSignUp(strChipCode, strEncData, intTimeOut);
				} catch (Exception e) {
					callback(10, "打开设备异常");
				}
			}
		}.start();
	}

	@Override
	public void connectionDevice(Object object) {
		// The argument must be a BluetoothDevice, or the cast throws ClassCastException.
		BluetoothDevice bluetooth = (BluetoothDevice) object;
		tempBlueName = bluetooth.getName();
		// Only a device that reports a non-empty name is opened; otherwise the attempt is only
		// logged and no callback is made.
		if (tempBlueName != null && tempBlueName.length() > 0) {
			new Thread() {
				@Override
				public void run() {
					printLog("蓝牙设备连接--> " + requestPos);
					try {
						// Success or failure is reported later through onReceiveOpenDevice.
						requestPos.requestOpenDevice(1, bluetooth.getAddress(), 10);
					} catch (Exception e) {
						callback(10, "打开设备异常");
					}
				}
			}.start();
		} else {
			printLog("没有蓝牙设备，连接失败");
		}
	}

	/**
	 * 断开刷卡设备
	 */
	@Override
	public void stopConnectionDevice() {
		if (posInterface != null) {
			printLog("请求断开蓝牙设备连接");
			// Unlike the other requests, this close runs on the caller's thread.
			requestPos.requestCloseDevice();
		}
	}

	@Override
	public void cancelswiperCard() {
		if (requestPos != null) {
			printLog("取消刷卡");
			new Thread() {
				@Override
				public void run() {
					try {
						// Stops the card check that swiperCard started.
						requestPos.emvStop();
					} catch (Exception e) {
						callback(10, "打开设备异常");
					}
				}
			}.start();
		}
	}

	@Override
	public void destroy() {
		// Keeps the controller reference before the fields are cleared below, so the background
		// thread still has something to close.
		final RequestPos pos = requestPos;
		new Thread() {
			@Override
			public void run() {
				try {
					pos.requestCloseDevice();
				} catch (Exception e) {
					callback(10, "打开设备异常");
				}
			}
		}.start();
		posInterface = null;
		requestPos = null;
		// With instance cleared, the next getInstance builds a new manager even for the same
		// device name.
		instance = null;
		printLog("销毁刷卡对象");
	}

	@Override
	public void swiperCard(HashMap<String, String> data) {
		// The md5 value is stored before the connection check, so it is kept even when no device
		// is connected.
		strMd5=data.get("md5");
		if (deviceConnected) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		String formatTime = sdf.format(new Date());
		printLog("启动刷卡");
		new Thread() {
			@Override
			public void run() {
				try {
					// The "money" entry is converted by MoneyTools.changeY2F before it is passed.
					// Card data comes back in onReceiveCardInfo, and failures come back in
					// onReceiveError.
					requestPos.checkCard(1, "123".getBytes(), MoneyTools.changeY2F(data.get("money")), "30", (byte) 0);
				} catch (Exception e) {
					callback(10, "打开设备异常");
				}
			}
		}.start();
		} else {
			// With no connected device, code 15 is sent with the no_device string resource.
			callback(15, mContext.getString(R.string.no_device));
		}
	}

	@Override
	public void showQRCode(String type, String content) {
	}

	/**
	 * The MAC data string is MD5-hashed, and both the random value and the hash are hex-decoded to
	 * bytes. bytArrRandom must be a hex string. The result arrives in onReceiveMacDataEnc.
	 */
	public void requestMacDataEnc(String bytArrRandom,String bytArrMacData,final int intTimeOut ) {	
		printLog("md之前数据："+bytArrMacData);
		String MD5=Md5.encode(bytArrMacData);
		printLog("md之后数据："+MD5);
		final byte[] bRandom=HexAscByteUtil.hexStr2ByteArr(bytArrRandom);
		final byte[] bMacData=HexAscByteUtil.hexStr2ByteArr(MD5);
		new Thread() {
			@Override
			public void run() {
				try {
					requestPos.requestMacDataEnc(bRandom,bMacData, intTimeOut);
				} catch (Exception e) {
					callback(10, "打开设备异常");
				}
			}
		}.start();
	}	
	/**
	 * Receives the controller's replies and passes them on through the outer manager's callback
	 * and state.
	 */
	class CallBackPos implements ICallBackPosInteface {


		// 是否打开设备
		@Override
		public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
			// Code 13 reports a successful open and code 10 a failed one.
			if (blnIsOpenSuc) {
				printLog("打开设备成功");
				callback(13,"打开设备成功");				
				printLog("SwipeConfig.open_device_ok, 打开设备成功");

			} else {
				printLog("打开设备失败");
				callback(10,"打开设备失败");
			}
		}

		// 是否刷卡成功
		@Override
		public void onReceiveCardInfo(String strFormatID, String strChipCode,String strTerminalNum,
									  String strEncTracks1,String strEncTracks2,String strEncTracks3,
									  String strEncPin,String strRandomNum, String strPAN,String strValidDate, 
									  String strCardHolderName,String strCardSequence,String resultBytes) {

			// Track data, PIN, card number, expiry and holder name are masked as *** in the log
			// line.
			StringBuffer sb = new StringBuffer();
			sb.append("strFormatID:" + strFormatID + "\n")
					.append("安全芯片号：" + strChipCode + "\n").append("终端号："+strTerminalNum+"\n") .append("加密的一磁道数据："+"***"+"\n")
					.append("加密的二磁道数据："+"***"+"\n") 
					.append("加密的三磁道数据:" +"***"+"\n")
					.append("加密的pin："+"***"+"\n").append("生成的随机数:"+strRandomNum+"\n")
					.append("卡号：" + "***" + "\n").append("卡片有效期:"+ "***" + "\n")
					.append("持卡人姓名:" +  "***" + "\n").append("刷卡类型:" + strFormatID);
			printLog("onReceiveCardInfo=" + sb.toString());
			// A fresh map stops entries from a previous read from carrying over.
			cardInfo=new HashMap<>();
			Calendar cd = Calendar.getInstance();
			SimpleDateFormat sdfy = new SimpleDateFormat("yyMMddHHmmss");
			// The trade time is when the card data arrives, formatted as 12 digits (yyMMddHHmmss).
			tradeTime = sdfy.format(cd.getTime());
			cardInfo.put("cardNo", strPAN);
			cardInfo.put("divNo",strChipCode);
			cardInfo.put("trackMsgOne",strEncTracks1);
			cardInfo.put("trackMsgTwo",strEncTracks2);
			cardInfo.put("trackMsgThree", strEncTracks3);
			// trackMsg repeats the second track's encrypted data.
			cardInfo.put("trackMsg", strEncTracks2);
			cardInfo.put("cardPwd",strEncPin);
			cardInfo.put("Div_random", strRandomNum);
			cardInfo.put("transTime",tradeTime);
			cardInfo.put("expiryDate",strValidDate);
			// A two-character sequence is padded to three, so "01" becomes "001"; other lengths
			// pass through unchanged. The value must not be null.
			if(strCardSequence.length()==2)  strCardSequence="0"+strCardSequence;
			cardInfo.put("seq",strCardSequence);
			cardInfo.put("icMsg",resultBytes);
			// Format "01" maps to track, "02" to ic and "03" to quickPass; any other value leaves
			// readCardType and isICcard unset.
			if(("01").equals(strFormatID)){//磁条卡
				cardInfo.put("readCardType", "track");
				cardInfo.put("isICcard", "No");
			}else if(("02").equals(strFormatID)){//Ic卡
				cardInfo.put("readCardType", "ic");
				cardInfo.put("isICcard", "Yes");
			}else if(("03").equals(strFormatID)){//非接
				cardInfo.put("readCardType", "quickPass");
				cardInfo.put("isICcard", "Yes");
			}
			cardInfo.put("diviDevice",deviceName);

			// Fourteen timestamp digits followed by the output of StringChange.get4Random.
			String mbsSeqNo =  TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();

			String macSource = strChipCode + strEncTracks1 + strEncTracks2 + strEncTracks3 + strEncPin
					+ strMd5 + tradeTime+mbsSeqNo;
			printLog("DEV_A 获取磁道信息 onReceiveCardInfo");
			printLog("devb 设备随机数：" + strRandomNum);

			// The map is sent with code 8 at once, before any MAC reply.
			cardInfo.put("newTransMacFlag", "yes");
			callback(8,cardInfo);
			printLog("刷卡成功");

		}

		// 是否刷卡失败
		@Override
		public void onReceiveError(String strStatusCode, int intTradeType,
								   String strMsgInfo) {
			// The device's message is sent with code 10 before the details are logged.
			callback(10, strMsgInfo);
			StringBuffer sb = new StringBuffer();
			sb.append("状态码:" + strStatusCode + "\n");
			sb.append("交易类型:" + intTradeType + "\n");
			sb.append("交易信息：" + strMsgInfo);
			printLog("刷卡错误:" + sb.toString()+"--strMsgInfo-->"+strMsgInfo);	
		}

		// 是否打印流水成功
		@Override
		public void onReceivePrintOver(boolean blnIsPrintOver) {

		}

		// 是否签到成功
		@Override
		public void onReceiveSignUp(boolean blnIsSignUpSuc) {
			// Success sends code 104. Failure first disconnects a connected device and then sends
			// code 16.
			if (blnIsSignUpSuc) {
				printLog("签到成功");
				isSign=false;
				callback(104,null);
			} else {
				printLog("签到失败");
				if (isDeviceConnected()) {
					stopConnectionDevice();
				}
				callback(16,null);
			}
		}

		@Override
		public void onReceiveMacDataEnc(String strEncMacData,String strRandomNum) {
			// Depends on cardInfo made by an earlier onReceiveCardInfo; the same map is sent again
			// with code 8, now holding transMac.
			cardInfo.put("transMac",strEncMacData);
			cardInfo.put("newTransMacFlag", "yes");
			callback(8,cardInfo);
			printLog("刷卡成功");
		}


		@Override
		public void onReceiveUpdateParam(boolean blnIsUpdateOK) {
			printLog("onReceiveUpdateParam-->"+(blnIsUpdateOK ? "更新成功" : "更新失败"));
		}


		// 设备信息
		@Override
		public void onReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
			printLog("安全芯片卡号:" + strChipCode + " 终端号:"+ strTerminalNum);
			tempKsn = strChipCode;
			// A null or empty chip code is treated as an error (code 10); otherwise the chip code
			// is sent with code 6.
			if (TextUtils.isEmpty(tempKsn)) {
				callback(10, "返回设备信息错误");
			}else {
				callback(6,strChipCode);
			}
		}

		
		/**
		 * These notifications are accepted but produce no callback.
		 */
		@Override
		public void onReceiveEMVStartResult(String strResult1, String strResult2,
											String strResult3, String strResult4, String strResult5,
											String strResult6, String strResult7, String strResult8) {

		}

		@Override
		public void onReceiveEMVOnlineDataProcessResult(String strResult1,
														String strResult2) {

		}

		@Override
		public void onResetCard(boolean binIsCard) {

		}

		@Override
		public void onSendAPDU(String strApdu) {

		}

		@Override
		public void  onReceiveCardCode(String strCardCode){
			StringBuffer sb = new StringBuffer();
			sb.append("卡号：" + strCardCode);
			printLog("卡号：" + strCardCode);
		}



		/**
		 * 接收到设备信息回调
		 * @param deviceTwentyOneEntity
		 */
		@Override
		public void onReceiveTwentyOneInfo(
				DeviceTwentyOneEntity deviceTwentyOneEntity) {

			// A null entity is ignored, and exceptions from its getters are caught and printed.
			if(null != deviceTwentyOneEntity){
				try {
					printLog("TwentyOneInfo-->设备信息："
							+ "\n设备序列号：" + deviceTwentyOneEntity.getDeviceSerialNum() 
							+ "\n设备类型:" + deviceTwentyOneEntity.getDeviceType()
							+ "\n设备模型：" + deviceTwentyOneEntity.getDeviceModel()
							+ "\n加密密文：" + deviceTwentyOneEntity.getDeviceEncryptNum()
							);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The close result is ignored.
		 */
		@Override
		public void onReceiveCloseDevice(boolean binIsCloseDevice) {}

		
	}
}
