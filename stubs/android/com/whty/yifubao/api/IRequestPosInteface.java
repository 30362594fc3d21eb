package com.whty.yifubao.api;

/**
 * Stand-in for the whty reader SDK request interface (SDK not in the project, not served by any
 * registry).
 */
public interface IRequestPosInteface {

	void setCallBack(ICallBackPosInteface callBack);

	void requestOpenDevice(int type, String address, int timeout);

	void requestCloseDevice();

	void requestDeviceInfo(int channel, int timeout);

	void requestPosSignUp(int posType, int keyIndex, String chipCode, String encData, int timeout);

	void checkCard(int channel, byte[] random, String amountFen, String terminalTime, byte tradeType, boolean inputPin);

	void cancel();

	void emvStop();

	void requestMacDataEnc(byte[] random, byte[] macData, int timeout);

	void requestQRcodePayResult(String content, int timeout);

	void showQRcode(String type, String content, int timeout);
}
