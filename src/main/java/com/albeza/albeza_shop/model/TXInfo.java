/*
 * One withdrawal record. amount, fee and status come as text, and createTime is epoch milliseconds
 * that has to be formatted before it is displayed.
 */
package com.albeza.albeza_shop.model;

/**
 * 提现记录(cashDetail)
 */
public class TXInfo {

    private String amount;       //提现金额
    private String fee;          //手续费
    private String status;       //状态
    private long createTime;     //毫秒数

    public String getAmount() {
        return amount;
    }

    public String getFee() {
        return fee;
    }

    public String getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }
}
