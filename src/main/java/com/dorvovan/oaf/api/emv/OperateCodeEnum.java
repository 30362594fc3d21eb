/*
 * Operation code for EMV parameters; ADD_ONE is its only value.
 */
package com.dorvovan.oaf.api.emv;

/**
 * EMV参数操作：增加一条
 */
public enum OperateCodeEnum {
    ADD_ONE
}
