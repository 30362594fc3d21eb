/*
 * Terminal control. The info, battery and clock queries report through OnGetTerminalInfoListener,
 * setting the time and resetting return nothing, and firmware and core updates take a file path
 * and a listener.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 终端
 */
public interface Terminal {
    void getTerminalInfo(OnGetTerminalInfoListener listener);

    void getBatteryState(OnGetTerminalInfoListener listener);

    void setTerminalTime(DateTimeEntity dateTimeEntity);

    void getTerminalTime(OnGetTerminalInfoListener listener);

    void resetTerminal();

    void updateTerminalFirmware(String firmwarePath, OnUpdateFirmwareListener listener);

    void updateTerminalCore(String firmwarePath, OnUpdateFirmwareListener listener);
}
