/*
 * Reports key-loading outcomes separately for master keys, encrypted master keys and working keys.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 密钥装载回调
 */
public interface OnPinPadListener {
    void onLoadMasterKey(OnLoadKeyResultEnum result);

    void onLoadEncryptMKey(OnLoadKeyResultEnum result);

    void onLoadWorkingKey(OnLoadKeyResultEnum result);
}
