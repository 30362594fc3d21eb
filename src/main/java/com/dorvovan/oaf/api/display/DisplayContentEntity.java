/*
 * Describes one screen line, with all four values fixed in the constructor; DisPlayContentList
 * holds a list of these.
 */
package com.dorvovan.oaf.api.display;

/**
 * 一行显示内容：行号、显示方式、对齐方式与文字
 */
public class DisplayContentEntity {
    private int line;
    private DisplayModeEnum mode;
    private DisplayDirectEnum direct;
    private String text;

    public DisplayContentEntity(int line, DisplayModeEnum mode, DisplayDirectEnum direct, String text) {
        this.line = line;
        this.mode = mode;
        this.direct = direct;
        this.text = text;
    }
}
