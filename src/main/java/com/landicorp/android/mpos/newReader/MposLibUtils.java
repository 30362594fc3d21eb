package com.landicorp.android.mpos.newReader;

import com.landicorp.mpos.commonClass.MPosInputPinDataIn;

/**
 * 组装读卡器命令参数。
 */
public class MposLibUtils {

    /**
     * @param manufacturerCode 厂商代码
     * @param pinKeyIndex      PIN 密钥索引
     * @param timeout          输密超时，单位秒
     * @param amount           金额，6 字节 BCD
     * @param pan              卡号，以 ASCII 送给读卡器参与 PIN 加密
     */
    public static MPosInputPinDataIn createMPosInputPinDataIn(byte manufacturerCode, byte pinKeyIndex,
                                                               byte timeout, byte[] amount, String pan) {
        MPosInputPinDataIn dataIn = new MPosInputPinDataIn();
        dataIn.setManufacturerCode(manufacturerCode);
        dataIn.setPinKeyIndex(pinKeyIndex);
        dataIn.setTimeout(timeout);
        dataIn.setAmount(amount);
        if (pan != null) {
            dataIn.setPan(pan.getBytes());
        }
        return dataIn;
    }
}
