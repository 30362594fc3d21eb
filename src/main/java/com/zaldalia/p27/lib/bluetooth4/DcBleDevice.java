/*
 * Holds a reader's address, set once in the constructor with no setter.
 */
package com.zaldalia.p27.lib.bluetooth4;

/**
 * 搜索或连接到的蓝牙刷卡器
 */
public class DcBleDevice {
    private String address;

    public DcBleDevice(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
