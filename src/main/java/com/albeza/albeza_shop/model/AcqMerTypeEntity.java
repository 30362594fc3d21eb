/*
 * Holds one mutable option for a merchant-type picker: a value and name pair, a drawable resource
 * id and a selected flag.
 */
package com.albeza.albeza_shop.model;

/**
 * 收款界面的商户类型选项
 */
public class AcqMerTypeEntity {

    private String sys_value;
    private String sys_name;
    /**
     * Android resource id; 0 means none was set.
     */
    private int resId;
    /**
     * Nothing here keeps a single option selected; clearing the others is left to the code holding
     * the list.
     */
    private boolean selected;

    /**
     * Leaves both strings null, resId 0 and selected false.
     */
    public AcqMerTypeEntity() {
    }

    public AcqMerTypeEntity(String sys_value, String sys_name, int resId, boolean selected) {
        this.sys_value = sys_value;
        this.sys_name = sys_name;
        this.resId = resId;
        this.selected = selected;
    }

    public String getSys_value() {
        return sys_value;
    }

    public void setSys_value(String sys_value) {
        this.sys_value = sys_value;
    }

    public String getSys_name() {
        return sys_name;
    }

    public void setSys_name(String sys_name) {
        this.sys_name = sys_name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
