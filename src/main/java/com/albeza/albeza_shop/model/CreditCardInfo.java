/*
 * Holds one card from the card wallet. Its natural order puts cards whose reminder is due first,
 * so sorting a list brings them to the top.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 卡包中的银行卡, effective_date 为空的是借记卡
 */
public class CreditCardInfo implements Serializable, Comparable<CreditCardInfo> {

    private String account_no;
    private String bank_name;
    private String bank_code;
    private String effective_date;
    private String mobile;
    private String repayment_date;
    private String warn_switch;     //"1" 开启还款提醒
    private String warn_day;
    /**
     * A primitive boolean, so false when the reply has no value.
     */
    private boolean warn_status;    //到了提醒时间

    public String getAccount_no() {
        return account_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_code() {
        return bank_code;
    }

    public String getEffective_date() {
        return effective_date;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRepayment_date() {
        return repayment_date;
    }

    public String getWarn_switch() {
        return warn_switch;
    }

    public String getWarn_day() {
        return warn_day;
    }

    public boolean isWarn_status() {
        return warn_status;
    }

    /**
     * 需要还款提醒的卡排在前面, 其余保持原顺序
     */
    @Override
    public int compareTo(CreditCardInfo another) {
        // Arguments are reversed: when this card is true and the other is false, compare(false,
        // true) is -1, so this card sorts first; equal flags return 0, and a stable sort such as
        // Collections.sort keeps their order.
        return Boolean.compare(another.warn_status, warn_status);
    }
}
