package com.dorvovan.oaf.api.cardReader;

/**
 * 寻卡结果
 */
public interface CardInfoEntity {
    /** 0x01、0x21 磁条卡，0x02 IC卡，0x04 非接卡，0x41 须插IC卡 */
    int getCardType();

    String getCardNumber();

    String getTrack1();

    String getTrack2();

    String getTrack3();

    String getExpiryDate();
}
