/*
 * Drives a Bluetooth card terminal through a BLECommandController. Each public operation sends one
 * command and reads the CommandReturn that the call returns. It then reports through the
 * registered ICallBackPosInteface, with either a success callback or onReceiveError.
 * onReceiveError carries the result code ("-1" when no reply object came back), a category number
 * and a message. One shared instance comes from getControllerInstance. setCallBack has to run
 * before any command, and requestDeviceInfo sets a flag that changes the parameters checkCard
 * sends later.
 */
package com.jaltevo.pos;

import android.content.Context;

import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;

/**
 * 蓝牙设备POS
 * 
 */
public class RequestPos implements IRequestPosInteface {
	private Context mContext;
	public static final int ERROR_CODE = -1;
	/**
	 * The single shared instance; it is created on the first getControllerInstance call and then
	 * reused.
	 */
	private static RequestPos mRequestPos;
	/** 返回数据回调接口 */
	ICallBackPosInteface mICallBackPosInteface;
	/**
	 * The command channel to the device; every device operation below goes through it, and its
	 * communication errors arrive through mCommunicationListener.
	 */
	private BLECommandController itcommm;
	static Logger logger = Logger.getInstance(RequestPos.class);
	private PosCommunicationListener mCommunicationListener;
	/**
	 * Set to true by requestDeviceInfo when the device reports Return_UNIONPAY21. checkCard then
	 * sends 64 instead of 0 as the last byte of its configuration array. Nothing shown sets it
	 * back to false, so it stays on for this instance.
	 */
	private boolean unionpay21 = false;



	/**
	 * The listener is built before GetInstance so that the controller receives it at creation; the
	 * listener keeps this object to reach the callback.
	 */
	private RequestPos(Context context) {
		this.mContext = context;
		mCommunicationListener = new PosCommunicationListener(this);
		itcommm = BLECommandController.GetInstance(mContext,
				mCommunicationListener);
	}

	/**
	 * Returns the shared instance; only the context from the first call is used, and contexts
	 * passed later are ignored.
	 */
	public static RequestPos getControllerInstance(Context context) {
		if (mRequestPos == null) {
			mRequestPos = new RequestPos(context);
		}
		return mRequestPos;
	}

	/**
	 * 识别卡
	 * 
	 * @方法名 checkCard
	 * @param channel
	 * @param pSAMPIN
	 * @param sCardAmount
	 *            刷卡金额
	 * @param timer
	 * @param transactionTypes
	 */
	@Override
	public void checkCard(int channel, byte[] pSAMPIN, String sCardAmount,
			String timer, byte transactionTypes) {
		// Builds the transaction header from the current date and time, starts the card read, then
		// decodes the reply and forwards it to the callback.
		CommandReturn cmdret;
		TransactionInfo transInfo = new TransactionInfo();
		TransactionDateTime transdate = new TransactionDateTime();
		transdate.setDateTime(Util.getCurrentDate());
		TransationTime transtime = new TransationTime();
		transtime.setTime(Util.getCurrentTime());
		TransationCurrencyCode transCode = new TransationCurrencyCode();
		transCode.setCode("0156");
		TransationType transationType = new TransationType();
		// Only 0 and 0x31 map to a type string ("00" and "31"); any other value leaves the type
		// unset on the TransationType.
		if(transactionTypes == (byte)0){
			transationType.setType("00");
		}else if(transactionTypes == (byte)0x31){
			transationType.setType("31");
		}
		transInfo.setDateTime(transdate);
		transInfo.setCurrencyCode(transCode);
		transInfo.setTime(transtime);
		transInfo.setType(transationType);
		
		
		Util.binaryStr2Byte("11001010");
		Util.binaryStr2Byte("00111011");
		Util.binaryStr2Byte("01111111");
		// The two calls differ only in the fourth byte of the array, which the unionpay21 flag
		// chooses. timer must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		if (unionpay21) {
			 cmdret = itcommm.statEmvSwiper(33, 1, 1,1, new byte[]{-128, 123, 12, 64},
	                    "123".getBytes(), sCardAmount, null, Integer.valueOf(timer), transInfo);
		} else {
			//设备 通道
	         cmdret = itcommm.statEmvSwiper(33, 1, 1, 1, new byte[]{-128, 123, 12, 0},
	                    "123".getBytes(), sCardAmount, null, Integer.valueOf(timer), transInfo);
		}
       
