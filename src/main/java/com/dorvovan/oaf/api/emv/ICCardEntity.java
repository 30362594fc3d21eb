/*
 * Exposes a chip-card transaction's results as text fields plus one int status.
 */
package com.dorvovan.oaf.api.emv;

/**
 * IC卡交易结果
 */
public interface ICCardEntity {
    String getCardNumber();

    String getTrack2();

    String getSerials();

    String getPinString();

    String getExpiryDate();

    /** 55域数据 */
    String getIcData();

    /** 1 表示终端处理失败 */
    int getTerminalDealResult();
}
