/*
 * Runs an EMV transaction, and loads AID and public key data under an operate code, with each call
 * reporting through its own listener.
 */
package com.dorvovan.oaf.api.emv;

/**
 * EMV交易处理
 */
public interface EmvHandler {
    void startEmvProcess(EmvAttributeEntity entity, OnEmvProcessListener listener);

    void loadAID(OperateCodeEnum operateCode, byte[] data, OnLoadEmvAttributeListener listener);

    void loadPublicKey(OperateCodeEnum operateCode, byte[] data, OnLoadEmvAttributeListener listener);
}
