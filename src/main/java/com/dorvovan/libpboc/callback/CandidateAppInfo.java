/*
 * Holds one candidate application, with setters for every field and getters for the AID, label,
 * preferred name and icti. The setters keep the caller's arrays themselves rather than copies, so
 * later writes to those arrays show through here.
 */
package com.dorvovan.libpboc.callback;

/**
 * 候选应用：AID、标签、首选名称、优先级、语言与发卡行代码表索引
 */
public class CandidateAppInfo {
    private byte[] aid;
    private byte[] appLabel;
    private byte[] preferName;
    private byte priority;
    private byte[] langPrefer;
    private byte icti;

    public byte[] getAid() {
        return aid;
    }

    public byte[] getAppLabel() {
        return appLabel;
    }

    public byte[] getPreferName() {
        return preferName;
    }

    public byte getIcti() {
        return icti;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public void setAppLabel(byte[] appLabel) {
        this.appLabel = appLabel;
    }

    public void setPreferName(byte[] preferName) {
        this.preferName = preferName;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setLangPrefer(byte[] langPrefer) {
        this.langPrefer = langPrefer;
    }

    public void setIcti(byte icti) {
        this.icti = icti;
    }
}
