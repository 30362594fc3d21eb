/*
 * Callbacks through which a card reader returns the results of IRequestPosInteface requests:
 * opening and closing, device info, sign-up, card and EMV data, MAC, parameter update, printing,
 * field-21 info, card reset and APDUs. onReceiveError carries a status code, the trade type of the
 * failing request and a message, and most other methods carry a boolean outcome or hex and text
 * strings.
 */
package com.jaltevo.pos;

/**
 * 刷卡器结果回调接口
 */
public interface ICallBackPosInteface {

	void onReceiveOpenDevice(boolean blnIsOpenSuc);

	void onReceiveCloseDevice(boolean blnIsCloseOk);

	void onReceiveDeviceInfo(String strChipCode, String strTerminalNum);

	void onReceiveSignUp(boolean blnIsSignUpSuc);

	/** 卡类型 01:磁条卡 02:IC卡 03:非接触卡 */
	void onReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum,
			String strEncTracks1, String strEncTracks2, String strEncTracks3, String strEncPin,
			String strRandomNum, String strPAN, String strValidDate, String strCardHolderName,
			String strCardSequence, String resultBytes);

	void onReceiveEMVStartResult(String strResult1, String strResult2, String strResult3,
			String strResult4, String strResult5, String strResult6, String strResult7, String strResult8);

	void onReceiveEMVOnlineDataProcessResult(String strResult1, String strResult2);

	void onReceiveCardCode(String strCardCode);

	void onReceiveMacDataEnc(String strEncMacData, String strRandomNum);

	void onReceiveUpdateParam(boolean blnIsUpdateOK);

	void onReceivePrintOver(boolean blnIsPrintOver);

	void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo);

	void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity);

	void onResetCard(boolean binIsCard);

	void onSendAPDU(String strApdu);
}
