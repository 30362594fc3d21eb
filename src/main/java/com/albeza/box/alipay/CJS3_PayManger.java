/*
 * Holds one shared manager for the M188, M198 and M368 readers, built lazily with double-checked
 * locking on the class. setDeviceName switches the model on that same object, and destroy clears
 * it so the next getInstance builds a fresh one.
 */
package com.albeza.box.alipay;

/**
 * 超级快蓝牙刷卡器（M188、M198、M368），同一对象由 setDeviceName 切换型号
 */
public class CJS3_PayManger extends BlueReaderPayManger {

	private static volatile CJS3_PayManger instance = null;

	private CJS3_PayManger() {
		super(SwipeConfig.Device_M188_MODEL);
	}

	public static CJS3_PayManger getInstance() {
		if (instance == null) {
			synchronized (CJS3_PayManger.class) {
				if (instance == null) {
					instance = new CJS3_PayManger();
				}
			}
		}
		return instance;
	}

	@Override
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * M368 带密码键盘，密码在刷卡器上输入
	 */
	@Override
	protected boolean isPinOnReader() {
		// Only the M368 name returns true; M188, M198 or any other name means the PIN is entered
		// on the phone.
		return SwipeConfig.Device_M368_CN.equals(deviceName);
	}

	@Override
	public void destroy() {
		super.destroy();
		instance = null;
	}
}
