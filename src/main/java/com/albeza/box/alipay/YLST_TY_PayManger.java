/*
 * Adapts a Bluetooth card-reader SDK (RequestPos behind IRequestPosInteface) to the PayManger
 * contract, as one lazily created shared instance. The request methods pass work to the SDK, most
 * of them on a new background thread, and report thrown exceptions as callback code 10. Results
 * come back asynchronously into the inner CallBackPos, which turns them into callback codes: 13
 * for an opened device, 6 for device info, 104 or 16 for sign-up, 8 for card data and 10 for
 * errors. A card read fills cardInfo and tradeTime, then asks the device for a MAC over an MD5 of
 * the card fields. Only the later MAC reply finishes cardInfo and delivers it, so the two
 * callbacks share that state.
 */
package com.albeza.box.alipay;

import android.annotation.SuppressLint;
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

/**
 * 天翼设备
 *
 *  */

public class YLST_TY_PayManger extends PayManger {

	/**
	 * volatile makes a fully built instance visible to threads that pass the unlocked null check
	 * in getInstance.
	 */
	private volatile static YLST_TY_PayManger instance=null;

	private IRequestPosInteface posInstance;//天翼设备对象

	private ICallBackPosInteface callBackPos;

	/**
	 * Replaced by each card-read callback and then finished by onReceiveMacDataEnc, which reads
	 * whichever map was stored last.
	 */
	Map<String, String> cardInfo;

	/**
	 * Timeout handed to the QR result query and to the MAC request made from the card callbacks.
	 */
	private int intTimeOut = 3000;
	String tradeTime;

	String strMd5;


	/**
	 * Running init here means posInstance and its callback already exist once getInstance returns.
	 */
	private YLST_TY_PayManger(){
		this.mContext = CustomApplcation.getInstance();
		init();
	}

