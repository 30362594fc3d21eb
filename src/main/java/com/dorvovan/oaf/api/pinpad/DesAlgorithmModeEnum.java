/*
 * Key algorithm for EncryptionEntity and WorkingKeyEntity: none, single DES or triple DES.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 密钥算法
 */
public enum DesAlgorithmModeEnum {
    NONE, DES, TDES
}