        if (cmdret!=null) {
	        // Result 0 means a card was read. Results 10 and 14 are reported as cancellations and
	        // every other code as a read failure, all under category 4.
	        if(cmdret.Return_Result==0){  		
	    		
				logger.error("CardType:" + cmdret.CardType + "\n");
				if (cmdret.Return_CardNo!=null) {
					logger.debug("Return_CardNo:" + Util.BinToHex(cmdret.Return_CardNo, 0, cmdret.Return_CardNo
							.length) + "\n");
				}
				logger.debug("cmdret.CardType:" + cmdret.CardType);
				if (cmdret.Return_ENCCardNo!=null) {
					logger.debug("Return_ENCCardNo:" + Util.BinToHex(cmdret.Return_ENCCardNo, 0, cmdret.Return_ENCCardNo
							.length) + "\n");
				}
				if (cmdret.orignalTrackLenghts!=null&&cmdret.orignalTrackLenghts.length==3) {
					logger.debug("orignalTrackLenghts[0]: " +  cmdret.orignalTrackLenghts[0]);
					logger.debug("orignalTrackLenghts[1]: " +  cmdret.orignalTrackLenghts[1]);
					logger.debug("orignalTrackLenghts[2]: " +  cmdret.orignalTrackLenghts[2]);
				}
				
				if (cmdret.orignalTrackLengths!=null&&cmdret.orignalTrackLengths.length==3) {
					logger.debug("orignalTrackLengths[0]: " +  cmdret.orignalTrackLengths[0]);
					logger.debug("orignalTrackLengths[1]: " +  cmdret.orignalTrackLengths[1]);
					logger.debug("orignalTrackLengths[2]: " +  cmdret.orignalTrackLengths[2]);
				}
				if (cmdret.trackLengths!=null&&cmdret.trackLengths.length==3) {
					logger.debug("trackLengths[0]: " + cmdret.trackLengths[0]);
					logger.debug("trackLengths[1]: " + cmdret.trackLengths[1]);
					logger.debug("trackLengths[2]: " + cmdret.trackLengths[2]);
				}
				// The PSAM track block ends with 8 hex chars (4 bytes) that feed the random value.
				// The rest is split into track 2 and track 3, with trackLengths[1] giving the byte
				// length of track 2.
				if (cmdret.Return_PSAMTrack!=null) {			
					String trackStr = Util.BinToHex(cmdret.Return_PSAMTrack,	0, cmdret.Return_PSAMTrack.length);
					logger.debug("trackStr:" + trackStr + "\n");
					cmdret.Return_PSAMRandom = new byte[8];
					// The random value is "FF", then the last 8 hex chars of the track block, then
					// a fixed 6-char suffix; this result replaces the byte[8] allocated just
					// above.
					cmdret.Return_PSAMRandom = Util.HexToBin("FF"+ trackStr.substring(trackStr.length() - 8) + "313233");
					trackStr = trackStr.substring(0,trackStr.length() - 8);

					if (cmdret.trackLengths!=null&&cmdret.trackLengths.length==3) {
						// Example: a 40-char block leaves 32 chars once the 8-char tail is
						// removed. With trackLengths[1] = 12, track 2 is the first 24 chars (12
						// bytes), and track 3 is the remaining 8 chars, kept only when
						// trackLengths[2] > 0.
						cmdret.Return_Track2 = Util.HexToBin(trackStr.substring(0,cmdret.trackLengths[1] * 2));
						String Track3EncNo = trackStr.substring(cmdret.trackLengths[1] * 2,trackStr.length());
						if (cmdret.trackLengths[2]> 0) {
							cmdret.Return_Track3 = Util.HexToBin(Track3EncNo);
						}		
					}

				}
				if (cmdret.Return_PAN!=null) {
					logger.debug("Return_PAN:"+ Util.BinToHex(cmdret.Return_PAN, 0, cmdret.Return_PAN.length) + "\n");
				}
				
				if (cmdret.Return_PinRandom!= null) {
					logger.debug("Return_PinRandom:"+ Util.BinToHex(cmdret.Return_PinRandom, 0, cmdret.Return_PinRandom.length) + "\n");
				}
				if (cmdret.Return_PSAMPIN!=null) {
					logger.debug("Return_PSAMPIN:"+ Util.BinToHex(cmdret.Return_PSAMPIN, 0, cmdret.Return_PSAMPIN.length) + "\n");
				}
				if (cmdret.Return_PSAMMAC!= null) {
					logger.debug("Return_PSAMMAC:"+ Util.BinToHex(cmdret.Return_PSAMMAC, 0, cmdret.Return_PSAMMAC.length) + "\n");
				}
				
				if (cmdret.Return_PSAMRandom!= null) {
					logger.debug("Return_PSAMRandom:"+ Util.BinToHex(cmdret.Return_PSAMRandom, 0, cmdret.Return_PSAMRandom.length) + "\n");
				}
				if (cmdret.Return_TerSerialNo!= null) {
					logger.debug("Return_TerSerialNo:"+ Util.BinToHex(cmdret.Return_TerSerialNo, 0, cmdret.Return_TerSerialNo.length) + "\n");
				}
				if (cmdret.Return_TerID!= null) {
					logger.debug("Return_TerID:"+ Util.BinToHex(cmdret.Return_TerID, 0, cmdret.Return_TerID.length) + "\n");
				}
				if (cmdret.Return_PSAMNo!=null) {
					logger.debug("Return_PSAMNo:"+ Util.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length) + "\n");
				}
				if (cmdret.CardSerial!= null) {
					logger.debug("CardSerial:"+ Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length) + "\n");
				}
				if (cmdret.cardexpiryDate!= null) {
					String cardexpiryDate = Util.BinToHex(cmdret.cardexpiryDate, 0, cmdret.cardexpiryDate.length);
					logger.debug("cardexpiryDate:"+ cardexpiryDate+"\n" );
				}
				if (cmdret.emvDataInfo!= null) {
					String emvDataInfo = Util.BinToHex(cmdret.emvDataInfo, 0, cmdret.emvDataInfo.length);
					logger.debug("emvDataInfo:"+ emvDataInfo+"\n" );
				}
				//01 磁条卡
				//02 IC 卡
				//03 非接触 卡
				String CardType = "01";
				String CardSerial = "";
				String emvDatas = "";
				// Device card types 0 and 2 become "01", 1 becomes "02" and 3 becomes "03". Any
				// other value keeps the default "01" with an empty serial and an empty EMV string.
				// Only "02" and "03" carry card serial and EMV data.
				if (cmdret.CardType==0||cmdret.CardType==2) {
					//磁条卡
					CardType = "01";
				}else if (cmdret.CardType==1) {
					//IC 卡
					CardType = "02";
					CardSerial = Util.BinToHex(cmdret.CardSerial);
				    emvDatas = Util.BinToHex(cmdret.emvDataInfo);
				   
				}else if (cmdret.CardType==3) {
					//非接触 卡
					CardType = "03";
					CardSerial = Util.BinToHex(cmdret.CardSerial);
				    emvDatas = Util.BinToHex(cmdret.emvDataInfo);
				}
				
