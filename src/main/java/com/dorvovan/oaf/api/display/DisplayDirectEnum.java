/*
 * Gives left, center or right alignment for one DisplayContentEntity line.
 */
package com.dorvovan.oaf.api.display;

/**
 * 行内对齐方式
 */
public enum DisplayDirectEnum {
    ALIGN_LEFT_DISPLAY, ALIGN_CENTER_DISPLAY, ALIGN_RIGHT_DISPLAY
}
