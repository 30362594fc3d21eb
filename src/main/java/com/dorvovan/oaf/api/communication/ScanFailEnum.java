/*
 * Names the one scan failure, reported through OnDeviceScannerListener.onScanFailed.
 */
package com.dorvovan.oaf.api.communication;

/**
 * 搜索失败原因
 */
public enum ScanFailEnum {
    BLUETOOTH_DISABLED
}
