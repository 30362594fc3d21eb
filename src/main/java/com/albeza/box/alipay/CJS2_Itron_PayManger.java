/*
 * Drives a CSwiper card reader for PayManger and turns its events into callback(code, payload)
 * calls: code 10 for errors, 9 for prompts, 104 for the KSN and 8 for the card-data map. getSKN
 * and swiperCard call init first, then do the blocking reader work on a new thread. swiperCard
 * starts an EMV read using the current time and the "money" amount, and the inner listener
 * receives the results. cSwiperController is shared by those threads and the listener.
 * stopConnectionDevice, destroy and a failed swipe start all clear it, so the next init builds a
 * fresh reader.
 */
package com.albeza.box.alipay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationNum;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CJS2_Itron_PayManger extends PayManger{
	public CSwiper cSwiperController;
	private CSwiperListener cSwiperListener;
	/**
	 * volatile is needed for double-checked locking, so that another thread never sees a partly
	 * constructed instance.
	 */
	private static volatile CJS2_Itron_PayManger instance = null;
	
	/**
	 * The lock is taken only while instance is null. After destroy clears it, the next call builds
	 * a new manager.
	 */
	public static CJS2_Itron_PayManger getInstance(){
		if (instance == null) {
			synchronized (CJS2_Itron_PayManger.class) {
				if (instance == null) {
					instance = new CJS2_Itron_PayManger();
				}
			}
		}
		return instance;
	}
	

	/**
	 * Uses the application object as the context, so the reader is not bound to one screen. The
	 * constructor is public, so callers can create instances besides the shared one.
	 */
	public CJS2_Itron_PayManger(){
		mContext = CustomApplcation.getInstance();
		init();
	}
	
	@Override
	public void init() {
		// Does nothing while a reader exists. Calling it before each operation is therefore cheap,
		// and it rebuilds the reader after the field was cleared.
		if(cSwiperController==null){
			cSwiperListener = new CSwiperListener();
			cSwiperController = CSwiper.GetInstance(mContext,cSwiperListener);
			printLog("初始itron设备对象");
		}
	}
	@Override
	public String getDeviceNames() {
		return "spos2";
	}

	/**
	 * 获取序列号
	 */
	@Override
	public void getSKN() {
		init();
		// getKSN blocks, so it runs off the caller's thread. An IllegalStateException is reported
		// as code 10, the same code as an empty KSN.
		new Thread(){
			public void run() {
				try {
					ksn = cSwiperController.getKSN();
					if(TextUtils.isEmpty(ksn)){
						callback(10, "返回设备信息错误");
					}else{
						callback(104, ksn);
						// The connected flag and the "com.cn.albeza.device.blue" broadcast are
						// sent only after a non-empty KSN was read.
						setDeviceConnected(true);
						mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", true));
					}
				} catch (IllegalStateException e) {
					callback(10, "获取设备信息错误");
				}
			};
		}.start();
	}
	/**
	 * 请求签到
	 */
	@Override
	public void requestPosSignUp(int intPosType, int intKeyIndex,
			String strChipCode, String strEncData, int intTimeOut) {
		printLog("请求签到");
	}
	@Override
	public void connectionDevice(Object t) {
	}
	/**停止链接设备*/
	@Override
	public void stopConnectionDevice() {
		if(cSwiperController!=null){
			try {
				cSwiperController.deleteCSwiper();
				// Cleared so init can create a new reader. If deleteCSwiper throws, the old
				// reference stays in place.
				cSwiperController = null;
			} catch (IllegalStateException e) {
			}
		}
	}
	/**取消刷卡*/
	@Override
	public void cancelswiperCard() {
		printLog("取消刷卡");
		if (cSwiperController != null) {
			printLog("取消刷卡");
			// The cancel command runs on its own thread, like the other reader calls.
			new Thread() {
				public void run() {
					cSwiperController.Cancellastcmd();
				}
			}.start();
		}
	}
	@Override
	public void destroy() {
		// Only drops the references and the singleton; deleteCSwiper is not called here, unlike in
		// stopConnectionDevice.
		cSwiperListener = null;
		cSwiperController = null;
		instance = null;
		printLog("销毁刷卡对象");
	}

	@Override
	public void showQRCode(String type, String content) {
		
	}
	@Override
	public void swiperCard(HashMap<String, String> data) {
		init();
		new Thread() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				try {
					Logger logger = Logger.getInstance(mContext.getClass());
					logger.setDebug(false);
					TransactionInfo info = new TransactionInfo();

					Date date = new Date();

					TransactionDateTime dateTime = new TransactionDateTime();
					// The date and the time are both formatted from the same Date, so the two
					// fields describe the same moment.
					SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
					dateTime.setDateTime(sdf.format(date));

					TransationTime time = new TransationTime();
					SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");
					time.setTime(sdf2.format(date));

					TransationCurrencyCode currencyCode = new TransationCurrencyCode();
					// The currency code, transaction number and transaction type are fixed values
					// sent with every swipe.
					currencyCode.setCode("0156");

					TransationNum num = new TransationNum();
					num.setNum("00000001");

					TransationType type = new TransationType();
					type.setType("00");

					info.setDateTime(dateTime);
					info.setCurrencyCode(currencyCode);
					info.setNum(num);
					info.setTime(time);
					info.setType(type);

					// first two bytes of the EMV swiper mode flags, given as bit strings
					String CachckValue = "00100000";
					String CachckValue2 = "00000010";
					// Util.binaryStr2Byte turns each eight-character bit string into its byte
					// value.
					int cachkValueLong0 = Util.binaryStr2Byte(CachckValue);
					int cachkValueLong1 = Util.binaryStr2Byte(CachckValue2);

					// The last two mode-flag bytes are always zero. The amount goes to the reader in
					// fen.
					cSwiperController.statEmvSwiper((byte) 0,
							new byte[] { (byte) cachkValueLong0, (byte) cachkValueLong1, (byte) 0, (byte) 0 }, null, MoneyTools.changeY2F(data.get("money")), null, 50, info);

				} catch (IllegalStateException e) {
					// A failed start releases the reader and clears cSwiperController so init
					// builds a new one.
					cSwiperController.deleteCSwiper();
					cSwiperController = null;
				}

			}
		}.start();
	}
	
	class CSwiperListener implements CSwiperStateChangedListener {

		@Override
		public void onCardSwipeDetected() {
			}
		@Override
		public void onDecodeError(DecodeResult paramDecodeResult) {
			// Any decode result other than DECODE_SWIPE_FAIL stops the reader. A swipe failure
			// leaves the reader running and reports nothing, so the user can swipe again. Results
			// not checked below stop the reader without a callback.
			if(paramDecodeResult!=DecodeResult.DECODE_SWIPE_FAIL){
				cSwiperController.stopCSwiper();
			}
			if(paramDecodeResult==DecodeResult.DECODE_SWIPE_FAIL){
			}
			if(paramDecodeResult==DecodeResult.DECODE_CRC_ERROR){
				callback(10, "校验错误");
			}
			if(paramDecodeResult==DecodeResult.DECODE_UNKNOWN_ERROR){
				callback(10, "异常错误");
			}
			if(paramDecodeResult==DecodeResult.DECODE_COMM_ERROR){
				callback(10, "通讯错误");
			}
		}

		@Override
		public void onInterrupted() {
            callback(10, "用户中断操作");
		}

		@Override
		public void onNoDeviceDetected() {
			callback(10, "未检测到刷卡设备");
		}

		@Override
		public void onTimeout() {
			callback(10, "操作超时");
		}

		@Override
		public void onDecodingStart() {
		}

	@Override
	public void onWaitingForCardSwipe() {
		// Code 9 carries user-facing status prompts rather than failures.
		callback(9, "请刷卡或者插卡..");
	}

	@Override
	public void onWaitingForDevice() {
		callback(9, "查找设备中..");
	}

	@Override
	public void onDevicePlugged() {
	}

	@Override
	public void onDeviceUnplugged() {
	}

	@Override
	public void onError(int errcode, String paramString) {
		// Only the message reaches the callback, appended to "error" with no separator. errcode is
		// dropped.
		callback(10, "error" + paramString);
	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length, int track3Length,
			String randomNumber, String maskedPAN, String pan,
			String expiryDate, String cardHolderName, String mac,
			int cardType, byte[] cardSeriNo, byte[] ic55Data,
			byte[] svnData) {

		// The log text and the cardInfo map are built from the same decoded values. The map is the
		// payload the callback receives.
		HashMap<String, String> cardInfo = new HashMap<String, String>();
		StringBuffer strb = new StringBuffer();

		strb.append("formatID:" + formatID + "\n");
		strb.append("ksn:" + ksn + "\n");
		strb.append("track1Length :" + track1Length + "\n");
		strb.append("track2Length:" + track2Length + "\n");
		strb.append("track3Length:" + track3Length + "\n");
		strb.append("encTracks:" + encTracks + "\n");
		strb.append("randomNumber: " + randomNumber + "\n");
		strb.append("maskedPAN :" + maskedPAN + "\n");
		strb.append("expiryDate:" + expiryDate + "\n");
		strb.append("cardHolderName : " + cardHolderName + "\n");
		strb.append("transTime : " + getTradeTime() + "\n");

		String cardSeriNoStr = "";
		String ic55DataStr = "";
		// A null array leaves its string empty. An empty serial number then selects the
		// magnetic-stripe branch below.
		if (cardSeriNo != null) {
			cardSeriNoStr = Util.BinToHex(cardSeriNo, 0, cardSeriNo.length);
		}
		if(ic55Data!=null){
			ic55DataStr = Util.BinToHex(ic55Data, 0, ic55Data.length);
		}

		strb.append("mac: " + mac + "\n");
		strb.append("cardType: " + cardType + "\n");
		strb.append("cardSeriNo: " + cardSeriNoStr + "\n");
		strb.append("ic55Data: " + ic55DataStr);

		printLog(strb.toString());
		cardInfo.put("divNo", ksn);
		cardInfo.put("track1Length", track1Length + "");
		cardInfo.put("track2Length", track2Length + "");
		cardInfo.put("track3Length", track3Length + "");
		cardInfo.put("trackMsg", encTracks);
		cardInfo.put("cardNo", maskedPAN);
		cardInfo.put("expiryDate", expiryDate);
        cardInfo.put("transTime",getTradeTime());
        cardInfo.put("Div_random", randomNumber);
        cardInfo.put("newTransMacFlag","yes");
        cardInfo.put("diviDevice", "spos2");
		// A non-empty card serial number is what marks the read as an IC card. Otherwise the card
		// is treated as track data, and no seq or icMsg entries are added.
		if(!TextUtils.isEmpty(cardSeriNoStr)){
            // A two-character hex serial is left-padded to three, for example "01" becomes "001".
            // Other lengths pass through unchanged.
            if(cardSeriNoStr.length() == 2){
                cardSeriNoStr = "0" + cardSeriNoStr;
            }
			cardInfo.put("seq", cardSeriNoStr);
			cardInfo.put("icMsg", ic55DataStr);
			cardInfo.put("isICcard", "Yes");	
			cardInfo.put("readCardType", "ic");
		}else{
			cardInfo.put("isICcard", "No");
			cardInfo.put("readCardType", "track");
		}

        // Code 8 delivers the finished card-data map.
        callback(8, cardInfo);
	}
	@Override
	public void EmvOperationWaitiing() {
		printLog("EmvOperationWaitiing ic卡插入，请勿拔出");
		// Sent as a code 9 prompt while the chip card is being read.
		callback(9, "ic卡插入，请勿拔出");
	}
	@Override
	public void onICResponse(int result, byte[] resuiltScript, byte[] data) {
		// Only logs. No callback is made for the IC write-back result.
		printLog("ic回写");
		if(resuiltScript!=null){
			Util.BinToHex(resuiltScript, 0, resuiltScript.length) ;
		}
		if(data!=null){
			Util.BinToHex(data, 0, data.length) ;
		}
	}
	}
	
	
}
