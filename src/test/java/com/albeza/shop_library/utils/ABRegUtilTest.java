/*
 * Checks ABRegUtil.isRegiest with phone, Chinese text, account name and URL patterns. A match must
 * cover the whole input, and null or empty input fails.
 */
package com.albeza.shop_library.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ABRegUtil.isRegiest 以调用方实际使用的正则校验: 整串匹配, 空值不通过
 */
public class ABRegUtilTest {

    /**
     * The pattern is 1, then one or more digits, then nine digits, so a match needs at least 11
     * digits. That is why 10 digits, a letter or a trailing space fail.
     */
    private static final String PHONE = "^[1][0-9]+\\d{9}";
    private static final String CHINESE = "([\u4e00-\u9fa5]+)";
    /**
     * Allows Chinese characters, Latin letters, underscore and the two middle-dot forms, 1 to 30
     * characters long, so a digit makes the name fail.
     */
    private static final String ACCOUNT_NAME = "[\u4e00-\u9fa5_a-zA-Z\\·\\•]{1,30}";
    /**
     * Needs an http or https scheme in either letter case, so ftp fails.
     */
    private static final String URL = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";

    @Test
    public void phoneMustBeElevenDigitsStartingWithOne() {
        assertTrue(ABRegUtil.isRegiest("13800138000", PHONE));
        assertFalse(ABRegUtil.isRegiest("23800138000", PHONE));
        assertFalse(ABRegUtil.isRegiest("1380013800", PHONE));
        assertFalse(ABRegUtil.isRegiest("1380013800a", PHONE));
        assertFalse(ABRegUtil.isRegiest("13800138000 ", PHONE));
    }

    @Test
    public void wholeStringMustMatchNotJustAPart() {
        assertTrue(ABRegUtil.isRegiest("张三商店", CHINESE));
        // The CHINESE pattern has no anchors of its own, so this failure shows that isRegiest
        // matches the whole input rather than searching within it.
        assertFalse(ABRegUtil.isRegiest("张三shop", CHINESE));
        assertTrue(ABRegUtil.isRegiest("买买提·艾力", ACCOUNT_NAME));
        assertFalse(ABRegUtil.isRegiest("张三1", ACCOUNT_NAME));
        assertTrue(ABRegUtil.isRegiest("https://ad.example/a/b", URL));
        assertFalse(ABRegUtil.isRegiest("ftp://ad.example/a", URL));
    }

    @Test
    public void missingValueIsNotAccepted() {
        assertFalse(ABRegUtil.isRegiest(null, PHONE));
        assertFalse(ABRegUtil.isRegiest("", CHINESE));
    }
}
