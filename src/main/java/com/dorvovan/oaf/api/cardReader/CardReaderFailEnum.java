/*
 * Gives the three reasons onSearchFail can report.
 */
package com.dorvovan.oaf.api.cardReader;

/**
 * 寻卡失败原因
 */
public enum CardReaderFailEnum {
    CANCEL_READ_CARD, READ_CARD_TIMEOUT, READ_CARD_ERROR
}
