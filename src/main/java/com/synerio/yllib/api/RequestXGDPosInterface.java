/*
 * Request side of the card reader SDK. Each result comes back through the ICallBackPosListener
 * given to setCallBack, so the callback has to be set before any request. A working order is: open
 * the device, read the device info, then sign up with the chip number that this info returned.
 */
package com.synerio.yllib.api;

import android.content.Context;

/**
 * 新国都刷卡器请求接口，结果经 ICallBackPosListener 返回
 */
public interface RequestXGDPosInterface {
    void setCallBack(ICallBackPosListener callBack);

    void initSDK(Context context);

    void unInitSDK();

    void startScanner();

    void stopScanner();

    /** 打开设备，结果为 onReceiveOpenDevice */
    void requestOpenDevice(int devType, String addr, int devId);

    /**
     * This one is answered directly by its return value, not through the callback.
     */
    boolean getConnectionStatus();

    void requestCloseDevice();

    /** 取设备信息，结果为 onReceiveDeviceInfo */
    void requestDeviceInfo(int reserved);

    void requestResetPos();

    /** 签到：装载工作密钥，psamId 须为设备信息中的安全芯片号，结果为 onReceiveSignUp */
    void requestPosSignUp(String psamId, String workKey, int reserved);

    /** 刷卡，结果为 onReceiveCardInfo */
    void checkCard(int sType, String amount, String orderId, byte workFlag);

    /** 只读卡号，结果为 onReceiveCardCode */
    void requestGetCardCode(int sType, int sTime);

    /** 计算MAC，结果为 onReceiveMacDataEnc */
    void requestMacDataEnc(byte[] macData, int index);

    /** 装载EMV参数，contentType 0 为AID，1 为公钥，结果为 onReceiveUpdateParam */
    void emvUpdateParam(int transType, int contentType, byte[] data, int length);

    /** 取21域设备信息，结果为 onReceiveTwentyOneInfo */
    void getDeviceTwentyOneInfo(String cardnumber);
}
