/*
 * Holds one row of a settlement list. Server fields are read-only, while flag, trans_date and
 * money have setters so that rows such as date headers can be built or changed locally.
 */
package com.albeza.albeza_shop.model;

/**
 * 到账记录: flag 1 为日期标题行, 2 为记录行
 */
public class AccountInfo {

    /**
     * Defaults to 0 when never set, which is neither of the two documented row kinds.
     */
    private int flag;
    private String id;
    private String pay_method;
    private String settle_type;    //"1" T0, "2" 手工提现, 其他 T1
    /**
     * Numeric time value; a missing key reads as 0.
     */
    private long create_time;
    private String out_amount;
    private String trans_date;
    /**
     * Local double, unlike the String out_amount, so totals can be added up without parsing.
     */
    private double money;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getSettle_type() {
        return settle_type;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getOut_amount() {
        return out_amount;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public void setTrans_date(String trans_date) {
        this.trans_date = trans_date;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
