package com.albeza.box.alipay;

/**
 * 固定键值常量
 * 
 */
public class BaseCons {

	/**判断是否选择了设备标记*/
	public static final String KEY_IS_USE = "is_use";
	/**蓝牙设备广播*/
	public static final String BROADCAST_DEVICE_BLUE = "com.cn.albeza.device.blue";

}
