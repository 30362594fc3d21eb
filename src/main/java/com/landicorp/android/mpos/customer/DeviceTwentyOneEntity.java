package com.landicorp.android.mpos.customer;

/**
 * 设备二十一域信息，经 ICallBackPosInteface.onReceiveTwentyOneInfo 回传。本读卡器不送此信息。
 */
public class DeviceTwentyOneEntity {
}
