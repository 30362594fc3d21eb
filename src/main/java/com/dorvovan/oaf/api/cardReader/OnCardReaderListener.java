/*
 * Receives a card search's outcome: card details, or a CardReaderFailEnum reason.
 */
package com.dorvovan.oaf.api.cardReader;

/**
 * 寻卡回调
 */
public interface OnCardReaderListener {
    void onSearchResult(CardInfoEntity cardInfoEntity);

    void onSearchFail(CardReaderFailEnum cardReaderFailEnum);
}
