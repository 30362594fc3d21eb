/*
 * Test helper that records a reader manager's UI notifications and lets a test wait for one by its
 * code. createPayManger resets the app's PayMangerUtil, builds a manager for a model code and
 * subscribes this listener. connectAndSignUp then connects, reads the KSN and signs up, in that
 * order, waiting for each step's event before the next. amount and device build the swipe input
 * and a named, shadowed Bluetooth device.
 */
package com.albeza.box.alipay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.albeza.albeza_shop.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测试用：记下刷卡器管理类发给界面的事件，并等待某个事件到达
 */
class ReaderEvents implements UINotifyListener {
	/** 签到下发的工作密钥：PIN、MAC、磁道各40位 */
	static final String WORK_KEY = "0123456789ABCDEF0123456789ABCDEF01234567"
			+ "89ABCDEF0123456789ABCDEF0123456789ABCDEF" + "FEDCBA9876543210FEDCBA9876543210FEDCBA98";

	/**
	 * Each entry is {what, object}, kept in arrival order so that await takes the earliest match.
	 */
	private final List<Object[]> events = new ArrayList<>();

	@Override
	public void onUINotify(int what, Object object) {
		events.add(new Object[] { what, object });
	}

	/** 等到 what 事件（最多10秒），返回它带的对象；其间空转主线程 */
	Object await(int what) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Running the main looper first lets notifications posted from reader threads reach
			// onUINotify before the list is scanned.
			shadowOf(Looper.getMainLooper()).idle();
			for (Object[] e : events) {
				if ((Integer) e[0] == what) {
					// The matched event is removed, so waiting again for the same code needs a new
					// event, while events with other codes stay for later waits. Removing inside
					// the loop is fine only because the method returns straight after.
					events.remove(e);
					return e[1];
				}
			}
			Thread.sleep(10);
		}
		// On timeout, every event still waiting is listed in the failure message.
		StringBuilder got = new StringBuilder();
		for (Object[] e : events) {
			got.append(e[0]).append('=').append(e[1]).append(' ');
		}
		fail("no event " + what + ", got: " + got);
		return null;
	}

	/** 上一个用例留下的管理类单例作废，再授予蓝牙权限 */
	static PayMangerUtil freshPayMangerUtil() {
		shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		PayMangerUtil payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
		// destroy drops the manager left by the previous test before Bluetooth is enabled again.
		payMangerUtil.destroy();
		// PayMangerUtil 是进程内单例, 只在第一个测试里打开过蓝牙; 每个测试的适配器都是新的
		BluetoothAdapter.getDefaultAdapter().enable();
		return payMangerUtil;
	}

	/** 像 DeviceDialog 那样按型号代码建读卡器管理类，并收听它的通知 */
	PayManger createPayManger(int code) {
		PayMangerUtil payMangerUtil = freshPayMangerUtil();
		payMangerUtil.createPayManger(code);
		PayManger payManger = payMangerUtil.getPayManger();
		payManger.addUINotifyListener(this);
		return payManger;
	}

	/** 像 DeviceDialog 那样连接 (13)、取 KSN (6，M35 交出含 ksn 与固件版本的 Map)、签到 (104)，返回 KSN */
	String connectAndSignUp(PayManger payManger, BluetoothDevice device) throws InterruptedException {
		payManger.connectionDevice(device);
		await(13);
		payManger.getSKN();
		Object info = await(6);
		// Most managers send the KSN as a String. The M35 sends a Map, and its ksn entry is used
		// instead.
		String ksn = info instanceof Map ? ((Map<String, String>) info).get("ksn") : (String) info;
		assertNotNull(ksn);
		payManger.setKsn(ksn);
		// Sign-up gets the full 120-character key. Tests that want sign-up to fail pass a
		// shortened copy instead.
		payManger.requestPosSignUp(0, 1, ksn, WORK_KEY, 3000);
		await(104);
		return ksn;
	}

	/** SwipeHintActivity 交给 swiperCard 的金额 */
	static HashMap<String, String> amount(String money) {
		HashMap<String, String> data = new HashMap<>();
		data.put("money", money);
		// md5 just repeats the amount text.
		data.put("md5", money);
		return data;
	}

	static BluetoothDevice device(String name, String address) {
		// The name set on the shadowed device is what the managers read as the reader's name. For
		// example, the YPOS_10 name leads to the TY model tag.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}
}
