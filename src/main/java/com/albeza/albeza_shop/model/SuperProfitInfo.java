/*
 * One promotion-earnings row whose server fields are read-only. dateStr is the one settable field
 * and holds the display text derived from the transDate milliseconds.
 */
package com.albeza.albeza_shop.model;

/**
 * 推广收益明细
 */
public class SuperProfitInfo {

    private long transDate;      //毫秒数
    private String profit;
    private String transAmount;
    private String mobile;
    private String dateStr;      //本地: 显示的日期

    public long getTransDate() {
        return transDate;
    }

    public String getProfit() {
        return profit;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
}
