/*
 * Requests TUSN information from the reader, sending randomNum as tag FF03, and reports the
 * support flag, the TUSN and its encrypted form to the listener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.MPosTusnInfo;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 获取TUSN基本命令
 */
public class GetTusnInfo extends BaseCommandCell {
    public String randomNum;
    public BasicReaderListeners.GetTusnInfoListener listener;

    /**
     * 初始化
     */
    public GetTusnInfo() {
        super("FF8E");
        randomNum = "";
        listener = null;
        this.ucP1 = (byte) 0X00;
        this.ucP2 = (byte) 0X00;
    }

    @Override
    public byte[] toBytes() {
        // randomNum is encoded with the platform default charset and then as hex; the empty
        // default sends an empty FF03 value.
        map.put("FF03", StringUtil.byte2HexStr(this.randomNum.getBytes()));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        // The reply is parsed only when a listener is set; otherwise it is ignored.
        if (listener != null) {
            Hashtable<String, BERTLV> hashTable = this.parseRespDataToMap();
            MPosTusnInfo mPosTusnInfo = new MPosTusnInfo();

            // Support defaults to false and becomes true only when FF3A exists and its first byte
            // is 0x01; FF3B and FF3C are decoded with the default charset and stay unset when
            // absent.
            mPosTusnInfo.setSupportTusn(false);
            BERTLV bertlv = hashTable.get("FF3A");
            if (bertlv != null && bertlv.getValueBytes()[0] == 0X01) {
                mPosTusnInfo.setSupportTusn(true);
            }

            bertlv = hashTable.get("FF3B");
            if (bertlv != null) {
                mPosTusnInfo.setTusn(new String(bertlv.getValueBytes()));
            }
            bertlv = hashTable.get("FF3C");
            if (bertlv != null) {
                mPosTusnInfo.setTusnEnc(new String(bertlv.getValueBytes()));
            }
            listener.onGetTusnInfoSucc(mPosTusnInfo);
        }
    }
}
