/*
 * Parses the device reply to a MAC calculation. The Result1 constructor runs on the same array
 * first, and the inherited state is checked afterwards. On state 0, it extracts a MAC whose length
 * is in byte 1, followed by a text block with its own two-byte length; otherwise, or when a length
 * check fails, mac and text stay null.
 */
package com.dorvovan.oaf.card;

import android.util.Log;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.key.Result1;

public class ResultCalculationMAC extends Result1 {
    //计算之后的MAC值
    private byte[] mac;
    //计算mac时，mac的数组长度。
    private int macLength;
    //计算MAC时，传入的文本数据内容。
    private byte[] text;
    //计算MAC时，文本数据数组长度
    private int textLength;

    public ResultCalculationMAC(byte[] result) {
        super(result);
        if (state != 0) {
            Log.i("GOOD", "----pos计算mac值错误--》" + state);
            return;
        } else {
            Log.i("GOOD", "----pos计算mac值成功--》" + state);

            if (result.length < 2) {
                return;
            }
            // Only byte 1 holds the MAC length, passed with a zero high byte. Example: macLength 8
            // puts the MAC at 2..9, the text length at 10..11 and the text from 12; the +4 check
            // keeps both text-length bytes inside the array.
            macLength = ByteUtils.bcdByteArray2Int((byte) 0, result[1]);
            if (macLength < 0 || macLength + 4 > result.length) {
                return;
            }
            mac = new byte[macLength];
            System.arraycopy(result, 2, mac, 0, macLength);
            textLength = ByteUtils.bcdByteArray2Int(result[macLength + 2], result[macLength + 2 + 1]);
            if (textLength < 0 || textLength > result.length - (macLength + 2 + 2)) {
                return;
            }
            text = new byte[textLength];
            System.arraycopy(result, macLength + 2 + 2, text, 0, textLength);
        }
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getText() {
        return text;
    }
}
