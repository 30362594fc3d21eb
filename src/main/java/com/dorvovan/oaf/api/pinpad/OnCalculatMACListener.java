/*
 * Receives the result of PinPad.calculateMAC: a success callback and a failure callback.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 计算MAC回调
 */
public interface OnCalculatMACListener {
    void onCalculatMACSuccess(CalculationMacEntity result);

    void onCalculationMacFail(CaclMacFailEnum caclMacFailEnum);
}
