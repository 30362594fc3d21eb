package com.torbezo.blxswipersdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * BlxBlueAndCardManage 的回调接口
 */
public interface BlxBluelistener {
    /** 搜索到设备 */
    void onFindDevice(Map<String, String> device);

    /** 指令应答码，如 0x9002 写工作密钥成功，0x5000~0x5004 刷卡进度 */
    void onDidResponse(int responseCode);

    /** 连接结果，0x1001 连接成功 */
    void onGetConnectedRes(int result);

    /** 计算MAC结果 */
    void onGetCalcuMacRes(byte[] mac);

    /** 校验MAC结果 */
    void onDidCheckMacRes(int result);

    /**
     * 交易完成，键：isIC（1 磁条卡，2 接触式IC卡，3 非接触式）、cardNum、ksn、track2、randomNum、
     * validDate、cardSequence、icData、pinBlock
     */
    void onDidPurchaseDone(JSONObject result);

    /** 终端信息（KSN，ASCII） */
    void onDidGetTerminalInfo(byte[] terminalInfo);

    /** 取消刷卡结果 */
    void onDidCancelSwiper(boolean isUserBreak);

    /** 蓝牙状态 */
    void onGetBtState(int state);

    /** 断开结果 */
    void onGetDisconnectedRes(int result);

    /** 错误码 */
    void onDidError(int errorCode);
}
