/*
 * Holds one static helper that builds random keys from java.util.UUID.
 */
package com.albeza.albeza_shop.utils;

import java.util.UUID;

public class Utils {

    /**
     * 32位随机串(去掉横线的UUID), 用作图片验证码的key
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
