/*
 * MAC algorithm selector for PinPad.calculateMAC; ECB is its only value.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * MAC算法
 */
public enum MacTypeEnum {
    ECB
}
