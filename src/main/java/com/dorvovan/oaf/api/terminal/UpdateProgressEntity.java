/*
 * Mutable upgrade-progress record passed to IProcessEntity and OnUpdateFirmwareListener. Its state
 * can only be written here, while its progress can also be read.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 升级进度：状态（0 正常，1 失败）与百分比
 */
public class UpdateProgressEntity {
    private int state;
    private double progress;

    public double getProgress() {
        return progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
