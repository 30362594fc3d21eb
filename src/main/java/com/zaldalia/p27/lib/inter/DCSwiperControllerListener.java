package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

/**
 * CDCSwiperController回调接口
 */
public interface DCSwiperControllerListener {
    /** 返回设备信息，键为TERMINALSN和KSN */
    void onReturnDeviceInfo(Map<String, String> map);

    /** 返回非接寻卡结果 */
    void onReturnFindCardData(Map<String, String> map);

    /** 返回IC卡是否在位 */
    void onReturnICState(boolean b);

    /** 返回APDU结果 */
    void onReturnAPDUInfo(Map<String, String> map);

    /** 扫描结束 */
    void onDeviceScanStopped();

    /** 扫描设备中 */
    void onDeviceScanning();

    /** 设备断开连接 */
    void onDeviceDisconnected();

    /** 设备连接失败 */
    void onDeviceConnectedFailed();

    /** 设备连接成功 */
    void onDeviceConnected();

    /** 扫描到设备返回设备列表 */
    void onDeviceListRefresh(List<DcBleDevice> bleDeviceList);

    /** 检测到卡片 */
    void onDetectedCard();

    /** 出现错误，错误码见CDCSwiperController.DCSWIPER_ERROR_* */
    void onError(int i);

    /** 请插入IC卡 */
    void onNeedInsertICCard();

    /** 按了取消键 */
    void onPressCancleKey();

    /** 返回PinBlock */
    void onReturnPinBlock(String s);

    /** 返回卡片信息 */
    void onReturnCardInfo(Map<String, String> cardInfos);

    /** 超时 */
    void onTimeout();

    /** 等待刷卡 */
    void onWaitingForCardSwipe();

    /** 等待设备 */
    void onWaitingForDevice();

    /** 二维码显示结果 */
    void onReceiveGenerateQRCode(boolean result);
}
