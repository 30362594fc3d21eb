/*
 * One row of the merchant list as parsed. merStatus and title are the only fields with setters, so
 * a row can be relabelled after parsing while the other fields stay read-only.
 */
package com.albeza.albeza_shop.model;

/**
 * 我的商户列表条目, merStatus: "CREATE" 已注册, "CHECK_IN" 已入网
 */
public class SuperMerInfo {

    private String merchantName;
    private String phone;
    private String createTime;
    private String merStatus;
    private String title;

    public String getMerchantName() {
        return merchantName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMerStatus() {
        return merStatus;
    }

    public void setMerStatus(String merStatus) {
        this.merStatus = merStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
