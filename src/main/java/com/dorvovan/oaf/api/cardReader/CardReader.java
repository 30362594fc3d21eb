/*
 * Starts a card search described by an entity, and the results arrive through the listener.
 */
package com.dorvovan.oaf.api.cardReader;

/**
 * 读卡器
 */
public interface CardReader {
    void startSearch(CardReaderEntity entity, OnCardReaderListener listener);
}
