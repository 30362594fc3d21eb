/*
 * Receives the field-21 device info requested through PinPad.getDeviceTwentyOneInfo.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 取21域设备信息回调
 */
public interface OnGetDeviceKSNListener {
    void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity);
}
