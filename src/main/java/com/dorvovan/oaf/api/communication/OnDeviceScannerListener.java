/*
 * Receives each Bluetooth device found during a scan, or the reason scanning failed.
 */
package com.dorvovan.oaf.api.communication;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索回调
 */
public interface OnDeviceScannerListener {
    void onScannerResult(BluetoothDevice bluetoothDevice);

    void onScanFailed(ScanFailEnum scanFailEnum);
}
