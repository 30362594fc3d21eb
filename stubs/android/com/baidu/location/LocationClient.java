package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK's client (SDK not served by any registry; the location
 * service is not rebuilt). It starts and stops but delivers no location, so the address fields
 * stay for the user to fill in.
 */
public class LocationClient {

    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
