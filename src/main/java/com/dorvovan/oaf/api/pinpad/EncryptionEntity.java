/*
 * Carries one encrypt or decrypt request. The key index and work-key type pick the key,
 * DesAlgorithmModeEnum and DesModeEnum pick the algorithm and direction, and the init vector and
 * data are the input, returned by reference.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 加解密请求：密钥索引与类型、算法、加密或解密、初始向量与数据
 */
public class EncryptionEntity {
    private int keyIndex;
    private WorkKeyTypeEnum wKeyType;
    private DesAlgorithmModeEnum desAlgorithmModeEnum;
    private DesModeEnum desModeEnum;
    private byte[] initVector;
    private byte[] data;

    public int getKeyIndex() {
        return keyIndex;
    }

    public WorkKeyTypeEnum getwKeyType() {
        return wKeyType;
    }

    public DesAlgorithmModeEnum getDesAlgorithmModeEnum() {
        return desAlgorithmModeEnum;
    }

    public DesModeEnum getDesModeEnum() {
        return desModeEnum;
    }

    public byte[] getInitVector() {
        return initVector;
    }

    public byte[] getData() {
        return data;
    }
}
