/*
 * Is told when the device link comes up and when it drops.
 */
package com.dorvovan.oaf.api.communication;

/**
 * 连接回调
 */
public interface OnDeviceConnectListener {
    void onDeviceConnected();

    void onDeviceDisConnected();
}
