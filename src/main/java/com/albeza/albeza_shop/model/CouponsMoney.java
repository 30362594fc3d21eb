/*
 * Holds one purchased points coupon as read-only server fields, plus an itemType that client code
 * sets for list display.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 已购买的积分券
 */
public class CouponsMoney implements Serializable {

    private String couponName;
    private String couponNo;
    /**
     * Balance, face value and used points are separate ints, and this class does not check that
     * they agree with one another.
     */
    private int balance;        //剩余积分
    private int faceValue;      //面值
    private int usedCount;      //已用积分
    /**
     * The time strings are kept as received; this class does not parse them.
     */
    private String startTime;
    private String endTime;
    /**
     * Defaults to 0 until setItemType is called.
     */
    private int itemType;       //本地: 列表条目类型

    public String getCouponName() {
        return couponName;
    }

    public String getCouponNo() {
        return couponNo;
    }

    public int getBalance() {
        return balance;
    }

    public int getFaceValue() {
        return faceValue;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
