/*
 * Collects the settings for startEmvProcess through setters, one per field. The amount is kept as
 * a string, so formatting it as twelve digits of cents is left to the caller; 1.50, for example,
 * would be "000000000150". TEK2_TEXT keeps the given array itself.
 */
package com.dorvovan.oaf.api.emv;

/**
 * EMV交易参数：授权金额（12位分）、流程、交易类型、是否强制联机、是否输密码、是否非接，以及磁道加密数据
 */
public class EmvAttributeEntity {
    private String authAccount;
    private EmvTransFlowEnum emvProcess;
    private TradeTypeEnum tradeType;
    private boolean forceOnLine;
    private boolean needInputPin;
    private boolean isRf;
    private byte[] TEK2_TEXT;

    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

    public void setEmvProcess(EmvTransFlowEnum emvProcess) {
        this.emvProcess = emvProcess;
    }

    public void setTradeType(TradeTypeEnum tradeType) {
        this.tradeType = tradeType;
    }

    public void setForceOnLine(boolean forceOnLine) {
        this.forceOnLine = forceOnLine;
    }

    public void setNeedInputPin(boolean needInputPin) {
        this.needInputPin = needInputPin;
    }

    public void setIsRf(boolean isRf) {
        this.isRf = isRf;
    }

    public void setTEK2_TEXT(byte[] TEK2_TEXT) {
        this.TEK2_TEXT = TEK2_TEXT;
    }
}
