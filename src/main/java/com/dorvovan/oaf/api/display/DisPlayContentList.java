/*
 * Pairs the lines to show with the number of seconds to show them, both fixed at construction.
 */
package com.dorvovan.oaf.api.display;

import java.util.List;

/**
 * 多行显示内容与显示时长（秒）
 */
public class DisPlayContentList {
    private int timeout;
    private List<DisplayContentEntity> contents;

    public DisPlayContentList(int timeout, List<DisplayContentEntity> contents) {
        this.timeout = timeout;
        this.contents = contents;
    }
}
