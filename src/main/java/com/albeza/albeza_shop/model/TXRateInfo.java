package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 提现费率(serviceRate): 手续费 = 金额 x rate% + singleFee
 */
public class TXRateInfo implements Serializable {

    private String rate;         //费率, 百分数
    private String singleFee;    //单笔手续费, 元

    public String getRate() {
        return rate;
    }

    public String getSingleFee() {
        return singleFee;
    }
}
