/*
 * Read-only view of the field-21 device info delivered by OnGetDeviceKSNListener.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 设备信息21域
 */
public interface DeviceTwentyOneEntity {
    String getDeviceSerialNum();

    String getDeviceType();

    String getDeviceModel();

    String getDeviceEncryptNum();
}
