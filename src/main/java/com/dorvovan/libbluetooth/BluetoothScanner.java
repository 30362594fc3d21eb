/*
 * Starts and cancels classic Bluetooth discovery on the default adapter. Found devices reach
 * listeners through system broadcasts, not through this class.
 */
package com.dorvovan.libbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * 经典蓝牙搜索，结果由系统以 ACTION_FOUND 广播送出
 */
public class BluetoothScanner {
    /** 所有搜索器共用的搜索状态 */
    public static boolean scanning = false;

    private final BluetoothAdapter adapter;

    public BluetoothScanner(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void start() {
        // The adapter is null on devices without Bluetooth, and each call then does nothing.
        if (adapter != null) {
            adapter.startDiscovery();
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void stop() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }
}
