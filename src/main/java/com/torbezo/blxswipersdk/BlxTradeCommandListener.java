/*
 * Callback through which TradeCommand hands back decoded device replies. Response codes arrive
 * tagged with the operation number that was current when the command went out, and every other
 * kind of result has a method of its own.
 */
package com.torbezo.blxswipersdk;

import java.util.Map;

/**
 * TradeCommand 的结果回调。op 为发出指令时的当前操作号
 */
interface BlxTradeCommandListener {
    void onDidResponse(int res, int op);

    void onDidGetCosVersion(int cosVersion, byte[] data);

    void onDidGetMac(byte[] mac);

    void onDidGetDeviceInfo(byte[] info);

    void onDidSwiper(Map map, int type);

    void onDidGetSerialNumber(byte[] serial);

    void onDidGetSerialNumberInner(String serial);

    void onDidProcessIc(int res);

    void onDidCanelSwiper(boolean isUserBreak);

    void onDidTradeAnf(Map<String, String> map, int type);

    void onDidTradeResponseAnf(int res);

    void onDidResponseAnf(int res, int op);

    void onDidGetDeviceInfoAnf(byte[] info);
}
