/*
 * Checks EncPass against a fresh 1024-bit RSA key pair whose public half is put in
 * MyApplication.publicKey. The output must be hex with 256 characters per 128-byte block, and
 * decrypting block by block with the private key must give back the UTF-8 text.
 */
package com.albeza.albeza_shop.enc;

import static org.junit.Assert.assertEquals;

import com.albeza.albeza_shop.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/**
 * 登录密码等用 pub/merPubData.do 下发的公钥加密, 服务端用私钥能解出原文
 */
public class EncRSATest {

    private KeyPair keyPair;

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        // 与接口返回的 loginPubkey 相同: X.509 公钥的 Base64
        MyApplication.publicKey = java.util.Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    @After
    public void tearDown() {
        // Reset after each test so that no key is left in the shared static for other tests.
        MyApplication.publicKey = null;
    }

    @Test
    public void passwordDecryptsWithThePrivateKey() throws Exception {
        String encrypted = EncRSA.EncPass("abc123");

        // A 1024-bit key gives 128-byte ciphertext blocks, written as 256 hex characters; "abc123"
        // fits in one block.
        assertEquals(256, encrypted.length());
        assertEquals("abc123", decrypt(encrypted));
    }

    @Test
    public void textLongerThanOneBlockIsEncryptedInBlocks() throws Exception {
        // In UTF-8 each "卡号" is 6 bytes, so the text is 30×6 + 50 digit bytes + 30 '&' = 260
        // bytes. That is more than the 117 bytes one PKCS#1 block holds under this key.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append("卡号").append(i).append('&');
        }

        String encrypted = EncRSA.EncPass(text.toString());

        assertEquals(0, encrypted.length() % 256);
        assertEquals(text.toString(), decrypt(encrypted));
    }

    @Test(expected = Exception.class)
    public void missingPublicKeyThrows() throws Exception {
        MyApplication.publicKey = null;
        EncRSA.EncPass("abc123");
    }

    /**
     * 十六进制密文按128字节一块解密
     */
    private String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Assumes the data length is a multiple of 128. Each block is decrypted on its own and the
        // plaintext pieces are joined.
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, 128));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
