/*
 * Sends a multi-line DisPlayContentList to the device screen.
 */
package com.dorvovan.oaf.api.display;

/**
 * 设备屏幕
 */
public interface Display {
    void displayOnMultiLine(DisPlayContentList contentList);
}
