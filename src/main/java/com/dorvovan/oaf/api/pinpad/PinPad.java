/*
 * PIN-pad operations: load working keys under a master key, take PIN entry bound to a card number,
 * compute a MAC, and read field-21 device info. None returns a value; each hands its result to the
 * listener passed in.
 */
package com.dorvovan.oaf.api.pinpad;

import java.util.List;

/**
 * 密码键盘
 */
public interface PinPad {
    /** 在主密钥 mKeyIndex 下装载工作密钥 */
    void loadWorkingKey(int mKeyIndex, List<WorkingKeyEntity> keys, OnPinPadListener listener);

    /** 持卡人在设备上输入密码，PIN块与卡号绑定 */
    void inputPin(PinPadEntity entity, int keyIndex, String cardNumber, OnInputPinListener listener);

    void calculateMAC(int keyIndex, MacTypeEnum macType, byte[] data, OnCalculatMACListener listener);

    void getDeviceTwentyOneInfo(String cardNumberSuffix, OnGetDeviceKSNListener listener);
}
