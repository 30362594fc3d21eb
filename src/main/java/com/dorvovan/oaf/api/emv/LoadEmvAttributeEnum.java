/*
 * Two-valued outcome passed to every OnLoadEmvAttributeListener callback.
 */
package com.dorvovan.oaf.api.emv;

/**
 * EMV参数装载结果
 */
public enum LoadEmvAttributeEnum {
    SUCCESS, FAIL
}
