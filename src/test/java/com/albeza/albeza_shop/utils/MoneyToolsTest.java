/*
 * Checks amount validation for payment and withdrawal input, and the formatting of money to two
 * decimals. Both are static calls that take plain text or a number.
 */
package com.albeza.albeza_shop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 收款、提现金额的校验和两位小数的格式化
 */
public class MoneyToolsTest {

    @Test
    public void isAmountAcceptsAtMostTwoDecimals() {
        assertTrue(MoneyTools.isAmount("0.5"));
        assertTrue(MoneyTools.isAmount("1200.05"));

        // Rejected inputs are three decimals, a leading zero on a whole number, a thousands
        // separator, empty text and null, while 0.5 shows a leading zero before the point is
        // allowed.
        assertFalse(MoneyTools.isAmount("12.345"));
        assertFalse(MoneyTools.isAmount("012"));
        assertFalse(MoneyTools.isAmount("1,200"));
        assertFalse(MoneyTools.isAmount(""));
        assertFalse(MoneyTools.isAmount(null));
    }

    @Test
    public void twoNumberRoundsHalfUpAndTreatsBadTextAsZero() {
        assertEquals("12.50", MathUtil.twoNumber("12.5"));
        // 0.125 becomes 0.13, so a half rounds up. Text that is not a number and null both come
        // out as 0.00 rather than throwing.
        assertEquals("0.13", MathUtil.twoNumber("0.125"));
        assertEquals("3.00", MathUtil.twoNumber(3));
        assertEquals("0.00", MathUtil.twoNumber("abc"));
        assertEquals("0.00", MathUtil.twoNumber((String) null));
    }
}
