/*
 * Kind of transaction for a card flow: a purchase or a balance inquiry.
 */
package com.dorvovan.oaf.api.emv;

/**
 * 交易类型：消费或查余额
 */
public enum TradeTypeEnum {
    CONSUME, CHECK_BALANCE
}
