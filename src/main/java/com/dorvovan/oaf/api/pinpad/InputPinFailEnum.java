/*
 * Passed to OnInputPinListener.onInputPinFail when PIN entry yields no PIN block.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 输入密码未得到PIN块的原因，ENTER_BYPASS 为持卡人直接按确认（无密码）
 */
public enum InputPinFailEnum {
    CANCEL_INPUT, OTHER_ERROR, PINKEY_NOT_EXIST, INPUT_TIMEOUT, ENTER_BYPASS
}
