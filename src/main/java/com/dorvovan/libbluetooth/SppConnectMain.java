/*
 * Singleton that turns events from the default EventBus into Bluetooth actions: scanner start,
 * restart and stop, plus SPP connect and disconnect by MAC. init stores the Context, registers the
 * instance on the bus and creates the connector, so it must run before any Connect or DisConnect
 * event arrives. The scanner is built lazily on the first StartScanner event from the context
 * stored by init.
 */
package com.dorvovan.libbluetooth;

import android.content.Context;

import de.greenrobot.event.EventBus;

import org.scf4a.Event;

public class SppConnectMain {
    private static SppConnectMain instance = new SppConnectMain();

    public static SppConnectMain getInstance() {
        return instance;
    }

    private SppConnectMain() {
    }

    private SppConnector sppConnector;
    private BluetoothScanner scanner;
    private Context context;

    /**
     * When a scan is already flagged as running, a second StartScanner calls restart instead of
     * start, and the flag stays true.
     */
    public void onEvent(Event.StartScanner event) {
        if (scanner == null) {
            scanner = new BluetoothScanner(context);
        }

        // the scanning flag is shared by all scanners
        if (!BluetoothScanner.scanning) {
            scanner.start();
            BluetoothScanner.scanning = true;
        } else {
            scanner.restart();
        }
    }

    public void onEvent(Event.StopScanner event) {
        scanner.stop();
        BluetoothScanner.scanning = false;
    }

    /**
     * Only SPP-type requests are handled here; other connect types are ignored by this subscriber.
     */
    public void onEvent(Event.Connect event) {
        if (event.getType() == Event.ConnectType.SPP) {
            sppConnector.connect(event.getMac(), true);
        }
    }

    public void onEvent(Event.DisConnect event) {
        if (event.getType() == Event.ConnectType.SPP) {
            sppConnector.disconnect();
        }
    }

    /**
     * Repeat calls are allowed: registration is guarded and an existing connector is kept. The
     * stored context is always replaced, but a scanner that already exists keeps the context it
     * was built with.
     */
    public void init(Context context) {
        this.context = context;
        if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().register(instance);
        }
        if (sppConnector == null) {
            sppConnector = new SppConnector();
        }
    }

    /**
     * Leaves the connector and scanner in place, so a later init reuses them.
     */
    public void unRegister() {
        if (EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().unregister(instance);
        }
    }

}
