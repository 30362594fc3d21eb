/*
 * Read-only request to verify a MAC. It names the key owner, certificate format and MAC type, and
 * carries the MAC, the signature and the original text as arrays returned by reference.
 */
package com.dorvovan.oaf.key;

/**
 * 校验MAC请求：密钥属主、证书格式、MAC类型、MAC、签名与原文
 */
public class CheckMAC {
    private int keyOwner;
    private int certificateFormat;
    private int macType;
    private byte[] mac;
    private byte[] sign;
    private byte[] text;

    public int getKeyOwner() {
        return keyOwner;
    }

    public int getCertificateFormat() {
        return certificateFormat;
    }

    public int getMacType() {
        return macType;
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getSign() {
        return sign;
    }

    public byte[] getText() {
        return text;
    }
}
