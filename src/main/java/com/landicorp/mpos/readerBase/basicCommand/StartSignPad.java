/*
 * Asks the reader to capture a signature image with command FF11. toBytes puts the timeout under
 * FF06 and the attribute code as hex under FF34, and the image bytes come back in tag FF35 to
 * getSignImageListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 采集签名图像
 */
public class StartSignPad extends BaseCommandCell {
    public Byte timeOut;
    public byte[] attributeCode;
    public BasicReaderListeners.GetSignImageListener getSignImageListener;

    public StartSignPad() {
        super("FF11");
        ucP1 = 0x00;
        ucP2 = 0x00;
    }

    @Override
    public byte[] toBytes() {
        // timeOut is written as two uppercase hex digits, so 30 becomes "1E". Both timeOut and
        // attributeCode should be set before toBytes.
        map.put("FF06", String.format("%02X", timeOut));
        map.put("FF34", StringUtil.byte2HexStr(attributeCode));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Hashtable<String, BERTLV> hashTable=parseRespDataToMap();
        byte[] res=null;
        // If FF35 is absent, the listener still receives onGetSignImageSucc with null.
        BERTLV tlv =hashTable.get("FF35");
        if (null!=tlv){
            res=tlv.getValueBytes();
        }
        if (null != getSignImageListener) {
            getSignImageListener.onGetSignImageSucc(res);
        }
    }
}
