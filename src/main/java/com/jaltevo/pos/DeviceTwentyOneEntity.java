/*
 * Mutable device-info bean passed to this package's ICallBackPosInteface.onReceiveTwentyOneInfo.
 * It has four string fields, each with a plain getter and setter, and each stays null until set.
 */
package com.jaltevo.pos;

/**
 * 设备信息：终端序列号、终端类型、型号、终端序列号密文
 */
public class DeviceTwentyOneEntity {
	private String deviceSerialNum;
	private String deviceType;
	private String deviceModel;
	private String deviceEncryptNum;

	public String getDeviceSerialNum() {
		return deviceSerialNum;
	}

	public void setDeviceSerialNum(String deviceSerialNum) {
		this.deviceSerialNum = deviceSerialNum;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceEncryptNum() {
		return deviceEncryptNum;
	}

	public void setDeviceEncryptNum(String deviceEncryptNum) {
		this.deviceEncryptNum = deviceEncryptNum;
	}
}
