/*
 * Builds a MAC calculation request for command FF8A, with P1 fixed at 0x02 and P2 as the algorithm
 * mode, and reports the reader's reply to whichever listeners are set. toBytes reads from
 * mPocCalculateMacDataIn, so that field must be assigned before serialization. processResponseData
 * pulls the MAC and an optional random code out of the parsed response.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

public class CalculateMac extends BaseCommandCell {

    public CalculateMac() {
        super("FF8A");
        this.ucP1 = 0x02;
        this.ucP2 = 0x00;
    }

	public BasicReaderListeners.CalcMacListener calMacListener = null;
	public BasicReaderListeners.CalcMacRandomCodeListener calMacRandomListener = null;
	public MPocCalculateMacDataIn mPocCalculateMacDataIn = null;

    /**
     * 设置Mac算法模式（P2）
     * @param mode
     */
    public void setMode(byte mode) {
        // Overwrites the 0x00 default set in the constructor, so call it before toBytes.
        ucP2 = mode;
    }

    @Override
    public byte[] toBytes() {
        // FF1C is always set to 01, while FF19, FF10, FF40 and FF43 are added only for non-null
        // inputs.
        map.put("FF1C", "01");
        if (mPocCalculateMacDataIn.getFormatMacBlock() != null) {
            map.put("FF19", StringUtil.byte2HexStr(mPocCalculateMacDataIn.getFormatMacBlock()));
        }
        if (mPocCalculateMacDataIn.getMacDataIn() != null) {
            map.put("FF10", StringUtil.byte2HexStr(mPocCalculateMacDataIn.getMacDataIn()));
        }

        if(mPocCalculateMacDataIn.getRandom() != null)
        {
            map.put("FF40", StringUtil.byte2HexStr(mPocCalculateMacDataIn.getRandom()));
        }

        if(mPocCalculateMacDataIn.getMacKeyIndex() != null)
        {
            // The key index is formatted as lowercase hex with at least two digits, e.g. index 10
            // becomes 0a.
            map.put("FF43", String.format("%02x",mPocCalculateMacDataIn.getMacKeyIndex()));
        }

        return super.toBytes();
    }


    @Override
    protected void processResponseData() {
        Hashtable<String, BERTLV> tlvHashtable = parseRespDataToMap();

        // A missing FF0E leaves mac null and a missing FF40 leaves randomCode empty; both are
        // still passed to the listeners.
        byte[] mac=null;
        String randomCode="";

        BERTLV TAG_MAC = tlvHashtable.get("FF0E");

        if (TAG_MAC != null ) {
            mac = TAG_MAC.getValueBytes();
        }

        BERTLV TAG_RANDOM_CODE = tlvHashtable.get("FF40");
        if (TAG_RANDOM_CODE != null ) {
            randomCode=ByteUtils.byte2hex(TAG_RANDOM_CODE.getValueBytes());
        }



        // Both listeners can fire for one response; the random-code listener is called first.
        if(calMacRandomListener != null){
            calMacRandomListener.onCalcMacSucc(mac,randomCode);
        }
        if(calMacListener != null){
            calMacListener.onCalcMacSucc(mac);
        }

    }
}
