/*
 * Computes the MD5 digest of the input's UTF-8 bytes and returns it as 32 lowercase hex
 * characters. Checked exceptions are rethrown as IllegalStateException.
 */
package com.albeza.albeza_shop.enc;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 用于hmac、transMac和加密参数的sign
 */
public class Md5 {

    /**
     * @param str 原文(UTF-8)
     * @return 32位小写十六进制摘要
     */
    public static String encode(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires every platform to support MD5 and UTF-8, so this branch is not
            // expected to run; wrapping it keeps encode free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
