/*
 * Wraps the MAC bytes given to OnCalculatMACListener.onCalculatMACSuccess, storing the array as
 * passed.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * MAC计算结果
 */
public class CalculationMacEntity {
    private byte[] macData;

    public CalculationMacEntity(byte[] macData) {
        this.macData = macData;
    }

    public byte[] getMacData() {
        return macData;
    }
}
