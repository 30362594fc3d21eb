/*
 * Chooses whether an EncryptionEntity request encrypts or decrypts its data.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 加密或解密
 */
public enum DesModeEnum {
    ENCRYPT, DECRYPT
}
