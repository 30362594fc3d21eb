/*
 * Asks the reader for PIN entry and returns the resulting PIN block. toBytes() turns each set
 * field of mPosInputPinDataIn into a tag, skipping null fields and zero lengths.
 * processResponseData() hands the FF07 value to the listener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.MPosInputPinDataIn;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 输入Pin基本命令
 */
public class InputPin extends BaseCommandCell {

    /**
     * Must be set before toBytes(), which dereferences it without a null check.
     */
    public MPosInputPinDataIn mPosInputPinDataIn = null;

    public BasicReaderListeners.InputPinListener inputPinListener;

    /**
     * 初始化
     */
    public InputPin() {
        super("FF8A");
        inputPinListener = null;
        this.ucP1 = (byte) 0X03;
        this.ucP2 = (byte) 0X00;
    }

    @Override
    public byte[] toBytes() {
        this.map.put("FF1C", "01");
        if (mPosInputPinDataIn.getFormatPANBlock() != null) {
            this.map.put("FF18", StringUtil.byte2HexStr(mPosInputPinDataIn.getFormatPANBlock()));
        }
        if (mPosInputPinDataIn.getAmount() != null) {
            this.map.put("FF04", StringUtil.byte2HexStr(mPosInputPinDataIn.getAmount()));
        }
        if (mPosInputPinDataIn.getRandom() != null) {
            this.map.put("FF40", StringUtil.byte2HexStr(mPosInputPinDataIn.getRandom()));
        }
        if (mPosInputPinDataIn.getPinKeyIndex() != null) {
            // The key index and timeout are formatted as lowercase hex of at least two digits; for
            // example, a timeout of 60 gives 3c.
            this.map.put("FF42", String.format("%02x", mPosInputPinDataIn.getPinKeyIndex()));
        }
        if (mPosInputPinDataIn.getTimeout() != null) {
            this.map.put("FF05", String.format("%02x", mPosInputPinDataIn.getTimeout()));
        }

        if (mPosInputPinDataIn.getPan() != null) {
            this.map.put("FF03", StringUtil.byte2HexStr(mPosInputPinDataIn.getPan()));
        }

        // Zero means unset, so a length of 0 can never be sent, while 4 would go out as 04.
        if (mPosInputPinDataIn.getMinPinLen() != 0) {
            this.map.put("FF77", String.format("%02x", mPosInputPinDataIn.getMinPinLen()));
        }

        if (mPosInputPinDataIn.getMaxPinLen() != 0) {
            // The maximum length is sent under both FF78 and FF7E.
            this.map.put("FF78", String.format("%02x", mPosInputPinDataIn.getMaxPinLen()));
			this.map.put("FF7E", String.format("%02x", mPosInputPinDataIn.getMaxPinLen()));
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        byte[] pinblock = null;
        Hashtable<String, BERTLV> hashTable = this.parseRespDataToMap();
        BERTLV bertlv = hashTable.get("FF07");
        if (bertlv != null) {
            pinblock = bertlv.getValueBytes();
        }
        // pinblock stays null if FF07 is absent, and the listener is still notified of success
        // with that null.
        if (this.inputPinListener != null) {
            this.inputPinListener.onInputPinSucc(pinblock);
        }
    }
}