	/**
	 * 获取天翼对象
	 * @return
	 */
	public static YLST_TY_PayManger getInstance() {
		// Double-checked locking: the outer check skips the lock once built, and the inner check
		// stops two threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (YLST_TY_PayManger.class) {
				if (instance == null) {
					instance = new YLST_TY_PayManger();

				}
			}
		}

		return instance;
	}





	@Override
	public void init() {
		// The guard keeps a repeated init from replacing the SDK object and its registered
		// callback.
		if(posInstance == null)
		{
			posInstance = new RequestPos(mContext);
			callBackPos = new CallBackPos();
			posInstance.setCallBack(callBackPos);
			printLog("初始天翼设备对象");
		}
	}

	/**
	 * 获取厂商设置定义的识别码
	 * @return
	 */
	@Override
	public String getDeviceNames() {
		return "TY";
	}

	@Override
	public void getSKN() {
		// The device answers through onReceiveDeviceInfo, not through this thread.
		new Thread() {
			@Override
			public void run() {
				printLog("获取SKN");
				try {
					posInstance.requestDeviceInfo(1, 3000);
				} catch (Exception e) {
					callback(10, "获取设备信息异常");
				}
				
			}
		}.start();
	}

	@Override
	public void connectionDevice(final Object device) {
		// A device that is not a BluetoothDevice throws ClassCastException here, on the caller's
		// thread.
		final BluetoothDevice bluetooth = (BluetoothDevice) device;
		tempBlueName = bluetooth.getName();

		// An empty or null name returns after logging only, so the caller gets no callback.
		if (TextUtils.isEmpty(tempBlueName)) {
			printLog("没有蓝牙设备，连接失败");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				printLog("蓝牙设备连接");
				try {
					// Success or failure arrives later in onReceiveOpenDevice.
					posInstance.requestOpenDevice(1, bluetooth.getAddress(), 3000);
				} catch (Exception e) {
					callback(10, "打开设备异常");
				}
			}
		}.start();
		
	}

	@Override
	public void stopConnectionDevice() {
		new Thread() {
			@Override
			public void run() {
				if(posInstance != null)
				{
					printLog("请求断开蓝牙设备连接");
					posInstance.requestCloseDevice();
				}

			}
		}.start();
	}

	@Override
	public void cancelswiperCard() {
		new Thread() {
			@Override
			public void run() {
				if(posInstance != null)
				{
					printLog("取消刷卡");
					posInstance.cancel();
				}
			}
		}.start();
		
	}

	@Override
	public void destroy() {
		// Clearing instance makes the next getInstance build a new manager with a fresh SDK
		// object, so later calls must go through getInstance again.
		callBackPos = null;
		posInstance = null;
		instance = null;
		printLog("销毁刷卡对象");
	}

	/**
	 * 扫码结果查询
	 */
	public void requestQRcodePayResult(String showContent) {
		posInstance.requestQRcodePayResult(showContent, intTimeOut);
		
	}

	@Override
	public void swiperCard(final HashMap<String,String> loadMap) {
		// deviceConnected comes from PayManger; when it is false, code 15 is reported at once and
		// no thread starts.
		if(deviceConnected){
			new Thread() {
				@SuppressLint("SimpleDateFormat") @Override
				public void run() {
					SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
					String terminal_time = sdf.format(new Date());
					printLog("启动刷卡");
					try {
						// The amount goes to the device in fen as a digit string; a missing or
						// malformed "money" value throws inside the try and becomes code 10.
						posInstance.checkCard(1,new byte[]{0x01,0x02,0x03},changeY2F(loadMap.get("money")),terminal_time, (byte)0, true);

					} catch (Exception e) {
						callback(10, "刷卡异常");
					}
				}
			}.start();
		}else{
			callback(15, mContext.getString(R.string.no_device));
		}
	}

	@Override
	public void showQRCode(String type, String content) {
		posInstance.showQRcode(type, content, 60);
	}

	/**
	 * Converts a yuan amount string to whole fen by moving the decimal point two places,
	 * truncating any further digits rather than rounding.
	 */
	private String changeY2F(String amount) {
        // Strips "$", "￥" and "," first, so "￥1,234.5" becomes "1234.5" and then "123450".
        String currency =  amount.replaceAll("\\$|\\￥|\\,","");  //处理包含, ￥或者$的金额
        int index = currency.indexOf(".");
        int length = currency.length();
        Long amLong = 0l;
        // No point, such as "12", appends "00" and gives "1200".
        if(index == -1){
            amLong = Long.valueOf(currency+"00");
        }else if(length - index >= 3){
            amLong = Long.valueOf((currency.substring(0, index+3)).replace(".",""));
        }else if(length - index == 2){
            amLong = Long.valueOf((currency.substring(0, index+2)).replace(".","") + 0);
        }else{
            amLong = Long.valueOf((currency.substring(0, index+1)).replace(".","") + "00");
        }
        return amLong.toString();
    }


    /**
	 * 对数据做MD5后上传，请求MAC的结果
	 * @param bytArrMacData，待MAC的数据
	 * */

	public void requestMacDataEnc(String bytArrRandom ,String bytArrMacData, int intTimeOut){
		// The device receives the MD5 digest as bytes, not the raw MAC source; the random string
		// must be hex. The encrypted result arrives in onReceiveMacDataEnc.
		String MD5 = Md5.encode(bytArrMacData);
		printLog("md之后数据："+MD5);
		byte[] bRandom = HexAscByteUtil.hexStr2ByteArr(bytArrRandom);
		byte[] bMacData = HexAscByteUtil.hexStr2ByteArr(MD5);
		posInstance.requestMacDataEnc(bRandom, bMacData, intTimeOut);
	}

	@Override
	public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
		printLog("请求签到");
		posInstance.requestPosSignUp(intPosType, intKeyIndex, strChipCode, strEncData, intTimeOut);
	}




	/**
	 * 回调事件处理
	 */
	class CallBackPos implements ICallBackPosInteface
	{

		@Override
		public void deviceDisconn() {
			
		}

		@Override
		public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
			// Code 13 reports a successful open and code 10 a failed one.
			if (blnIsOpenSuc) {
				printLog("打开设备成功");
				callback(13, "打开设备成功");
				printLog("SwipeConfig.open_device_ok, 打开设备成功");
			} else {
				printLog("打开设备失败");
				callback(10, "打开设备失败");
			}
			
		}

		@Override
		public void onReceiveCloseDevice(boolean isCloseOk) {
			
		}

		@Override
		public void onReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
			printLog("安全芯片卡号:" + strChipCode + " 终端号:" + strTerminalNum);
			// An empty chip code is reported as code 10; otherwise it is kept as ksn and passed on
			// with code 6.
			if(TextUtils.isEmpty(strChipCode)){
				callback(10, "返回设备信息错误");
			}else{
				ksn = strChipCode;
				callback(6,strChipCode);
			}
			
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
				String strTerminalNum, String strEncTracks1, String strEncTracks2, String strEncTracks3,
				String strEncPin, String strRandomNum, String strPAN,
				String strValidDate, String strCardHolderName, String strCardType) {
			StringBuffer sb = new StringBuffer();
			sb.append("strFormatID:\n" + strFormatID + "\n");
			sb.append("安全芯片号：\n" + strChipCode + "\n");
			sb.append("终端号：\n" + strTerminalNum + "\n");
			sb.append("生成的随机数:\n" + strRandomNum);

			printLog("onReceiveCardInfo=" + sb.toString());

     		// A new map for each read keeps fields from an earlier card out of this one.
     		cardInfo = new HashMap<>();

			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		    tradeTime = sdf.format(Calendar.getInstance().getTime());
			cardInfo.put("cardNo", strPAN);
		    cardInfo.put("divNo", strChipCode);
			cardInfo.put("trackMsgOne", strEncTracks1);
		    cardInfo.put("trackMsgTwo", strEncTracks2);
			cardInfo.put("trackMsgThree", strEncTracks3);
		    cardInfo.put("cardPwd", strEncPin);
			cardInfo.put("Div_random", strRandomNum);
		    cardInfo.put("transTime", tradeTime);
			cardInfo.put("expiryDate", strValidDate);
			cardInfo.put("isICcard","No");

			//读取银行卡手段：track(刷卡)
			if ("01".equals(strCardType)){

				cardInfo.put("readCardType", "track");
			}else if ("02".equals(strCardType)){

				cardInfo.put("readCardType", "ic");
			}else if ("03".equals(strCardType)){

				cardInfo.put("readCardType", "quickPass");
			}
			cardInfo.put("diviDevice", "TY");

			// A timestamp plus a four-character random part goes into the MAC input, so repeated
			// reads of the same card give different digests.
			String mbsSeqNo =  TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
			// The field order in this concatenation decides the digest, so it must stay in step
			// with whatever checks the MAC.
			String macSource = strChipCode+strEncTracks1+strEncTracks2+strEncTracks3+strEncPin+
					strMd5+tradeTime+mbsSeqNo;
			printLog("DEV_LOG 获取磁道信息 onReceiveCardInfo");
			printLog("devtrace 设备随机数："+strRandomNum);
			requestMacDataEnc(strRandomNum,macSource,intTimeOut);
		}

		@Override
		public void onReceiveCardCode(String strCardCode) {
			StringBuffer sb = new StringBuffer();
			sb.append("卡号：" + strCardCode);
			printLog("收到卡号");
		}

		@Override
		public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {

			// cardInfo is finished with the MAC and the EMV session is stopped before code 8 hands
			// the map to the caller.
			cardInfo.put("transMac", strEncMacData);
			cardInfo.put("newTransMacFlag", "yes");
			posInstance.emvStop();
			callback(8, cardInfo);
			printLog("刷卡成功");

		}

		@Override
		public void onReceivePrintOver(boolean blnIsPrintOk) {
			printLog("blnIsPrintOk:" + blnIsPrintOk);
		}

		@Override
		public void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo) {
			StringBuffer sb = new StringBuffer();
			sb.append("状态码:" + strStatusCode + "\n");
			sb.append("交易类型:" + intTradeType + "\n");
			sb.append("交易信息："+strMsgInfo);
			// Every device error reaches the caller as code 10 with only the message text; the
			// status code and trade type are only logged.
			callback(10, strMsgInfo);
			printLog("刷卡错误:"+sb.toString());
			printLog("刷卡错误:"+strMsgInfo);
		}

		@Override
		public void onReceiveUpdateParam(boolean blnIsUpdateOK) {
			printLog("更新AID/公钥参数");
			StringBuffer sb = new StringBuffer();
			if(blnIsUpdateOK)
				sb.append("更新AID/公钥参数成功");
			else
				sb.append("更新AID/公钥参数失败");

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

		@Override
		public void onReceiveEncPin(String encPin) {
			
		}

		@Override
		public void onReceiveEMVStartResult(String strChipCode,String strTerminalNum, String strEncTracks2,String strEncPin, String strRandomNum,String strPAN,String strCardSequence,String resultBytes,String strCardType) {

			StringBuffer sb = new StringBuffer();
			sb.append("安全芯片号:\n" + strChipCode + "\n");
			sb.append("终端号：\n" + strTerminalNum + "\n");
			sb.append("生成的随机数:\n" + strRandomNum + "\n");
			sb.append("卡片序列号:\n" + strCardSequence);

			printLog("onReceiveEMVStartResult=" + sb.toString());
			cardInfo = new HashMap<>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			tradeTime = sdf.format(Calendar.getInstance().getTime());
			cardInfo.put("cardNo", strPAN);
			cardInfo.put("divNo", strChipCode);
			cardInfo.put("trackMsgTwo", strEncTracks2);
			cardInfo.put("cardPwd", strEncPin);
			cardInfo.put("Div_random", strRandomNum);
			// A two-character card sequence gets a leading zero, so "01" becomes "001"; other
			// lengths pass through unchanged.
			if (strCardSequence.length()==2){

				strCardSequence = "0"+strCardSequence;
			}
			cardInfo.put("seq", strCardSequence);
			cardInfo.put("icMsg", resultBytes);
			cardInfo.put("isICcard","Yes");
			//读取银行卡手段：track(刷卡)
			if ("01".equals(strCardType)){

				cardInfo.put("readCardType", "track");
			}else if ("02".equals(strCardType)){

				cardInfo.put("readCardType", "ic");
			}else if ("03".equals(strCardType)){

				cardInfo.put("readCardType", "quickPass");
			}
			cardInfo.put("diviDevice", "TY");
			String mbsSeqNo =  TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
			// Unlike the swipe path, this MAC input has no track 1 or track 3 data, because the
			// chip result does not supply them.
			String macSource = strChipCode+strEncTracks2+strEncPin+
					strMd5+tradeTime+mbsSeqNo;
			printLog("DEV_LOG 获取磁道信息 onReceiveCardInfo");
			printLog("devtrace 设备随机数："+strRandomNum);
			requestMacDataEnc(strRandomNum,macSource,intTimeOut);
		}

		@Override
		public void onReceiveEMVOnlineDataProcessResult(String strFiled55Result, String strScriptResult) {
			StringBuffer sb = new StringBuffer();
			sb.append("预留接口，暂未实现");
		}

		@Override
		public void onReceiveTwentyOneInfo(HashMap hashMap) {

			// These fields are only logged and nothing is passed to the caller.
			if(hashMap != null){

				try {
					Object strKSN = hashMap.get("ksn");//硬件序列号
					Object factor = hashMap.get("factor");//加密随机因子明文
					Object cipher = hashMap.get("cipher");//8字节密文数据
					Object strfeild117 = hashMap.get("feild117");//117域的数据
					Object strfeild59 = hashMap.get("feild59");//59域的数据

					printLog("getDeviceKSNInfo-->设备信息："
							+ "\n硬件序列号："+strKSN
							+"\n加密随机因子明文:"+factor
							+"\n8字节密文数据："+cipher
							+"\n117域的数据："+ strfeild117
							+"\n59域的数据："+ strfeild59
					);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}
}
