/*
 * Read-only row for one swipe terminal, named by the server's own keys SN, type_name and bp_name.
 */
package com.albeza.albeza_shop.model;

/**
 * 商户名下的刷卡机具
 */
public class SwipeDeviceInfo {

    private String type_name;
    private String SN;
    private String bp_name;

    public String getType_name() {
        return type_name;
    }

    public String getSN() {
        return SN;
    }

    public String getBp_name() {
        return bp_name;
    }
}
