/*
 * Carries what a PIN-entry prompt needs: the amount as text, the remaining try count and the
 * encryption way code.
 */
package com.dorvovan.libpboc.callback;

/**
 * 输入密码提示：金额、剩余次数与加密方式
 */
public class InputPwdInfo {
    private String amount;
    private int pinTryCount;
    private int iccEncryptWay;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPinTryCount(int pinTryCount) {
        this.pinTryCount = pinTryCount;
    }

    public void setIccEncryptWay(int iccEncryptWay) {
        this.iccEncryptWay = iccEncryptWay;
    }
}
