package com.albeza.albeza_shop.utils;

import com.albeza.albeza_shop.model.TXRateInfo;

import java.math.BigDecimal;

/**
 * 提现手续费计算
 */
public class RateUtils {

    /**
     * 手续费 = 金额 x 费率(百分数) / 100 + 单笔手续费, 不取整(显示时由 MathUtil.twoNumber 保留两位)
     *
     * @param rateInfo 费率, 为空时手续费为0
     * @param money    提现金额
     */
    public static BigDecimal txRate(TXRateInfo rateInfo, BigDecimal money) {
        if (rateInfo == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal rate = toDecimal(rateInfo.getRate());
        BigDecimal singleFee = toDecimal(rateInfo.getSingleFee());
        return money.multiply(rate).divide(new BigDecimal(100)).add(singleFee);
    }

    private static BigDecimal toDecimal(String value) {
        return MathUtil.isDouble(value) ? new BigDecimal(value.trim()) : BigDecimal.ZERO;
    }
}
