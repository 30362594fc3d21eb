/*
 * Receives the result of PinPad.inputPin: either a PIN block or a failure reason.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 输入密码回调
 */
public interface OnInputPinListener {
    void onInputPinSuccess(InputPinEntity inputPinEntity);

    void onInputPinFail(InputPinFailEnum inputPinFailEnum);
}
