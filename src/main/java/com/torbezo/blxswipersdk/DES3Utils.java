/*
 * Supplies single DES and triple DES helpers, a MAC built from two DES passes, and converters
 * between hex text and byte arrays. Hex strings enter through String2Hex, which always returns one
 * extra zero byte at the end. The triple DES methods subtract that byte when they size the key,
 * and the DES methods let DESKeySpec read only the first eight bytes. calMac chains these pieces:
 * it XORs the message into one 8-byte block, encrypts half of its hex form, mixes in the other
 * half and encrypts again. Failures are printed and come back as a null result rather than an
 * exception.
 */
package com.torbezo.blxswipersdk;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

class DES3Utils {
    /**
     * Uppercase hex digits indexed by a nibble value 0 to 15, used by HexToAscii.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Encrypts src with the triple DES key, passing Algorithm to both SecretKeySpec and
     * Cipher.getInstance, so Algorithm also picks mode and padding. Returns null on an unsupported
     * key length or on any exception.
     */
    public byte[] DES3_EncryptECBMode(byte[] src, byte[] key, String Algorithm) {
        byte[] bs = null;
        try {
            // key arrays built by String2Hex carry one trailing extra byte
            int key_len = key.length - 1;
            byte[] inkey = new byte[24];
            System.out.println("ken_len = " + key_len);
            // A 16-byte key is widened to 24 bytes as K1 K2 K1: bytes 0..15 are copied, then bytes
            // 0..7 again at offset 16. For example, 32 hex chars through String2Hex give 17 bytes,
            // so key_len is 16.
            if (key_len == 16) {
                System.arraycopy(key, 0, inkey, 0, key_len);
                System.arraycopy(key, 0, inkey, key_len, 8);
            } else {
                // Any other length returns null before a cipher is built; for example, 16 hex
                // chars give a 9-byte array, so key_len is 8.
                if (key_len != 24) {
                    return bs;
                }
                System.arraycopy(key, 0, inkey, 0, key_len);
            }
            SecretKey deskey = new SecretKeySpec(inkey, Algorithm);
            Cipher c1 = Cipher.getInstance(Algorithm);
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            bs = c1.doFinal(src);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return bs;
    }

    /**
     * Computes an 8-hex-char MAC of the hex text MacText under the hex DES key. The XOR step needs
     * at least 8 bytes back from the first DES pass.
     */
    public String calMac(String MacText, String key) {
        int gCount;
        // The byte count rounds up to whole 8-byte blocks: 20 hex chars give macLen 10 and gCount
        // 2, so mab is 16 bytes and its last 6 stay zero as padding. An odd trailing hex char is
        // dropped by the division.
        int macLen = MacText.length() / 2;
        if (macLen % 8 == 0) {
            gCount = macLen / 8;
        } else {
            gCount = (macLen / 8) + 1;
        }
        byte[] mab = new byte[gCount * 8];
        byte[] macTextC = String2Hex(MacText);
        System.arraycopy(macTextC, 0, mab, 0, macLen);
        byte[] resultB1 = {0, 0, 0, 0, 0, 0, 0, 0};
        // XORs every 8-byte block into resultB1; an empty MacText leaves it all zero.
        for (int i = 0; i < gCount; i++) {
            for (int j = 0; j < 8; j++) {
                int offset = i * 8;
                resultB1[j] = (byte) (resultB1[j] ^ mab[j + offset]);
            }
        }
        // resultB1 becomes 16 hex chars. The first 8 chars, which stand for bytes 0..3, go back
        // through String2Hex and give 4 bytes plus the trailing zero, a 5-byte input to the first
        // pass.
        String resultB1HexS = HexToAscii(resultB1, 8);
        String resultB1HexS08 = resultB1HexS.substring(0, 8);
        byte[] resultB1HexC = String2Hex(resultB1HexS08);
        byte[] keyB = String2Hex(key);
        byte[] resultB1HexC2 = DES_EncryptECBMode(resultB1HexC, keyB);
        String resultB1HexS816 = resultB1HexS.substring(8, 16);
        // The last 8 hex chars are taken as their character codes rather than decoded, so 8 ASCII
        // bytes are XORed into the first 8 bytes of the first pass output.
        byte[] resultB1HexC816 = resultB1HexS816.getBytes();
        for (int i = 0; i < 8; i++) {
            resultB1HexC2[i] = (byte) (resultB1HexC2[i] ^ resultB1HexC816[i]);
        }
        byte[] resultB1HexC3 = DES_EncryptECBMode(resultB1HexC2, keyB);
        // Only the first 4 bytes of the second pass are kept, hex-encoded as the 8-char MAC.
        String macStr = HexToAscii(resultB1HexC3, 4);
        return macStr;
    }

    /**
     * Mirror of DES3_EncryptECBMode using DECRYPT_MODE: the key is widened the same way, and a bad
     * key length or an exception gives null. src must fit the mode and padding that Algorithm
     * selects.
     */
    public byte[] DES3_DecryptECBMode(byte[] src, byte[] key, String Algorithm) {
        byte[] bs = null;
        try {
            // key arrays built by String2Hex carry one trailing extra byte
            int key_len = key.length - 1;
            byte[] inkey = new byte[24];
            System.out.println("ken_len = " + key_len);
            if (key_len == 16) {
                System.arraycopy(key, 0, inkey, 0, key_len);
                System.arraycopy(key, 0, inkey, key_len, 8);
            } else {
                if (key_len != 24) {
                    return bs;
                }
                System.arraycopy(key, 0, inkey, 0, key_len);
            }
            SecretKey deskey = new SecretKeySpec(inkey, Algorithm);
            Cipher c1 = Cipher.getInstance(Algorithm);
            c1.init(Cipher.DECRYPT_MODE, deskey);
            bs = c1.doFinal(src);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return bs;
    }

    /**
     * Single DES with the "DES" transformation, so mode and padding come from provider defaults.
     * DESKeySpec uses only the first 8 bytes of key and rejects shorter arrays. That error and any
     * other is caught as Throwable, printed, and turned into null.
     */
    public byte[] DES_EncryptECBMode(byte[] content, byte[] key) {
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES");
            // The SecureRandom is passed to init only as a randomness source; it plays no part in
            // the key.
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            byte[] res = cipher.doFinal(content);
            return res;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypting counterpart of DES_EncryptECBMode, built the same way, so content must be
     * ciphertext made with the same transformation and key. Errors give null.
     */
    public byte[] DES_DecryptECBMode(byte[] content, byte[] key) {
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);
            byte[] res = cipher.doFinal(content);
            return res;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes pairs of hex chars into bytes; upper and lower case A-F both work. The result has
     * len/2 + 1 bytes and its last byte is never written, so it stays zero, and an odd final char
     * is ignored: "1A" gives {0x1A, 0x00} and "ABC" gives {0xAB, 0x00}.
     */
    public byte[] String2Hex(String str) {
        byte[] temp = str.getBytes();
        int len = str.length();
        byte[] resp = new byte[(len / 2) + 1];
        for (int i = 0; i < len / 2; i++) {
            // The high char is checked for letters first, while the low char is checked for digits
            // first. Either way, once a char maps to 0..15 it falls outside every later range, so
            // it is never converted twice. Chars that are not hex digits keep their raw code.
            if (temp[i * 2] <= 70 && temp[i * 2] >= 65) {
                temp[i * 2] = (byte) (temp[i * 2] - 65);
                temp[i * 2] = (byte) (temp[i * 2] + 10);
            }
            if (temp[i * 2] <= 102 && temp[i * 2] >= 97) {
                temp[i * 2] = (byte) (temp[i * 2] - 97);
                temp[i * 2] = (byte) (temp[i * 2] + 10);
            }
            if (temp[i * 2] <= 57 && temp[i * 2] >= 48) {
                temp[i * 2] = (byte) (temp[i * 2] - 48);
            }
            if (temp[(i * 2) + 1] <= 57 && temp[(i * 2) + 1] >= 48) {
                temp[(i * 2) + 1] = (byte) (temp[(i * 2) + 1] - 48);
            }
            if (temp[(i * 2) + 1] <= 70 && temp[(i * 2) + 1] >= 65) {
                temp[(i * 2) + 1] = (byte) (temp[(i * 2) + 1] - 65);
                temp[(i * 2) + 1] = (byte) (temp[(i * 2) + 1] + 10);
            }
            if (temp[(i * 2) + 1] <= 102 && temp[(i * 2) + 1] >= 97) {
                temp[(i * 2) + 1] = (byte) (temp[(i * 2) + 1] - 97);
                temp[(i * 2) + 1] = (byte) (temp[(i * 2) + 1] + 10);
            }
            // Adds the low nibble to the high nibble shifted by 4: '1' and 'A' become 1 and 10,
            // giving 16*1 + 10 = 26, which is 0x1A.
            resp[i] = (byte) ((temp[(i * 2) + 1] << 0) + (temp[i * 2] << 4));
        }
        return resp;
    }

    /**
     * Encodes the first nLen bytes of data as 2*nLen uppercase hex chars. Masking with 255 keeps
     * negative bytes positive, so (byte) -1 becomes "FF". data must hold at least nLen bytes.
     */
    public String HexToAscii(byte[] data, int nLen) {
        char[] hexChars = new char[nLen * 2];
        for (int j = 0; j < nLen; j++) {
            int v = data[j] & 255;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[(j * 2) + 1] = hexArray[v & 15];
        }
        return new String(hexChars);
    }

    /**
     * Round-trips a fixed plaintext and key through the single DES helpers and prints labelled
     * plaintext, ciphertext and decrypted text. Both inputs pass through String2Hex, so the cipher
     * gets 9 bytes of plaintext, and only the first 8 bytes of each result are printed.
     */
    public void des_test() {
        String plain = "ccccccccdddddddd";
        String key = "aaaaaaaaaaaaaaaa";
        byte[] plain_byte = String2Hex(plain);
        byte[] key_byte = String2Hex(key);
        System.out.println("加密前明文：" + plain);
        byte[] chiper = DES_EncryptECBMode(plain_byte, key_byte);
        System.out.println("加密后密文：" + HexToAscii(chiper, 8));
        byte[] plain1 = DES_DecryptECBMode(chiper, key_byte);
        System.out.println("解密后明文：" + HexToAscii(plain1, 8));
    }
}
