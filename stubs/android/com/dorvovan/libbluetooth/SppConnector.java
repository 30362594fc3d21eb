package com.dorvovan.libbluetooth;

import oaf.datahub.DatahubInit;

/**
 * Stand-in for the dorvovan SDK's SPP link to the reader (not in the project, not served by any
 * registry). No socket is opened: connecting and disconnecting set the link state of the data hub
 * stand-in, which answers for the reader.
 */
public class SppConnector {

    public void connect(String mac, boolean secure) {
        DatahubInit.getInstance().connect(mac);
    }

    public void disconnect() {
        DatahubInit.getInstance().disconnect();
    }
}
