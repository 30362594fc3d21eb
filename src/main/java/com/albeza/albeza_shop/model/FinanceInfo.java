/*
 * Holds one life or finance service entry from the server, with a display order and a local icon.
 */
package com.albeza.albeza_shop.model;

/**
 * 生活/金融服务入口
 */
public class FinanceInfo {

    private int id;
    /**
     * Numeric, so a missing value reads as 0.
     */
    private int order_no;        //从1开始的序号
    private String sys_key;      //CITY_SERVICE_URL 或 FIN_SERVICE_URL
    private String sys_value;    //名称
    private String remark;       //链接
    /**
     * The only field with a setter, because it is a local drawable id added after the data
     * arrives.
     */
    private int resID;           //本地图标

    public int getId() {
        return id;
    }

    public int getOrder_no() {
        return order_no;
    }

    public String getSys_key() {
        return sys_key;
    }

    public String getSys_value() {
        return sys_value;
    }

    public String getRemark() {
        return remark;
    }

    public int getResID() {
        return resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }
}
