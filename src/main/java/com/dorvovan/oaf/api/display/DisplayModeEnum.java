/*
 * Has one display mode, used as a DisplayContentEntity's mode.
 */
package com.dorvovan.oaf.api.display;

/**
 * 显示方式：正显
 */
public enum DisplayModeEnum {
    POSITIVE_DISPLAY
}
