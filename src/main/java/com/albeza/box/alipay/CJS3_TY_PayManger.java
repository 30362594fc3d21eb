/*
 * Drives one card-reader device through the vendor POS library: a per-device-name singleton owns a
 * RequestPos handle whose results come back asynchronously through the inner CallBackPos listener.
 * Requests such as opening a Bluetooth device, reading device info, starting a card read or
 * encrypting MAC data are sent mostly on new background threads. Results and errors are passed on
 * through the inherited callback(code, payload) with numeric codes. A card read fills the shared
 * cardInfo map and tradeTime, which a later MAC-encryption result reuses. Amounts are converted
 * from yuan to fen before a card read.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.whty.yifubao.api.ICallBackPosInteface;
import com.whty.yifubao.api.IRequestPosInteface;
import com.whty.yifubao.api.impl.RequestPos;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CJS3_TY_PayManger extends PayManger {
	
	/**
	 * Name used for the current singleton; starts empty, so the first getInstance call always
	 * builds an instance.
	 */
	static String tempRecordDeviceName = "";
	private static volatile CJS3_TY_PayManger instance = null;
	private String deviceName;
	// 打开设备超时时间
	private int intTimeOut = 3000;
	
	private IRequestPosInteface posInstance;
	private ICallBackPosInteface callBackPos;
	
	String strMd5, tradeTime;
	Map<String, String> cardInfo;
	
	private CJS3_TY_PayManger() {
		super();
		mContext = CustomApplcation.getInstance();
		init();
	}
	
	private CJS3_TY_PayManger(String deviceName) {
		super();
		this.deviceName = deviceName;
		mContext = CustomApplcation.getInstance();
		init();
	}
	
	public static CJS3_TY_PayManger getInstance(String tempDeviceName) {
		// A new instance replaces the old one when none exists or the requested name differs from
		// the recorded one; the same name returns the cached object. A null tempDeviceName throws
		// NullPointerException here.
		if (instance == null || !tempDeviceName.equals(tempRecordDeviceName)) {
			synchronized (CJS3_TY_PayManger.class) {
				tempRecordDeviceName = tempDeviceName;
				instance = new CJS3_TY_PayManger(tempDeviceName);
			}
		}
		return instance;
	}

	@Override
	public String getDeviceNames() {
		return deviceName;
	}

	@Override
	public void init() {
		// Creates the POS handle and its listener only once per object, so repeated init calls
		// keep the same handle.
		if (posInstance == null) {
			posInstance = new RequestPos(mContext);
			callBackPos = new CallBackPos();
			posInstance.setCallBack(callBackPos);
			printLog("初始天翼设备对象");
		}
	}
	
	@Override
	public void getSKN(){
		new Thread(){
			public void run() {
				printLog("获取SKN");
				try {
					// Runs off the caller's thread; the reply arrives in onReceiveDeviceInfo,
					// which stores the chip code as ksn and reports code 6. Any thrown exception
					// is reported as code 10.
					posInstance.requestDeviceInfo(1, 3000);
				} catch (Exception e) {
					callback(10, "获取设备信息异常");
				}
			};
		}.start();
	}

	@Override
	public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
		printLog("请求签到");
		// Runs on the caller's thread; the outcome arrives in onReceiveSignUp as code 104 on
		// success or 16 on failure.
		posInstance.requestPosSignUp(intPosType, intKeyIndex, strChipCode, strEncData, intTimeOut);
	}
	public void requestMacDataEnc(String bytArrRandom, String bytArrMacData, int intTimeOut) {
		printLog("md之前数据：" + bytArrMacData);
		// The MAC input is hashed first and the digest string is read as hex, so the device
		// receives the digest bytes, not the raw data.
		String MD5 = Md5.encode(bytArrMacData);
		printLog("md之后数据：" + MD5);
		byte[] bRandom = HexAscByteUtil.hexStr2ByteArr(bytArrRandom);
		byte[] bMacData = HexAscByteUtil.hexStr2ByteArr(MD5);
		posInstance.requestMacDataEnc(bRandom, bMacData, intTimeOut);
	}

	@Override
	public void connectionDevice(Object t) {
		final BluetoothDevice bluetooth = (BluetoothDevice) t;
		// 记录当前正要链接的蓝牙设备名称
		tempBlueName = bluetooth.getName();
		// With no device name, this only logs; no open is attempted and no callback is sent.
		if (TextUtils.isEmpty(tempBlueName)) {
			printLog("没有蓝牙设备，连接失败");
		} else {
			new Thread(){
				@Override
				public void run() {
					printLog("蓝牙设备连接");
					try {
						// The connection uses the device address with intTimeOut; success or
						// failure is reported later by onReceiveOpenDevice as code 13 or 10.
						posInstance.requestOpenDevice(1, bluetooth.getAddress(), intTimeOut);
					} catch (Exception e) {
						callback(10, "打开设备异常");
					}
				}
			}.start();
		}
	}

	@Override
	public void stopConnectionDevice() {
		 new Thread() {
			 public void run() {
				 if (posInstance != null) {
					 printLog("请求断开蓝牙设备连接");
					 posInstance.requestCloseDevice();
				 }
			};	
		}.start();
	}
	
	@Override
	public void cancelswiperCard() {
		new Thread(){
			@Override
			public void run() {
				if (posInstance != null) {
					printLog("取消刷卡");
					posInstance.cancel();
				}
			}
		}.start();
	}

	@Override
	public void destroy() {
		// Clearing the static instance makes the next getInstance call build a fresh object with a
		// new POS handle.
		callBackPos = null;
		posInstance = null;
		instance = null;
		printLog("销毁刷卡对象");
	}
	
	@Override
	public void swiperCard(final HashMap<String, String> data) {
		// The md5 value is saved before the connection check, so it is replaced even when the read
		// is refused.
		strMd5 = data.get("md5");
		if (deviceConnected) {
			new Thread() {
				@Override
				public void run() {
					SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			 		String terminalTime = format.format(new Date());
					printLog("启动刷卡");
					try {
						// The amount conversion runs inside the try, so a malformed or missing
						// amount is reported as code 10 rather than escaping the thread.
						posInstance.checkCard(1, new byte[]{0x01, 0x02, 0x03}, CJS3_TY_PayManger.changeY2F(data.get("money")), terminalTime, (byte) 0, true);
					} catch (Exception e) {
						callback(10, "刷卡异常");
					}
				}
			}.start();
		} else {
			// Reported on the caller's thread when no device is connected, with the localized
			// no-device text.
			callback(15, mContext.getString(R.string.no_device));
		}
	}
	
	/**
	 * Receives the library's asynchronous results and turns them into callback codes; several
	 * methods here only log or do nothing.
	 */
	class CallBackPos implements ICallBackPosInteface{

		@Override
		public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
			if (blnIsOpenSuc) {
				printLog("打开设备成功");
				callback(13, "打开设备成功");
			} else {
				printLog("打开设备失败");
				callback(10, "打开设备失败");
			}
		}

		@Override
		public void onReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
			printLog("安全芯片卡号:" + strChipCode + " 终端号:" + strTerminalNum);
			if (TextUtils.isEmpty(strChipCode)) {
				callback(10, "返回设备信息错误");
			} else {
				ksn = strChipCode;
				callback(6, strChipCode);
			}
		}

		@Override
		public void onReceiveCloseDevice(boolean blnIsCloseOk) {
			
		}
		
		@Override
		public void onReceiveSignUp(boolean blnIsSignUpSuc) {
			if (blnIsSignUpSuc) {
				printLog("签到成功");
				callback(104, null);
			} else {
				printLog("签到失败");
				callback(16, null);
			}
		}
		@Override
		public void onReceiveCardInfo(String strFormatID, String strChipCode,
				String strTerminalNum, String strEncTracks1, String strEncTracks2, 
				String strEncTracks3, String strEncPin, String strRandomNum,
				String strPAN, String strValidDate, String strCardHolderName, String strCardType) {
			StringBuffer sb = new StringBuffer();
			sb.append("strFormatID:\n" + strFormatID + "\n");
			sb.append("安全芯片号：\n" + strChipCode + "\n");
			sb.append("终端号：\n" + strTerminalNum + "\n");
			sb.append("加密的一磁道数据：\n" + strEncTracks1 + "\n");
			sb.append("加密的二磁道数据：\n" + strEncTracks2 + "\n");
			sb.append("加密的三磁道数据:\n" + strEncTracks3 + "\n");
			sb.append("加密的pin：\n" + strEncPin + "\n");
			sb.append("生成的随机数:\n" + strRandomNum + "\n");
			sb.append("卡号：\n" + strPAN + "\n");
			sb.append("卡片有效期:\n" + strValidDate + "\n");
			sb.append("持卡人姓名:\n" + strCardHolderName);
			printLog("onReceiveCardInfo=" + "strFormatID:" + strFormatID + " 安全芯片号：" + strChipCode + " 终端号：" + strTerminalNum);
			
			// Each card result builds a new map, so fields from an earlier read never carry over.
			cardInfo = new HashMap<>();
			tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
			cardInfo.put("cardNo", strPAN);
			cardInfo.put("divNo", strChipCode);
			cardInfo.put("trackMsgOne", strEncTracks1);
			cardInfo.put("trackMsgTwo", strEncTracks2);
			cardInfo.put("trackMsgThree", strEncTracks3);
			cardInfo.put("Div_random", strRandomNum);
			cardInfo.put("transTime", tradeTime);
			cardInfo.put("expiryDate", strValidDate);
			// 设置磁道or芯片
			cardInfo.put("isICcard", "No");
			// Card type codes other than 01, 02 and 03 leave readCardType out of the map.
			if ("01".equals(strCardType)) {
				cardInfo.put("readCardType", "track");
			} else if ("02".equals(strCardType)) {
				cardInfo.put("readCardType", "ic");
			} else if ("03".equals(strCardType)) {
				cardInfo.put("readCardType", "quickPass");
			}
			// 添加识别设备信息
			cardInfo.put("diviDevice", deviceName);
			String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
			String s = strChipCode + strEncTracks1 + strEncTracks2 + strEncTracks3 + strEncPin + strMd5 + tradeTime + mbsSeqNo;
			

			printLog("DAY_YU 获取磁道信息 onReceiveCardInfo");
			printLog("seimma 设备随机数：" + strRandomNum);
			cardInfo.put("newTransMacFlag", "yes");
			// The EMV flow is stopped before the card data is delivered as code 8.
			posInstance.emvStop();
			callback(8, cardInfo);
			printLog("刷卡成功");
		}

		@Override
		public void onReceiveEncPin(String encPin) {
		}
		// 带发卡行认证交易开启
		@Override
		public void onReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2, 
				String strEncPin, String strRandomNum, String strPAN, String strCardSequence, String resultBytes, String strCardType) {
			StringBuffer sb = new StringBuffer();
			sb.append("安全芯片号:\n"+strChipCode+"\n");
			sb.append("终端号：\n"+strTerminalNum+"\n");
			sb.append("等效二磁道加密数据:\n"+strEncTracks2+"\n");
			sb.append("加密的pin:\n"+strEncPin+"\n");
			sb.append("生成的随机数:\n"+strRandomNum+"\n");
			sb.append("卡号明文:\n"+strPAN+"\n");
			sb.append("卡片序列号:\n"+strCardSequence+"\n");
			sb.append("55域数据:\n"+resultBytes);
			printLog("onReceiveEMVStartResult=" + "安全芯片号:" + strChipCode + " 终端号：" + strTerminalNum);
			
			cardInfo = new HashMap<>();
			tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
			cardInfo.put("cardNo", strPAN);
			cardInfo.put("divNo", strChipCode);
			cardInfo.put("trackMsgTwo", strEncTracks2);
			cardInfo.put("Div_random", strRandomNum);
			String sequenceNo = strCardSequence;
			// A two-character sequence number is left-padded to three, for example 01 becomes 001;
			// other lengths pass through unchanged.
			if (sequenceNo.length() == 2) {
				sequenceNo = "0" + sequenceNo;
			}
			cardInfo.put("seq", sequenceNo);
			cardInfo.put("icMsg", resultBytes);
			cardInfo.put("isICcard", "Yes");
			if ("01".equals(strCardType)) {
				cardInfo.put("readCardType", "track");
			} else if ("02".equals(strCardType)) {
				cardInfo.put("readCardType", "ic");
			} else if ("03".equals(strCardType)) {
				cardInfo.put("readCardType", "quickPass");
			}
			// 添加识别设备信息
			cardInfo.put("diviDevice", deviceName);
			String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
			String s = strChipCode + strEncTracks2 + strEncPin + strMd5 + tradeTime + mbsSeqNo;

			printLog("DAY_YU 获取磁道信息 onReceiveCardInfo");
			printLog("seimma 设备随机数：" + strRandomNum);
			cardInfo.put("newTransMacFlag", "yes");

			posInstance.emvStop();
			
			callback(8, cardInfo);
			printLog("刷卡成功");
		}

		@Override
		public void onReceiveEMVOnlineDataProcessResult(
				String resultBytes, String strScriptResult) {
			StringBuffer sb = new StringBuffer();
			sb.append("预留接口，暂未实现");
		}
		
		@Override
		public void onReceiveCardCode(String strCardCode) {
			StringBuffer sb = new StringBuffer();
			sb.append("卡号：" + strCardCode);
			printLog("卡号：" + strCardCode);
		}

		@Override
		public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
			// Adds the encrypted MAC to the map from the latest card result and delivers it again
			// as code 8, so a card callback must already have set cardInfo.
			cardInfo.put("transMac", strEncMacData);
			cardInfo.put("newTransMacFlag", "yes");
			posInstance.emvStop();
			callback(8, cardInfo);
			printLog("刷卡成功");
		}
		
		@Override
		public void onReceiveError(String strStatusCode, int intTradeType,
				String strMsgInfo) {
			StringBuffer sb = new StringBuffer();
			sb.append("状态码:" + strStatusCode + "\n");
			sb.append("交易类型:" + intTradeType + "\n");
			sb.append("交易信息：" + strMsgInfo);
			// Only the message text is passed on, as code 10; the status code and trade type are
			// only logged.
			callback(10, strMsgInfo);
			printLog("刷卡错误:" + sb.toString());
			printLog("刷卡错误:" + strMsgInfo);
		}

		@Override
		public void onReceivePrintOver(boolean blnIsPrintOk) {
			printLog("blnIsPrintOk:" + blnIsPrintOk);
		}

		@Override
		public void onReceiveTwentyOneInfo(HashMap hashMap) {
		}
		
		
		// 更新AID/公钥参数
		@Override
		public void onReceiveUpdateParam(boolean blnIsUpdateOK) {
			printLog("更新AID/公钥参数");
			StringBuffer sb = new StringBuffer();
			if (blnIsUpdateOK) {
				sb.append("更新AID/公钥参数成功");
			} else {
				sb.append("更新AID/公钥参数失败");
			}
		}

		@Override
		public void onOpenCard(boolean openFlag) {
			
		}
		
		@Override
		public void onCloseCard(boolean closeFlag) {
			
		}
		
		@Override
		public void onResetCard(boolean resetFlag, String resetInfo) {
			
		}
		
		@Override
		public void onSendAPDU(String APDUOut) {
			
		}
		
		// 检测是否断开
		@Override
		public void deviceDisconn() {
		}
	}

	// RMB元转分
	public static String changeY2F(String amount) {
		// Removes dollar signs, yuan signs and commas first, so 1,234.5 becomes 1234.5.
		String currency = amount.replaceAll("\\$|\\￥|\\,", "");
		// 处理包含，或者$的金额
		int index = currency.indexOf(".");
		int length = currency.length();
		Long amLong = 0l;
		// Extra decimals are cut, not rounded: 12 gives 1200, 12.5 gives 1250, 12. gives 1200,
		// 12.345 gives 1234. Non-numeric text throws NumberFormatException and a null amount
		// throws NullPointerException.
		if (index == -1) {
			amLong = Long.valueOf(currency + "00");
		} else if (length - index >= 3) {
			amLong = Long.valueOf((currency.substring(0, index + 3)).replace(".", ""));
		} else if (length - index == 2) {
			amLong = Long.valueOf((currency.substring(0, index + 2)).replace(".", "") + 0);
		} else {
			amLong = Long.valueOf((currency.substring(0, index + 1)).replace(".", "") + "00");
		}
		return amLong.toString();
	}
	
	@Override
	public void showQRCode(String type,String data) {
	}
}
