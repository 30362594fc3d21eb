/*
 * RequestPos calls these result callbacks from its single worker thread, one for each request it
 * answers.
 */
package com.whty.yifubao.api;

import java.util.HashMap;

/**
 * Stand-in for the whty reader SDK result interface (SDK not in the project, not served by any
 * registry).
 */
public interface ICallBackPosInteface {

	void onReceiveOpenDevice(boolean blnIsOpenSuc);

	void onReceiveCloseDevice(boolean blnIsCloseOk);

	void onReceiveDeviceInfo(String strChipCode, String strTerminalNum);

	void onReceiveSignUp(boolean blnIsSignUpSuc);

	void onReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum, String strEncTracks1,
			String strEncTracks2, String strEncTracks3, String strEncPin, String strRandomNum, String strPAN,
			String strValidDate, String strCardHolderName, String strCardType);

	void onReceiveEncPin(String encPin);

	void onReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2, String strEncPin,
			String strRandomNum, String strPAN, String strCardSequence, String resultBytes, String strCardType);

	void onReceiveEMVOnlineDataProcessResult(String resultBytes, String strScriptResult);

	void onReceiveCardCode(String strCardCode);

	void onReceiveMacDataEnc(String strEncMacData, String strRandomNum);

	void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo);

	void onReceivePrintOver(boolean blnIsPrintOk);

	void onReceiveTwentyOneInfo(HashMap hashMap);

	void onReceiveUpdateParam(boolean blnIsUpdateOK);

	void onOpenCard(boolean openFlag);

	void onCloseCard(boolean closeFlag);

	void onResetCard(boolean resetFlag, String resetInfo);

	void onSendAPDU(String APDUOut);

	void deviceDisconn();
}
