/*
 * Reports the outcome of each EMV parameter operation; the get, AID and public-key callbacks also
 * carry returned bytes.
 */
package com.dorvovan.oaf.api.emv;

/**
 * EMV参数装载回调
 */
public interface OnLoadEmvAttributeListener {
    void onSetTlv(LoadEmvAttributeEnum result);

    void onGetTlv(LoadEmvAttributeEnum result, byte[] data);

    void onUpdateAID(LoadEmvAttributeEnum result, byte[] data);

    void onUpdatePublicKey(LoadEmvAttributeEnum result, byte[] data);
}
