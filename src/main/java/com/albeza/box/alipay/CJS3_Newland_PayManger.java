package com.albeza.box.alipay;

/**
 * 超级快X蓝牙刷卡器（ME15）
 */
public class CJS3_Newland_PayManger extends BlueReaderPayManger {

	static String tempRecordDeviceName = "";
	private static volatile CJS3_Newland_PayManger instance = null;

	private CJS3_Newland_PayManger(String deviceName) {
		super(deviceName);
	}

	/**
	 * A name other than the last one builds a new manager with its own reader.
	 */
	public static CJS3_Newland_PayManger getInstance(String tempDeviceName) {
		if (instance == null || !tempDeviceName.equals(tempRecordDeviceName)) {
			synchronized (CJS3_Newland_PayManger.class) {
				tempRecordDeviceName = tempDeviceName;
				instance = new CJS3_Newland_PayManger(tempDeviceName);
			}
		}
		return instance;
	}

	/**
	 * 无密码键盘，密码在手机上输入
	 */
	@Override
	protected boolean isPinOnReader() {
		return false;
	}

	@Override
	public void destroy() {
		super.destroy();
		instance = null;
	}
}
