package com.albeza.box.alipay;

/**
 * 蓝牙刷卡器 ME30（YPOS_8、MiniPOS）与 ME32，带密码键盘
 */
public class YLST_Newland_PayManger extends BlueReaderPayManger {

	static String tempRecordDeviceName = "";
	private static volatile YLST_Newland_PayManger instance = null;

	private YLST_Newland_PayManger(String deviceName) {
		super(deviceName);
	}

	/**
	 * A name other than the last one builds a new manager with its own reader.
	 */
	public static YLST_Newland_PayManger getInstance(String tempDeviceName) {
		if (instance == null || !tempDeviceName.equals(tempRecordDeviceName)) {
			synchronized (YLST_Newland_PayManger.class) {
				tempRecordDeviceName = tempDeviceName;
				instance = new YLST_Newland_PayManger(tempDeviceName);
			}
		}
		return instance;
	}

	/**
	 * 密码在刷卡器上输入
	 */
	@Override
	protected boolean isPinOnReader() {
		return true;
	}

	@Override
	public void destroy() {
		super.destroy();
		instance = null;
	}
}
