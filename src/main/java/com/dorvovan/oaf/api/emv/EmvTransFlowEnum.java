/*
 * Chooses the flow passed to EmvAttributeEntity.setEmvProcess.
 */
package com.dorvovan.oaf.api.emv;

/**
 * EMV流程：简易流程（只读卡号）或完整流程
 */
public enum EmvTransFlowEnum {
    SIMPLE, FULL
}
