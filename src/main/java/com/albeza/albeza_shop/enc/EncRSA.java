/*
 * Encrypts a string with the public key stored in MyApplication.publicKey and returns the
 * ciphertext as lowercase hex text. The key text is cleaned and parsed on every call, the
 * plaintext is cut into blocks that fit the key, and the encrypted blocks are joined.
 */
package com.albeza.albeza_shop.enc;

import com.albeza.albeza_shop.app.MyApplication;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密(RSA/ECB/PKCS1Padding)
 * 公钥为 pub/merPubData.do 返回的 loginPubkey (X.509格式公钥的Base64), 保存在 MyApplication.publicKey
 */
public class EncRSA {

    /**
     * 用登录公钥加密
     * 明文按UTF-8字节分块(每块 密钥字节数-11, 1024位密钥即117字节), 各块密文依次相连
     *
     * @param str 明文, 如登录密码、支付密码, 或 AllUtils.setReqParam 中117字符的一段
     * @return 密文的十六进制文本(小写)
     * @throws Exception 公钥为空或格式不对
     */
    public static String EncPass(String str) throws Exception {
        // Removes PEM header and footer lines such as "-----BEGIN PUBLIC KEY-----" and all
        // whitespace, so only the Base64 body reaches the decoder; a null key throws here.
        String key = MyApplication.publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(key)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] data = str.getBytes(StandardCharsets.UTF_8);
        // PKCS#1 v1.5 padding uses 11 bytes of each block, so a 1024-bit key gives 128 - 11 = 117
        // bytes and a 2048-bit key gives 256 - 11 = 245 bytes.
        int block = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The i == 0 test makes empty input still encrypt one zero-length block; 250 bytes with a
        // 117-byte block gives chunks of 117, 117 and 16, so 3 x 128 = 384 bytes, which is 768 hex
        // characters.
        for (int i = 0; i < data.length || i == 0; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : out.toByteArray()) {
            // Masking gives 0 to 255, so each byte prints as exactly two hex digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
