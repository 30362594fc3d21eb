/*
 * Final outcome delivered to both OnUpdateFirmwareListener result callbacks.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 固件升级结果
 */
public enum OnUpdateFirmwareResultEnum {
    SUCCESS, UPDATE_FAIL
}
