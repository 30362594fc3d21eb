/*
 * Holds one device-application record. Every field is a read-only String, so the whole object can
 * be serialized and placed in a Bundle.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 机具申请记录, status: "0" 待处理, "1" 处理中, "2" 已完成
 */
public class ApplyRecordInfo implements Serializable {

    private String hp_name;
    /**
     * Compare as text, for example "2".equals(status); a missing status is null.
     */
    private String status;
    private String mark;
    /**
     * Must go through Long.parseLong before use as a time; text that is null or not numeric throws
     * NumberFormatException.
     */
    private String create_time;     //毫秒数
    private String merchant_name;
    private String merchant_no;
    private String mobilephone;
    private String agent_name;
    private String address;

    public String getHp_name() {
        return hp_name;
    }

    public String getStatus() {
        return status;
    }

    public String getMark() {
        return mark;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getMerchant_no() {
        return merchant_no;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public String getAddress() {
        return address;
    }
}
