/*
 * Holder for one card read: the card type from BasicReaderListeners, account, holder name, expiry,
 * track 2, IC sequence number, tag-55 bytes and encrypted PIN. Only setters are declared, and each
 * stores its argument as given.
 */
package com.landicorp.android.mpos.newReader;

import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 一次读卡得到的卡片信息。
 */
public class MposCardInfo {
    private BasicReaderListeners.CardType cardType;
    private String account;
    private String cardHolderName;
    private String cardExpDate;
    private String track2Data;
    private String icCardSeqNumber;
    /**
     * Raw bytes, unlike the string fields above, stored without a copy.
     */
    private byte[] icTag55Data;
    private byte[] encrypPin;

    public void setCardType(BasicReaderListeners.CardType cardType) {
        this.cardType = cardType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCardExpDate(String cardExpDate) {
        this.cardExpDate = cardExpDate;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public void setIcCardSeqNumber(String icCardSeqNumber) {
        this.icCardSeqNumber = icCardSeqNumber;
    }

    public void setIcTag55Data(byte[] icTag55Data) {
        this.icTag55Data = icTag55Data;
    }

    public void setEncrypPin(byte[] encrypPin) {
        this.encrypPin = encrypPin;
    }
}
