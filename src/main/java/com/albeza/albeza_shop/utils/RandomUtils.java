package com.albeza.albeza_shop.utils;

import java.util.Random;

/**
 * 随机数
 */
public class RandomUtils {

    private static final Random RANDOM = new Random();

    /**
     * @param length 位数
     * @return 由 length 个随机数字组成的文本, 如流水号的尾数
     */
    public static String getRandomNumbers(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
