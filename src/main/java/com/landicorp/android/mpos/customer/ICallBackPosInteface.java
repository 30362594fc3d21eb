/*
 * Results of IRequestPosInteface requests, with one method per kind of request: open and close,
 * device info, sign-up, card read, MAC, printing, parameter and firmware updates, clearing AIDs
 * and public keys, QR image, card reset and APDU exchange. onReceiveError names the failed request
 * by its trade-type code.
 */
package com.landicorp.android.mpos.customer;

/**
 * RequestPos 的结果回调，由调用方实现并经 setCallBack 注册。
 */
public interface ICallBackPosInteface {

    void onReceiveOpenDevice(boolean blnIsOpenSuc);

    /**
     * @param strChipCode 安全芯片号（终端客户序列号）
     * @param softVer     固件版本号
     */
    void onReceiveDeviceInfo(String strChipCode, String softVer);

    void onReceiveCloseDevice(boolean bcloseFlag);

    void onReceiveSignUp(boolean blnIsSignUpSuc);

    /**
     * @param strFormatID     "01" 磁条卡，"02" IC 卡，"03" 非接
     * @param strCardSequence IC 卡序列号
     * @param resultBytes     55 域数据（十六进制）
     */
    void onReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum,
                           String strEncTracks1, String strEncTracks2, String strEncTracks3,
                           String strEncPin, String strRandomNum, String strPAN, String strValidDate,
                           String strCardHolderName, String strCardSequence, String resultBytes);

    void onReceiveCardCode(String strCardCode);

    void onReceiveMacDataEnc(String strEncMacData, String strRandomNum);

    void onReceivePrintOver(boolean blnIsPrintOk);

    /**
     * @param strStatusCode 状态码
     * @param intTradeType  出错的请求：1 打开设备，2 设备信息，3 签到，4 刷卡，5 取卡号/MAC，7 打印……
     * @param strMsgInfo    错误描述
     */
    void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo);

    void onReceiveUpdateParam(boolean blnIsUpdateOK);

    /**
     * EMV start result: the same card fields as onReceiveCardInfo, without the format ID, tracks 1
     * and 3, expiry and holder name.
     */
    void onReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2,
                                 String strEncPin, String strRandomNum, String strPAN,
                                 String strCardSequence, String resultBytes);

    /**
     * Result of online EMV processing: the result bytes plus a script result string.
     */
    void onReceiveEMVOnlineDataProcessResult(String resultBytes, String strScriptResult);

    void onResetCard(boolean resetFlag);

    void onSendAPDU(String APDUOut);

    void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity);

    void onUpdateFirmwareSuccess();

    /**
     * Firmware update progress as current out of total; for example, 30 of 120 is 25 percent.
     */
    void onUpdateFirmwarePercent(int current, int total);

    /**
     * Outcome of clearAids; onClearPupKey below answers clearPuks.
     */
    void onClearAid(boolean clearFlag);

    void onClearPupKey(boolean clearFlag);

    void onCreateQrCodeImageSuccess();
}
