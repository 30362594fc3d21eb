/*
 * Bundles card-search settings: the constructor takes the search mode, timeout and track
 * encryption, and the key index, order id and random data are set afterwards. The setters store
 * the given arrays directly, and only the random data has a getter.
 */
package com.dorvovan.oaf.api.cardReader;

/**
 * 寻卡参数：寻卡方式、超时（秒）、磁道加密方式，以及磁道密钥索引、订单号与分散用的随机数
 */
public class CardReaderEntity {
    private CardReaderTypeEnum type;
    private int timeout;
    private TrackAlgorithmModeEnum mode;
    private int keyIndex;
    private byte[] orderId;
    private byte[] randomData;

    public CardReaderEntity(CardReaderTypeEnum type, int timeout, TrackAlgorithmModeEnum mode) {
        this.type = type;
        this.timeout = timeout;
        this.mode = mode;
    }

    public byte[] getRandomData() {
        return randomData;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setOrderId(byte[] orderId) {
        this.orderId = orderId;
    }

    public void setRandomData(byte[] randomData) {
        this.randomData = randomData;
    }
}
