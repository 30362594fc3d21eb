/*
 * Holds one bonus record as a fully mutable bean: every field has a setter, so it can be built
 * locally as well as from server data. cid has a setter but no getter.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 鼓励金
 */
public class GiveMoney implements Serializable {

    /**
     * A local list-row type, 0 until set.
     */
    private int itemType;
    private int cid;
    /**
     * balance, rem and face_value are doubles; this class does not check their relation, and
     * binary floating point may show small rounding errors in sums.
     */
    private double balance;
    private String cancel_verification_code;
    /**
     * Compare as text, since only the value "1" is given a meaning.
     */
    private String coupon_code;       //"1" 注册送, 其他为签到送
    /**
     * The time fields are stored as given, with no parsing or format check.
     */
    private String create_time;
    private String start_time;
    private String end_time;
    private double rem;               //已使用
    private double face_value;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCancel_verification_code() {
        return cancel_verification_code;
    }

    public void setCancel_verification_code(String cancel_verification_code) {
        this.cancel_verification_code = cancel_verification_code;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public double getRem() {
        return rem;
    }

    public void setRem(double rem) {
        this.rem = rem;
    }

    public double getFace_value() {
        return face_value;
    }

    public void setFace_value(double face_value) {
        this.face_value = face_value;
    }
}