				String Return_PSAMPIN = Util.BinToHex(cmdret.Return_PSAMPIN);
				// A PIN block of 24 F hex chars (12 bytes) is shortened to 16 F chars (8 bytes)
				// before it is passed on; any other value goes out unchanged.
				if (Return_PSAMPIN.equals("FFFFFFFFFFFFFFFFFFFFFFFF")) {
					Return_PSAMPIN = "FFFFFFFFFFFFFFFF";
				}
				// The terminal serial number is passed as both the plain and the cipher device id,
				// and the card-number argument is built from Return_ENCCardNo as raw text.
				mICallBackPosInteface.onReceiveCardInfo(
						CardType, // 卡类型 01:磁条卡 02:IC卡 03:非接触卡
						new String(cmdret.Return_TerSerialNo), // 终端设备唯一识别号明文
						new String(cmdret.Return_TerSerialNo), // 终端设备唯一识别号密文
						null, // 终端设备描述文件
						Util.BinToHex(cmdret.Return_Track2), // 二磁道密文
						Util.BinToHex(cmdret.Return_Track3), // 三磁道密文
						Return_PSAMPIN, // PIN密文
						Util.BinToHex(cmdret.Return_PSAMRandom), // 随机数
						new String(cmdret.Return_ENCCardNo), // 卡号明文
						new String(cmdret.cardexpiryDate), // 卡有效期
						"", // 算法标识
						CardSerial,//卡序列号（IC 卡、非接触卡必返）
						emvDatas//EMV 信息（IC 卡、非接触卡必返）
						);	

