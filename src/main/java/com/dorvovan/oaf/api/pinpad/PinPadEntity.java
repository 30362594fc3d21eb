/*
 * Parameters for PinPad.inputPin. The timeout, prompt line and display mode are fixed at
 * construction. The PIN key type is set separately and stays 0 if it is never set.
 */
package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.oaf.api.display.DisplayModeEnum;

/**
 * 输入密码参数：超时（秒）、提示所在行、显示方式与PIN密钥类型
 */
public class PinPadEntity {
    private int timeout;
    private int line;
    private DisplayModeEnum mode;
    private int tpkType;

    public PinPadEntity(int timeout, int line, DisplayModeEnum mode) {
        this.timeout = timeout;
        this.line = line;
        this.mode = mode;
    }

    public void setTpkType(int tpkType) {
        this.tpkType = tpkType;
    }
}
