/*
 * Holds one payment service item. Server fields are read-only Strings, while localKsn,
 * localScanCode and use_ing have setters so that client state from a connected device or a scan
 * can be attached to the same object.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 收款服务(产品)条目, status: "1"/"2" 审核中, "3" 驳回, "4" 已开通
 */
public class ContentBean implements Serializable {

    private String bp_id;
    private String bp_name;
    private String status;
    /**
     * The flag fields are Strings and must be compared as text.
     */
    private String up_flag;          //可升级
    private String jh_code;          //激活码
    private String using_flag;       //使用中
    private String rely_hardware;    //依赖机具
    private String link;
    private String remark;
    private String localKsn;         //本地: 连接机具的KSN
    private String localScanCode;    //本地: 扫到的激活码
    /**
     * A primitive boolean, so it defaults to false until setUse_ing is called.
     */
    private boolean use_ing;         //本地: 当前使用的服务

    public String getBp_id() {
        return bp_id;
    }

    public String getBp_name() {
        return bp_name;
    }

    public String getStatus() {
        return status;
    }

    public String getUp_flag() {
        return up_flag;
    }

    public String getJh_code() {
        return jh_code;
    }

    public String getUsing_flag() {
        return using_flag;
    }

    public String getRely_hardware() {
        return rely_hardware;
    }

    public String getLink() {
        return link;
    }

    public String getRemark() {
        return remark;
    }

    public String getLocalKsn() {
        return localKsn;
    }

    public void setLocalKsn(String localKsn) {
        this.localKsn = localKsn;
    }

    public String getLocalScanCode() {
        return localScanCode;
    }

    public void setLocalScanCode(String localScanCode) {
        this.localScanCode = localScanCode;
    }

    public void setUse_ing(boolean use_ing) {
        this.use_ing = use_ing;
    }
}
