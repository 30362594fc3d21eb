/*
 * Describes the device link: open it for a connection type, scan for Bluetooth devices, connect or
 * disconnect by MAC address with callbacks, and ask whether it is connected. The getters hand out
 * the device's terminal, card reader, PIN pad, EMV handler and display.
 */
package com.dorvovan.oaf.api.communication;

import android.content.Context;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.terminal.Terminal;
import org.scf4a.Event;

/**
 * 与设备的通讯，并给出设备的各个部件
 */
public interface Communication {
    void open(Event.ConnectType type, Context context);

    void close();

    void startScanner(OnDeviceScannerListener listener);

    void stopScanner();

    void startConnect(String mac, OnDeviceConnectListener listener);

    void disConnect(OnDeviceConnectListener listener);

    boolean getConnectionStatus();

    Terminal getTerminal();

    CardReader getCardReader();

    PinPad getPinPad();

    EmvHandler getEmvHandler();

    Display getDisplay();
}
