// Stand-in for the reader SDK's Bluetooth link logging switch.
package com.landicorp.liu.comm.api;

/**
 * Stand-in for the card-reader SDK's Bluetooth link logging switch (the SDK library is not in the
 * project). The stand-in link logs the frames it exchanges while the switch is on.
 */
public class BluetoothLog {
	private static volatile boolean enabled;

	public static void setBluetoothLog(boolean enable) {
		enabled = enable;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
