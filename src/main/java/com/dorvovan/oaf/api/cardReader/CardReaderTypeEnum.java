/*
 * Has a single search mode, passed to the CardReaderEntity constructor.
 */
package com.dorvovan.oaf.api.cardReader;

/**
 * 寻卡方式：等待刷卡、插卡或挥卡
 */
public enum CardReaderTypeEnum {
    WAIT_MAG_IC_RF_CARD
}
