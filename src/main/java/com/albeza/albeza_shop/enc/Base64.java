package com.albeza.albeza_shop.enc;

import java.nio.charset.StandardCharsets;

/**
 * Base64编码, 加密参数data的每一段RSA密文再做一次Base64
 */
public class Base64 {

    /**
     * @param str 原文(UTF-8)
     * @return 不换行的标准Base64文本
     */
    public static String encode(String str) {
        return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }
}
