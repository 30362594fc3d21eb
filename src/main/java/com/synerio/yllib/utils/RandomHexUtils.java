/*
 * Produces random uppercase hex strings of a given length from one shared SecureRandom.
 */
package com.synerio.yllib.utils;

import java.security.SecureRandom;

/**
 * 随机数
 */
public class RandomHexUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** length 位大写16进制随机数 */
    public static String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // forDigit gives lowercase a to f, hence toUpperCase. A length of 0 or less yields an
            // empty string.
            sb.append(Character.toUpperCase(Character.forDigit(RANDOM.nextInt(16), 16)));
        }
        return sb.toString();
    }
}
