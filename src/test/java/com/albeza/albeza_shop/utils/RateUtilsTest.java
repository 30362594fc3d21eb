/*
 * Checks the withdrawal fee from RateUtils.txRate: the rate is a percentage of the amount, plus a
 * single fee, both read from a TXRateInfo built with Gson.
 */
package com.albeza.albeza_shop.utils;

import static org.junit.Assert.assertEquals;

import com.albeza.albeza_shop.model.TXRateInfo;
import com.google.gson.Gson;

import org.junit.Test;

import java.math.BigDecimal;

/**
 * 提现页面的手续费: 金额 x 费率% + 单笔手续费
 */
public class RateUtilsTest {

    @Test
    public void feeIsPercentOfAmountPlusSingleFee() {
        TXRateInfo rateInfo = new Gson().fromJson("{\"rate\":\"0.6\",\"singleFee\":\"2\"}", TXRateInfo.class);
        // 100 × 0.6% is 0.60, and adding the single fee of 2 gives 2.60. Without singleFee the fee
        // is just 0.60, and a null rate info gives exactly zero.
        assertEquals("2.60", MathUtil.twoNumber(RateUtils.txRate(rateInfo, new BigDecimal("100")).toString()));

        TXRateInfo rateOnly = new Gson().fromJson("{\"rate\":\"0.6\"}", TXRateInfo.class);
        assertEquals("0.60", MathUtil.twoNumber(RateUtils.txRate(rateOnly, new BigDecimal("100")).toString()));
        assertEquals(0, BigDecimal.ZERO.compareTo(RateUtils.txRate(null, new BigDecimal("100"))));
    }
}
