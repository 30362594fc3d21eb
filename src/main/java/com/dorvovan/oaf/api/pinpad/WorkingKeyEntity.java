/*
 * One working key handed to PinPad.loadWorkingKey. The constructor fixes its type, algorithm,
 * ciphertext and check value, and getters expose them, returning the arrays themselves.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 工作密钥：类型、算法、密钥密文与校验值；mKeyIndex 为解密它的主密钥索引，-1 表示不指定
 */
public class WorkingKeyEntity {
    private WorkKeyTypeEnum wKeyType;
    private DesAlgorithmModeEnum desAlgMode;
    private byte[] data;
    private byte[] checkValue;
    /**
     * -1 means unspecified. Nothing in this class changes it, and loadWorkingKey takes its own
     * master key index argument.
     */
    private int mKeyIndex = -1;

    public WorkingKeyEntity(WorkKeyTypeEnum wKeyType, DesAlgorithmModeEnum desAlgMode, byte[] data, byte[] checkValue) {
        this.wKeyType = wKeyType;
        this.desAlgMode = desAlgMode;
        this.data = data;
        this.checkValue = checkValue;
    }

    public WorkKeyTypeEnum getwKeyType() {
        return wKeyType;
    }

    public DesAlgorithmModeEnum getDesAlgMode() {
        return desAlgMode;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }

    public int getmKeyIndex() {
        return mKeyIndex;
    }
}
