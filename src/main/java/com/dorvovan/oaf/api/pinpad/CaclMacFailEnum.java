/*
 * Failure reasons passed to OnCalculatMACListener.onCalculationMacFail when a MAC cannot be
 * computed.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 计算MAC失败原因
 */
public enum CaclMacFailEnum {
    ALGORITHM_NOTSUPPORT, KEY_NOT_EXIST, OTHER_ERROR
}
