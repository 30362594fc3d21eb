package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

/**
 * 蓝牙链路状态回调
 */
public interface BlueStateListener {
    /**
     * 搜索状态
     * @param state 1 搜索到设备，0 搜索结束
     */
    void scanDeviceState(int state, DcBleDevice device);

    /**
     * 连接状态
     * @param state 0 连接失败，1 连接成功，其它为断开连接
     */
    void conDeviceState(int state, DcBleDevice device);

    /**
     * 设备未连接
     */
    void deviceNoConnect();
}