				// When the reply carries Return_UNIONPAY21, a second callback follows
				// onReceiveCardInfo. It passes a DeviceTwentyOneEntity of type "03" holding the
				// terminal serial number and its cipher form.
				if(cmdret.Return_UNIONPAY21){  		
		    		DeviceTwentyOneEntity entity=new DeviceTwentyOneEntity();
		    		entity.setDeviceSerialNum(new String(cmdret.terminalSerialNo));//终端序列号
		    		entity.setDeviceType("03");//终端类型
		    		entity.setDeviceModel("");//型号
		    		entity.setDeviceEncryptNum(new String(cmdret.terminalSerialNoEnc));//终端序列号密文
					//把设备信息传出去
		    		mICallBackPosInteface
							.onReceiveTwentyOneInfo(entity);

				}
	        }else if(cmdret.Return_Result==10){
	        	 mICallBackPosInteface.onReceiveError(cmdret.Return_Result+"",
	                     4,"用户取消"); 
	        }else if(cmdret.Return_Result==14){
	        	 mICallBackPosInteface.onReceiveError(cmdret.Return_Result+"",
	                     4,"取消操作"); 
	        }else{
	        	 mICallBackPosInteface.onReceiveError(cmdret.Return_Result+"",
	                     4,"获取卡信息失败"); 
	        }
	 	} else {
	 		// A null reply is reported with code "-1", under the same category 4 and with the same
	 		// message as a failed read.
	 		mICallBackPosInteface.onReceiveError("-1",
                    4,"获取卡信息失败"); 
	 	} 
	}




	/**
	 * 获取卡号明文
	 * 
	 * @方法名 requestGetCardCode
	 * @param cardType
	 * @param timer
	 */
	@Override
	public void requestGetCardCode(int cardType, int timer) {
		// Reads the card number with the given timeout; cardType is not sent to the device. On
		// success the raw number bytes are passed on as a String, and failures use category 5.
		CommandReturn cmdRet = itcommm.Get_CardNo(timer);
		 if (cmdRet != null) {
			 if (cmdRet.Return_Result == 0) {
		            logger.debug("Return_CardNo length="+cmdRet.Return_CardNo.length);
		            mICallBackPosInteface.onReceiveCardCode(new String(cmdRet.Return_CardNo));;
		    }else {
		    	 mICallBackPosInteface.onReceiveError(cmdRet.Return_Result+"",
                         5,"获取卡号明文失败"); 
		    }
		 }else {
			 mICallBackPosInteface.onReceiveError("-1",
                     5,"获取卡号明文失败"); 

		 }
	}

	/**
	 * 请求mac值
	 * 
	 * @方法名 requestMacDataEnc
	 * @param requestCmd
	 */
	@Override
	public void requestMacDataEnc(byte[] macKeys, byte[] requestCmd, int channel) {
		// The controller gets the fixed leading arguments 0 and 1 followed by the key and data;
		// channel is not sent.
		CommandReturn cmdRet = itcommm.Get_MAC(0, 1, macKeys, requestCmd);

		 if (cmdRet!=null) {
			 if(cmdRet.Return_Result==0){
				 if (cmdRet.Return_PSAMMAC!=null) {
					 String macText = Util.BinToHex(cmdRet.Return_PSAMMAC);
					 logger.debug("mac计算成功 mac: " + macText);
					 // The MAC hex string is split after 8 chars, so 16 hex chars give the first 8
					 // as one argument and the last 8 as the other. A successful reply without a
					 // MAC produces no callback.
					 mICallBackPosInteface.onReceiveMacDataEnc(macText.substring(0, 8), macText.substring(8));			
				  }
			 }else{
				 logger.debug("mac计算错误" );
				 mICallBackPosInteface.onReceiveError(cmdRet.Return_Result+"",
                         5,"获取卡号明文失败");
			 }
		 }else {
			 mICallBackPosInteface.onReceiveError("-1",
                     5,"获取卡号明文失败");
		 }
	}

	/**
	 * 回写数据
	 * 
	 * @方法名 emvOnlineDataProcess
	 * @param channel
	 * @param dataStr
	 */
	@Override
	public void emvOnlineDataProcess(int channel, String dataStr, int timer) {
		// dataStr is hex text, converted to bytes and sent with the fixed "00" first argument;
		// timer is not used by this call.
		CommandReturn cmdRet = itcommm.secondIssuanceRe(
				"00",Util.hexStringToByteArray(dataStr));
		if (cmdRet!=null) {
			 if (cmdRet.Return_Result == 0) {
				 StringBuffer sb = new StringBuffer();
				 sb.append("resultIC" + ":"+cmdRet.resultIC + "\n");
                if(cmdRet.resuiltScriptIC!=null){
                    sb.append("resuiltScriptIC" + ":"+ Util.BinToHex(cmdRet.resuiltScriptIC, 0, cmdRet.resuiltScriptIC.length) + "\n");
				}
                if(cmdRet.resuiltDataIC!=null){
                    sb.append("resuiltDataIC" + ":"+ Util.BinToHex(cmdRet.resuiltDataIC, 0, cmdRet.resuiltDataIC.length) + "\n");
				}
                logger.debug(sb.toString());
                // The log above skips absent fields, while the callback hands both fields to
                // Util.BinToHex as they are.
                mICallBackPosInteface.onReceiveEMVOnlineDataProcessResult(Util.BinToHex(cmdRet.resuiltDataIC) ,Util.BinToHex(cmdRet.resuiltScriptIC));
            }else{
            	 logger.error("IC卡回写失败" );
            	 // Failures here and in emvUpdateParam are reported under category 255.
            	 mICallBackPosInteface.onReceiveError(cmdRet.Return_Result+"",
                         255,"IC卡回写失败"); 
            }
		}else {
			logger.error("IC卡回写失败" );
           	mICallBackPosInteface.onReceiveError("-1",
                        255,"IC卡回写失败"); 

		}
	}

	/**
	 * 更新参数
	 * 
	 * @方法名 emvUpdateParam
	 * @param channel
	 * @param type
	 * @param dataStr
	 */
	@Override
	public void emvUpdateParam(int channel, int type, byte[] dataStr, int timer) {
		int parameterType = 0;
		// Input type 0 selects device parameter type 1, and every other value selects 0; the
		// second argument is fixed at 2.
		if (type == 0) {
			 parameterType = 1;
		} else {
			 parameterType = 0;
		}
		CommandReturn cmdRet = itcommm.updateTerminalParameters(parameterType , 2, dataStr);
		if (cmdRet != null) {
            if (cmdRet.Return_Result==0) {
            	logger.debug("参数下载成功: " );
            	mICallBackPosInteface.onReceiveUpdateParam(true);
            }else{
            	logger.debug("参数下载失败" );
            	mICallBackPosInteface.onReceiveError(cmdRet.Return_Result+"",
                        255,"参数下载失败"); 
            }
		}else{
			logger.debug("参数下载失败" );
        	mICallBackPosInteface.onReceiveError("-1",
                        255,"参数下载失败"); 
		}
	}

	/**
	 * 停止
	 * 
	 * @方法名 emvStop
	 */
	@Override
	public void emvStop() {
		 // Ends the current device exchange and only logs the outcome; no callback is made either
		 // way, so callers get no result signal.
		 CommandReturn cmdRet = itcommm.Get_CommExit();
		 if (cmdRet != null && cmdRet.Return_Result == 0) {
		            logger.debug("停止成功");
		            
		 }else{
		    	 logger.debug("停止失败"); 
		 }

	}

	/**
	 * 请求打开设备
	 * 
	 * @方法名 requestOpenDevice
	 * @param mType
	 *            设备类型
	 * @param mDeviceName
	 *            设备名称
	 */
	@Override
	public void requestOpenDevice(int mType, String mDeviceName, int mChannel) {
		 // The connection style is set before opening. An openDevice result of 0 is reported as
		 // success and any other value as failure; mType and mChannel are not used.
		 itcommm.setConectStyle(true);
		 int temp_i = itcommm.openDevice(mDeviceName);
	     mICallBackPosInteface.onReceiveOpenDevice((temp_i == 0)? true : false);
	}



	/**
	 * 打印机打印数据
	 * @方法名 requestPrintData
	 */
	@Override
	public void requestPrintData(String[] printData, int typeFace) {

	}

	/**
	 * 获取当前设备信息
	 * 
	 * @方法名 requestDeviceInfo
	 * @param 通道channel
	 * @return void
	 */
	@Override
	public void requestDeviceInfo(int channel) {
		CommandReturn cmdRet = itcommm.getTerminalTypeReNew();
		 if (cmdRet != null) {
			 if (cmdRet.Return_Result==0) {
				 logger.debug("Return_Result:" +   cmdRet.Return_Result);
				 String string = "设备类型: " + cmdRet.deviceType + "\n";		
				 // Records the device's Return_UNIONPAY21 flag so that later checkCard calls send
				 // the matching configuration byte; this call has to run before checkCard for the
				 // flag to apply.
				 if (cmdRet.Return_UNIONPAY21) {
					 unionpay21  = true;
				}
				 // The callback fires only when terminalNum is present, so a successful reply
				 // without it produces no callback. The same terminal number is passed as both
				 // arguments.
				 if (cmdRet.terminalNum!= null) {
					 StringBuilder sb = new StringBuilder();
					 sb.append(string);
					 sb.append("terminalNum: " + new String(cmdRet.terminalNum) + "\n");
					 logger.debug("terminalNum:" + sb.toString());
					 //把设备信息传出去
					 mICallBackPosInteface.onReceiveDeviceInfo(new String(cmdRet.terminalNum), new String(cmdRet.terminalNum));
				}
			}else {
				 mICallBackPosInteface.onReceiveError(cmdRet.Return_Result+"",
						 3,"获取设备信息失败");
				 
			}
		}else {
			mICallBackPosInteface.onReceiveError("-1",
					 3,"获取设备信息失败");
		}
	}

	/** 请求关闭设备 */
	@Override
	public void requestCloseDevice() {
			// No callback is made here; onReceiveCloseDevice(true) is sent only from the
			// listener's onError for code -200.
			itcommm.closeDevice();
	}

	/** 设备签到：灌入工作密钥 */
	@Override
	public void requestPosSignUp(String randomNum, String MStrMainKey, int channel) {
		byte[] pinKeyTemp = null; 
		byte[] macKeyTemp = null;
		byte[] tdkKeyTemp =  null;
		// MStrMainKey holds three 40-hex-char (20-byte) keys back to back, at 0–40, 40–80 and
		// 80–120. substring(80, 120) needs at least 120 chars, and strings shorter than 100 send
		// three null keys. randomNum and channel are not used.
		if(MStrMainKey.length()  >= 100 ){
		   pinKeyTemp = Util.HexToBin(MStrMainKey.substring(0, 40));
		   macKeyTemp = Util.HexToBin(MStrMainKey.substring(40, 80));
		   tdkKeyTemp = Util.HexToBin(MStrMainKey.substring(80, 120));
		}
 
		CommandReturn cmdRet = itcommm.Get_RenewKey(pinKeyTemp,macKeyTemp,tdkKeyTemp);
		if (cmdRet!= null) {
			if (cmdRet.Return_Result==0) {
				mICallBackPosInteface.onReceiveSignUp(true);
			}else {
				mICallBackPosInteface.onReceiveError(cmdRet.Return_Result+"",
						 3,"灌入工作密钥失败");
			}
			
		}else {
			 mICallBackPosInteface.onReceiveError("-1",
					 3,"灌入工作密钥失败");
		}
	}

	/**
	 * 设置pos结果回调接口
	 * 
	 * @param mCallBackPosInteface
	 */
	@Override
	public void setCallBack(ICallBackPosInteface mCallBackPosInteface) {
		// This must be set before any other call, because every result path and the listener's
		// onError dereference this field.
		mICallBackPosInteface = mCallBackPosInteface;
	}
}
