/*
 * One order row with its number, creation time, phone number and amount, exposed only through
 * getters.
 */
package com.albeza.albeza_shop.model;

/**
 * 我的订单
 */
public class MyOrder {

    private String order_no;
    /**
     * A primitive long, so a missing key reads 0.
     */
    private long create_time;
    private String mobile_no;
    /**
     * Amount kept as text, so parse it before doing any arithmetic.
     */
    private String trans_amount;

    public String getOrder_no() {
        return order_no;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getTrans_amount() {
        return trans_amount;
    }
}
