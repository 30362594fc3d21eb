/*
 * Wraps the PIN block given to OnInputPinListener.onInputPinSuccess, stored as passed.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 输入密码结果：PIN块
 */
public class InputPinEntity {
    private byte[] data;

    public InputPinEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
