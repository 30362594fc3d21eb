/*
 * Asks the reader, through command FF81 with P1 0x40, which contactless kernel it selected, and
 * reports the answer through SelectAPPListener. The request carries no extra tags. The response
 * handler parses the reply into tags, reads the first byte of tag FFFF01 and maps it to a
 * KernType.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

import java.util.Hashtable;

public class RfAppSelect extends BaseCommandCell {
    public BasicReaderListeners.GetCardKernTypeListener SelectAPPListener = null;

    public RfAppSelect() {
        super("FF81");
        ucP1 = (byte) 0x40;
        ucP2 = (byte) 0x00;
    }
    @Override
    public byte[] toBytes() {
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Hashtable<String, BERTLV> hashTable= parseRespDataToMap();
        // UNIONPAY is the starting value, so a kernel byte other than 0x02, 0x03 or 0x07 is still
        // reported as UNIONPAY rather than as an error.
        BasicReaderListeners.KernType kern_id_type = BasicReaderListeners.KernType.UNIONPAY;

        BERTLV kern_id_tlv=hashTable.get("FFFF01");
        byte kern_id;
        // A reply without FFFF01 is reported as error -4, and onGetCardKernType is not called.
        if (null == kern_id_tlv) {
            if (null != SelectAPPListener) {
                SelectAPPListener.onError(-4, "解析终端应答数据错");
            }
        } else {
            kern_id = kern_id_tlv.getValueBytes()[0];
            if (kern_id == 0x02) {                      //mastercard
                kern_id_type = BasicReaderListeners.KernType.MASTERCARD;
            } else if (kern_id == 0x03) {               //visa
                kern_id_type = BasicReaderListeners.KernType.VISA;
            } else if (kern_id == 0x07) {            //unionpay
                kern_id_type = BasicReaderListeners.KernType.UNIONPAY;
            }
            if (null != SelectAPPListener) {
                SelectAPPListener.onGetCardKernType(kern_id_type);
            }
        }
    }
}
