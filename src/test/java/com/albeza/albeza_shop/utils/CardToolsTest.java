/*
 * Checks the ID-number and bank-card validators. `checkCard` returns true for an invalid ID,
 * including null, and false for a valid one. `isBankCardNo` returns true only for an all-digit
 * number that passes the Luhn check.
 */
package com.albeza.albeza_shop.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 进件、实名认证、服务资料修改时的身份证号和银行卡号校验
 */
public class CardToolsTest {

    @Test
    public void checkCardIsTrueOnlyForInvalidIdNumbers() {
        // 校验码正确的18位号码(X 大小写均可)和15位旧号码有效
        assertFalse(CardTools.getInstance().checkCard("11010519491231002X"));
        // Lower-case x is accepted as the check character.
        assertFalse(CardTools.getInstance().checkCard("11010519491231002x"));
        assertFalse(CardTools.getInstance().checkCard("110105491231002"));

        // 校验码错误、出生日期不存在、位数不对、为空
        assertTrue(CardTools.getInstance().checkCard("110105194912310021"));
        assertTrue(CardTools.getInstance().checkCard("110105194902300025"));
        assertTrue(CardTools.getInstance().checkCard("11010519491231002"));
        assertTrue(CardTools.getInstance().checkCard(null));
    }

    @Test
    public void bankCardNumberNeedsDigitsAndLuhnCheck() {
        assertTrue(CardTools.getInstance().isBankCardNo("6222021234567890128"));

        // `isBankCardNo` is static; it is called both through the instance and directly.
        assertFalse(CardTools.isBankCardNo("6222021234567890127"));
        // Spaces make the number non-digit, so a grouped card number is rejected before any
        // checksum.
        assertFalse(CardTools.isBankCardNo("6222 0212 3456 7890"));
        assertFalse(CardTools.isBankCardNo(null));
    }
}
