/*
 * Industry entry built from a value and a display name, with its sub-industry list attached later
 * through setSysValue.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

/**
 * 商户行业类型, 含下级行业
 */
public class MerType {

    private String sys_value;
    private String sys_name;
    private List<InduType> array;

    public MerType(String sys_value, String sys_name) {
        this.sys_value = sys_value;
        this.sys_name = sys_name;
    }

    /**
     * Sets array, the sub-industry list, and leaves sys_value alone; array stays null until this
     * is called.
     */
    public void setSysValue(List<InduType> array) {
        this.array = array;
    }

    /**
     * 下级行业
     */
    public static class InduType {
        private String sys_value;
        private String sys_name;
    }
}
