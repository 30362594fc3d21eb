/*
 * Kind of working key, used by EncryptionEntity and WorkingKeyEntity.
 */
package com.dorvovan.oaf.api.pinpad;

/**
 * 工作密钥类型：PIN密钥、MAC密钥、磁道密钥
 */
public enum WorkKeyTypeEnum {
    PINKEY, MACKEY, TDKEY
}
