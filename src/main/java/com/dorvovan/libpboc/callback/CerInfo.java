/*
 * Carries a cardholder's certificate name and number, set through two setters.
 */
package com.dorvovan.libpboc.callback;

/**
 * 持卡人证件信息
 */
public class CerInfo {
    private String cerName;
    private String cerNo;

    public void setCerName(String cerName) {
        this.cerName = cerName;
    }

    public void setCerNo(String cerNo) {
        this.cerNo = cerNo;
    }
}
