/*
 * Starts a qPBOC contactless transaction with command FF81 and P1 0x20. toBytes copies the set
 * fields of mPosQPBOCStartTradeParameter into the inherited tag map. processResponseData decodes
 * the one-byte result code in FF71 and the card data tags, plus an optional random code from FF40.
 * It then reports to one of two listeners. A missing or malformed result code goes to the
 * inherited onErrorListener instead.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

public class StartQpbocTrade extends BaseCommandCell {
    /**
     * Must be assigned before toBytes, because its getters are called without a null check.
     */
    public MPosQPBOCStartTradeParameter mPosQPBOCStartTradeParameter=null;
    public BasicReaderListeners.QpbocStartListener qpbocStartListener =null;
    public BasicReaderListeners.QpbocStartRandomCodeListener qpbocStartRandomListener =null;

    public StartQpbocTrade() {
        super("FF81");
        ucP1=(byte)0x20;
        ucP2=(byte)0x00;
    }

    /**
     * Unlike StartPaypassTrade, this adds no FFFF01 tag. Trade type and online flag become two
     * uppercase hex digits, so an online flag of 1 becomes "01". Null fields are skipped.
     */
    @Override
    public byte[] toBytes() {
        if(mPosQPBOCStartTradeParameter.getUserData()!=null)
            map.put("DF03", StringUtil.byte2HexStr(mPosQPBOCStartTradeParameter.getUserData()));
        if(mPosQPBOCStartTradeParameter.getTradeType()!=null){
            map.put("9C", String.format("%02X", mPosQPBOCStartTradeParameter.getTradeType()));
        }
        if(mPosQPBOCStartTradeParameter.getTradeAmount()!=null){
            map.put("9F02",mPosQPBOCStartTradeParameter.getTradeAmount());
        }
        if(mPosQPBOCStartTradeParameter.getOtherAmount()!=null){
            map.put("9F03", mPosQPBOCStartTradeParameter.getOtherAmount());
        }
        if(mPosQPBOCStartTradeParameter.getDate()!=null){
            map.put("9A",mPosQPBOCStartTradeParameter.getDate());
        }
        if(mPosQPBOCStartTradeParameter.getTime()!=null){
            map.put("9F21",mPosQPBOCStartTradeParameter.getTime());
        }
        if(mPosQPBOCStartTradeParameter.getPan()!=null){
            map.put("FF03",mPosQPBOCStartTradeParameter.getPan());
        }
        if(mPosQPBOCStartTradeParameter.getOnlineFlag()!=null){
            map.put("FF49",String.format("%02X", mPosQPBOCStartTradeParameter.getOnlineFlag()));
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Hashtable<String, BERTLV> hashTable=parseRespDataToMap();

        BERTLV qpboc_trade_result = hashTable.get("FF71");
        BERTLV dol_tlv = hashTable.get("FF56");
        BERTLV pan_tlv = hashTable.get("FF03");
        BERTLV track2_tlv = hashTable.get("57");
        BERTLV track2_enc_tlv= hashTable.get("FF24");
        BERTLV pan_seriaNo_result_tlv = hashTable.get("5F34");
        BERTLV pan_exp_date_tlv = hashTable.get("5F24");

        // A missing FF71, or one whose value is not exactly one byte, raises error 0xffff and ends
        // processing.
        if (null == qpboc_trade_result || null == qpboc_trade_result.getValueBytes()||qpboc_trade_result.getValueBytes().length!=1) {
            onErrorListener.onError(0xffff, "解析Q交易应答码失败");
            return;
        }

        // Byte 0x00 maps to offline approve, 0x01 to offline refuse, 0x02 to turn online, 0xFD to
        // TURN_PAYOFF and 0xFF to FAILURE. Any other value is reported as an error with no success
        // callback.
        BasicReaderListeners.QpbocStartTrade offline_trade_type= BasicReaderListeners.QpbocStartTrade.FAILURE;
        if (qpboc_trade_result.getValueBytes()[0] == 0x00) {        	//qpboc offline approve
            offline_trade_type= BasicReaderListeners.QpbocStartTrade.OFFLINE_APPROVE;
        } else if(qpboc_trade_result.getValueBytes()[0] == 0x01) {  	//qpboc offline refuse
            offline_trade_type= BasicReaderListeners.QpbocStartTrade.OFFLINE_REFUSE;
        } else if(qpboc_trade_result.getValueBytes()[0] == 0x02) { 	//qpboc turn online
            offline_trade_type= BasicReaderListeners.QpbocStartTrade.TURN_ONLINE;
        }else if(qpboc_trade_result.getValueBytes()[0] == (byte)0xFD) {
            offline_trade_type= BasicReaderListeners.QpbocStartTrade.TURN_PAYOFF;
        }  else if (qpboc_trade_result.getValueBytes()[0] == (byte)0xFF) {
            offline_trade_type= BasicReaderListeners.QpbocStartTrade.FAILURE;
        } else {
            onErrorListener.onError(0xffff, "终端应答Q交易应答码错");
            return;
        }
        // Missing tags leave empty strings, and the PAN serial number defaults to "000" when 5F34
        // is absent.
        String dolHex = "";
        String pan = "";
        String track2 = "";
        String panSerialNumber = "000";
        String expData = "";
        String trackEnc="";

        if (null != dol_tlv && null != dol_tlv.getValueBytes()) {
            // The DOL is hex-encoded, while the other card fields are decoded as text in the
            // platform default charset.
            dolHex = ByteUtils.byte2hex(dol_tlv.getValueBytes());
        }

        if (null != pan_tlv && null != pan_tlv.getValueBytes()) {
            pan = new String(pan_tlv.getValueBytes());
        }

        if (null != track2_tlv && null != track2_tlv.getValueBytes()) {
            track2 = new String(track2_tlv.getValueBytes());
        }

        if (null != pan_seriaNo_result_tlv && null != pan_seriaNo_result_tlv.getValueBytes()) {
            panSerialNumber = new String(pan_seriaNo_result_tlv.getValueBytes());
        }

        if (null != pan_exp_date_tlv && null != pan_exp_date_tlv.getValueBytes()) {
            expData = new String(pan_exp_date_tlv.getValueBytes());
        }
        if (null != track2_enc_tlv && null != track2_enc_tlv.getValueBytes()) {
            trackEnc = new String(track2_enc_tlv.getValueBytes());
        }

        // The random code in FF40 is returned as a hex string. If it is absent, or if conversion
        // throws, randomPin stays empty.
        BERTLV qpbocRandomCode_tlv = hashTable.get("FF40");
        String randomPin="";
        if (null != qpbocRandomCode_tlv && null != qpbocRandomCode_tlv.getValueBytes()) {
            try {
                randomPin=StringUtil.byte2HexStr(qpbocRandomCode_tlv.getValueBytes());
            } catch (Exception e) {
            }
        }

        // The random-code listener takes precedence. When both listeners are set, only
        // qpbocStartRandomListener is called, and when neither is set the result is dropped.
        if (null != qpbocStartRandomListener) {
            qpbocStartRandomListener.onQpbocStartSucc(offline_trade_type, dolHex, pan, track2, panSerialNumber, expData,trackEnc,randomPin);
        } else if (null != qpbocStartListener){
            qpbocStartListener.onQpbocStartSucc(offline_trade_type, dolHex, pan, track2, panSerialNumber, expData,trackEnc);
        }
    }

}
