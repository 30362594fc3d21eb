package stub.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in helper (no SDK): the ACL broadcasts the system sends when a Bluetooth link to a reader
 * comes up or goes down. The reader stand-ins send them on open and close, as the OS would for a
 * real link, so PayMangerUtil's receiver sees the connection.
 */
public final class BlueLink {

	private BlueLink() {
	}

	public static void connected(Context context, String address) {
		send(context, BluetoothDevice.ACTION_ACL_CONNECTED, address);
	}

	public static void disconnected(Context context, String address) {
		send(context, BluetoothDevice.ACTION_ACL_DISCONNECTED, address);
	}

	private static void send(Context context, String action, String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	/** 设备序列号：由蓝牙地址得出的16位数字，同一台设备总是相同 */
	public static String serialOf(String address) {
		return String.format("%016d", Long.parseLong(address.replace(":", ""), 16));
	}
}
