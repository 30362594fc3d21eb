/*
 * Each request carries its own timeout where it has one, and the matching callback on the
 * registered ICallBackPosInteface reports the outcome; for example, requestPosSignUp is answered
 * by onReceiveSignUp and clearAids by onClearAid.
 */
package com.landicorp.android.mpos.customer;

/**
 * 对读卡器的请求。每个请求都是异步的，结果经 ICallBackPosInteface 回传。
 */
public interface IRequestPosInteface {

    void setCallBack(ICallBackPosInteface callBack);

    /**
     * @param intCommunicationMode 0 音频，其他为蓝牙
     * @param strParamValue        蓝牙 MAC 地址
     */
    void requestOpenDevice(int intCommunicationMode, String strParamValue, int intTimeOut);

    void requestCloseDevice();

    /**
     * The only request here that returns its answer directly instead of through a callback.
     */
    boolean isConnected();

    void requestDeviceInfo(int intTimeOut);

    /**
     * @param strEncData 工作密钥：PIN、MAC、磁道密钥各 40 位十六进制
     */
    void requestPosSignUp(String strChipCode, String strEncData, int intTimeOut);

    /**
     * @param strTradeCash 金额，单位分
     * @param terminalTime yyMMddHHmmss
     */
    void checkCard(int intPosType, byte[] bytArrRandom, String strTradeCash, String terminalTime,
                   byte transactionType);

    /**
     * Answered through onReceiveCardCode, or through onReceiveError with trade type 5.
     */
    void requestGetCardCode(int intPosType, int intTimeOut);

    void requestMacDataEnc(byte[] bytArrRandom, byte[] bytArrMacData, int intTimeOut);

    void requestPrintData(String[] strArrPrintContent, int intTimeOut);

    void emvUpdateParam(int intPosType, int intParamType, byte[] byteICParam, int intTimeout);

    /**
     * Sends field 55 to the reader; the reply comes through onReceiveEMVOnlineDataProcessResult.
     */
    void emvOnlineDataProcess(int intPosType, String strField55, int intTimeOut);

    void emvStop();

    void cancelTrade();

    void clearAids();

    void clearPuks();

    void craeteQrcodImage(String qrcode, int timeOut);

    /**
     * Progress is reported through onUpdateFirmwarePercent, and completion through
     * onUpdateFirmwareSuccess.
     */
    void updateFirmware(String filePath);
}
