/*
 * Request side of the card reader; results are delivered to the ICallBackPosInteface passed to
 * setCallBack. Most requests take a channel, and checkCard also takes a byte array, an amount
 * string, a timer and a transaction-type byte.
 */
package com.jaltevo.pos;

/**
 * 刷卡器请求接口
 */
public interface IRequestPosInteface {

	void setCallBack(ICallBackPosInteface mCallBackPosInteface);

	void requestOpenDevice(int mType, String mDeviceName, int mChannel);

	void requestCloseDevice();

	void requestDeviceInfo(int channel);

	void requestPosSignUp(String randomNum, String MStrMainKey, int channel);

	void checkCard(int channel, byte[] pSAMPIN, String sCardAmount, String timer, byte transactionTypes);

	void requestGetCardCode(int cardType, int timer);

	void requestMacDataEnc(byte[] macKeys, byte[] requestCmd, int channel);

	void emvOnlineDataProcess(int channel, String dataStr, int timer);

	void emvUpdateParam(int channel, int type, byte[] dataStr, int timer);

	void emvStop();

	void requestPrintData(String[] printData, int typeFace);
}
