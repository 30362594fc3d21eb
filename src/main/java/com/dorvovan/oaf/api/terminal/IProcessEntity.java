/*
 * Single-method receiver for UpdateProgressEntity snapshots during an upgrade.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 升级进度接收者
 */
public interface IProcessEntity {
    void updateProgress(UpdateProgressEntity updateProgressEntity);
}
