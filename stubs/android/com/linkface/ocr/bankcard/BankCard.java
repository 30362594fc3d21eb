package com.linkface.ocr.bankcard;

/**
 * Stand-in for the linkface OCR SDK's bank-card scan result (SDK not served by any registry):
 * the raw result bytes that the app posts to the OCR parse service.
 */
public class BankCard {

    private byte[] cardResult;

    public byte[] getCardResult() {
        return cardResult;
    }
}
