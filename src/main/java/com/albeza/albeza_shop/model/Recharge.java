/*
 * One points-recharge package: id, name, price text, validity in days, bought and bonus points,
 * and a sell-out flag. It is Serializable, so a whole package can go through Java serialization.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 积分充值套餐
 */
public class Recharge implements Serializable {

    private String id;
    private String coupon_name;
    /**
     * Price kept as text, so parse it before any arithmetic.
     */
    private String coupon_amount;
    /**
     * Primitive ints here read 0 when the reply leaves their keys out.
     */
    private int effective_days;
    private int count_recharge;      //购买积分
    private int gift_recharge;       //赠送积分
    /**
     * Test it with "0".equals(getCoupon_sellout()), which stays safe when the value is null.
     */
    private String coupon_sellout;   //"0" 已售罄

    public String getId() {
        return id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    public int getEffective_days() {
        return effective_days;
    }

    public int getCount_recharge() {
        return count_recharge;
    }

    public int getGift_recharge() {
        return gift_recharge;
    }

    public String getCoupon_sellout() {
        return coupon_sellout;
    }
}
