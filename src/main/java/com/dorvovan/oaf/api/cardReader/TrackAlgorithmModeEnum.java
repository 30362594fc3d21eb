/*
 * Has one track encryption mode, passed to CardReaderEntity alongside the search mode.
 */
package com.dorvovan.oaf.api.cardReader;

/**
 * 磁道加密方式：以随机数分散密钥
 */
public enum TrackAlgorithmModeEnum {
    DISPERSED_BY_RANDOM
}
