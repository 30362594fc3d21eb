/*
 * Success or failure value carried by each OnPinPadListener key-loading callback.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 密钥装载结果
 */
public enum OnLoadKeyResultEnum {
    SUCCESS, FAIL
}
