/*
 * Record that pairs a notice id with a date string, both set and read through plain accessors.
 */
package com.albeza.albeza_shop.model;

/**
 * 一天内不再弹出的公告: 公告id和记录的日期
 */
public class PubADVInfo {

    private String id;
    /**
     * Stored as text, so any comparison with today must use the same format that was used to write
     * it.
     */
    private String validDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
