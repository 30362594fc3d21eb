/*
 * Receives the asynchronous results of RequestXGDPosInterface requests, with one method for each
 * kind of request. Failures of any request arrive through onReceiveError as a status code, a trade
 * type and a message.
 */
package com.synerio.yllib.api;

import android.bluetooth.BluetoothDevice;

import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;

/**
 * 新国都刷卡器回调接口
 */
public interface ICallBackPosListener {
    /**
     * blnIsOpenSuc tells whether requestOpenDevice managed to open the device.
     */
    void onReceiveOpenDevice(boolean blnIsOpenSuc);

    void onScannerResult(BluetoothDevice bluetoothDevice);

    /** 安全芯片号与终端号 */
    void onReceiveDeviceInfo(String strChipCode, String strTerminalNum);

    void onReceiveSignUp(boolean blnIsSignUpSuc);

    /**
     * Answer to requestGetCardCode, which reads only the card number.
     */
    void onReceiveCardCode(String strCardCode);

    /** strFormatID 为 "01" 磁条卡、"02" IC卡、"03" 非接卡 */
    void onReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum, String strEncTracks1,
                           String strEncTracks2, String strEncTracks3, String strEncPin, String strRandomNum,
                           String strPAN, String strValidDate, String strCardHolderName, String strCardSequence,
                           String resultBytes);

    /**
     * The random number comes back alongside the MAC, as it also does with card info.
     */
    void onReceiveMacDataEnc(String strEncMacData, String strRandomNum);

    void onReceiveUpdateParam(boolean blnIsUpdateOK);

    void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity);

    void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo);
}
