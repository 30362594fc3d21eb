/*
 * One points-deduction record, read-only and Serializable. Every field is kept as the text the
 * server sent, including verificationFee, createTime and the single couponNos string.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 积分抵扣记录, couponStatus "4" 为特殊展示
 */
public class UsedCoupons implements Serializable {

    private String orderNo;
    private String verificationFee;
    private String createTime;
    private String couponNos;
    private String couponStatus;
    private String tid;              //交易订单号

    public String getOrderNo() {
        return orderNo;
    }

    public String getVerificationFee() {
        return verificationFee;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCouponNos() {
        return couponNos;
    }

    public String getCouponStatus() {
        return couponStatus;
    }

    public String getTid() {
        return tid;
    }
}
