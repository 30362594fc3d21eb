/*
 * Terminal clock value passed to Terminal.setTerminalTime and delivered by onGetTerminalTime.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 终端时间：日期 yyyyMMdd，时间 HHmmss
 */
public class DateTimeEntity {
    private String date;
    private String time;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
