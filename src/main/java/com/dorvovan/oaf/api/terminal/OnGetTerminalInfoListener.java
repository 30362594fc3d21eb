/*
 * Listener passed to Terminal's info, battery-state and time queries, with one method per kind of
 * result.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 终端信息回调
 */
public interface OnGetTerminalInfoListener {
    void onGetTerminalInfo(TerminalInfoEntity terminalInfo);

    void onReceiveBatteryState(boolean batteryStates);

    void onGetTerminalTime(DateTimeEntity terminalTime);
}
