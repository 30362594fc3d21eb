/*
 * Listener for Terminal firmware and core updates: a final result for each kind of update, plus
 * progress snapshots.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 固件升级回调
 */
public interface OnUpdateFirmwareListener {
    void onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum result);

    void onUpdateCore(OnUpdateFirmwareResultEnum result);

    void onUpdateProcess(UpdateProgressEntity updateProgressEntity);
}
