/*
 * Passes a raw APDU through the reader to a card. toBytes puts the APDU as hex under tag FF4C and
 * the slot in P2, and processResponseData hands the card's reply from tag FF4D to
 * sendAPDUListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * apdu透传
 */
public class SendApdu2Card extends BaseCommandCell {
    public byte[] apdu;
    public byte cardSlot;
    public BasicReaderListeners.SendAPDUListener sendAPDUListener = null;

    public SendApdu2Card() {
        super("FF03");
        ucP1=0x01;
    }
    @Override
    public byte[] toBytes() {
        // cardSlot is copied into P2 here, not in the constructor, so it must be set before
        // toBytes runs.
        ucP2=cardSlot;
        if(apdu!=null && apdu.length>0)
            map.put("FF4C",StringUtil.byte2HexStr(apdu));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Hashtable<String, BERTLV> hashTable=parseRespDataToMap();
        byte[] res=null;
        BERTLV tlv =hashTable.get("FF4D");
        if (null!=tlv){
            res=tlv.getValueBytes();
        }
        // A reply without FF4D still counts as success and passes null.
        if (null != sendAPDUListener) {
            sendAPDUListener.onSendAPDUSucc(res);
        }
    }
}
