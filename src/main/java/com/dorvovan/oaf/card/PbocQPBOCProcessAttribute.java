/*
 * Holds the terminal settings for starting a PBOC/qPBOC transaction and serialises them with
 * getTlv into one TLV byte string. The fields go out in a fixed order: amount (9F02), other amount
 * (9F03), transaction type (9C), then DF7C, DF71, DF72 and DF34. Setters change only the fields;
 * the bytes are rebuilt on every getTlv call.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;

public class PbocQPBOCProcessAttribute {


    /**
     * 授权金额
     */
    private String authAccount = "000000000001";

    /**
     * 其他金额
     */
    private String authAccountOther = "000000000000";
    /**
     * Tags are kept as hex text and converted to bytes on each getTlv call, so 9F02 contributes
     * two tag bytes and 9C one when two hex digits make one byte.
     */
    private final String authAccountTag = "9F02";
    private final String authAccountOtherTag = "9F03";

    /**
     * 交易类型
     */
    private int tradeType = 0;

    private final String tradeTypeTag = "9C";

    /**
     * 自定义交易类型
     */
    private int customTradeType = 1;

    private final String customTradeTypeTag = "DF7C";

    /**
     * 不走DDA,SDA
     */
    private int pbocProcess = 1;

    private final String pbocProcessTag = "DF71";

    /**
     * TC上送控制
     */
    private int compulsoryOnlineId = 1;

    private final String compulsoryOnlineIdTag = "DF72";

    /**
     * 是否需要输入pin
     */
    private int needInputPin = 0;
    private final String needInputPinTag = "DF34";


    /**
     * Appends, for each field, the tag bytes, one length byte and the value into a 1024-byte
     * scratch buffer, with tlvlen as the write position, then returns only the bytes used. With
     * the defaults and two hex digits per byte this is 9+9+3+4+4+4+4 = 37 bytes.
     */
    public byte[] getTlv() {
        byte[] tlv = new byte[1024];
        int tlvlen = 0;

        byte[] authAccountTag0 = ByteUtils.hexString2ByteArray(authAccountTag);
        byte[] authAccount0 = ByteUtils.hexString2ByteArray(authAccount);

        System.arraycopy(authAccountTag0, 0, tlv, tlvlen, authAccountTag0.length);
        tlvlen += authAccountTag0.length;
        // The length byte is the size of the converted amount, e.g. 6 for the 12-digit default.
        tlv[tlvlen++] = (byte) authAccount0.length;
        System.arraycopy(authAccount0, 0, tlv, tlvlen, authAccount0.length);
        tlvlen += authAccount0.length;


        byte[] authAccountOtherTag0 = ByteUtils.hexString2ByteArray(authAccountOtherTag);
        byte[] authAccountOther0 = ByteUtils.hexString2ByteArray(authAccountOther);
        System.arraycopy(authAccountOtherTag0, 0, tlv, tlvlen, authAccountOtherTag0.length);
        tlvlen += authAccountOtherTag0.length;
        tlv[tlvlen++] = (byte) authAccountOther0.length;
        System.arraycopy(authAccountOther0, 0, tlv, tlvlen, authAccountOther0.length);
        tlvlen += authAccountOther0.length;


        byte[] tradeTypeTag0 = ByteUtils.hexString2ByteArray(tradeTypeTag);
        System.arraycopy(tradeTypeTag0, 0, tlv, tlvlen, tradeTypeTag0.length);
        tlvlen += tradeTypeTag0.length;
        // Integer fields are always sent with length 1, and only their low eight bits survive the
        // cast, so 256 would be sent as 0.
        tlv[tlvlen++] = 1;
        tlv[tlvlen++] = (byte) tradeType;


        byte[] customTradeTypeTag0 = ByteUtils.hexString2ByteArray(customTradeTypeTag);
        System.arraycopy(customTradeTypeTag0, 0, tlv, tlvlen, customTradeTypeTag0.length);
        tlvlen += customTradeTypeTag0.length;
        tlv[tlvlen++] = 1;
        tlv[tlvlen++] = (byte) customTradeType;

        byte[] pbocProcessTag0 = ByteUtils.hexString2ByteArray(pbocProcessTag);
        System.arraycopy(pbocProcessTag0, 0, tlv, tlvlen, pbocProcessTag0.length);
        tlvlen += pbocProcessTag0.length;
        tlv[tlvlen++] = 1;
        tlv[tlvlen++] = (byte) pbocProcess;

        byte[] compulsoryOnlineIdTag0 = ByteUtils.hexString2ByteArray(compulsoryOnlineIdTag);
        System.arraycopy(compulsoryOnlineIdTag0, 0, tlv, tlvlen, compulsoryOnlineIdTag0.length);
        tlvlen += compulsoryOnlineIdTag0.length;
        tlv[tlvlen++] = 1;
        tlv[tlvlen++] = (byte) compulsoryOnlineId;

        byte[] needInputPinTag0 = ByteUtils.hexString2ByteArray(needInputPinTag);
        System.arraycopy(needInputPinTag0, 0, tlv, tlvlen, needInputPinTag0.length);
        tlvlen += needInputPinTag0.length;
        tlv[tlvlen++] = 1;
        tlv[tlvlen++] = (byte) needInputPin;


        // Trimming to tlvlen makes the returned array exactly the encoded size rather than 1024.
        byte[] returntlv = new byte[tlvlen];
        System.arraycopy(tlv, 0, returntlv, 0, tlvlen);
        return returntlv;
    }

    /**
     * 授权金额
     */
    public String getAuthAccount() {
        return authAccount;
    }

    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

    /**
     * 其他金额
     */
    public String getAuthAccountOther() {
        return authAccountOther;
    }

    public void setAuthAccountOther(String authAccountOther) {
        this.authAccountOther = authAccountOther;
    }

    /**
     * 交易类型
     */
    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * 自定义交易类型
     */
    public int getCustomTradeType() {
        return customTradeType;
    }

    public void setCustomTradeType(int customTradeType) {
        this.customTradeType = customTradeType;
    }

    /**
     * 不走DDA,SDA开关
     */
    public int getPbocProcess() {
        return pbocProcess;
    }

    public void setPbocProcess(int pbocProcess) {
        this.pbocProcess = pbocProcess;
    }

    /**
     * TC上送控制
     */
    public int getCompulsoryOnlineId() {
        return compulsoryOnlineId;
    }

    public void setCompulsoryOnlineId(int compulsoryOnlineId) {
        this.compulsoryOnlineId = compulsoryOnlineId;
    }

    public void setNeedInputPin(int pin) {
        this.needInputPin = pin;
    }

}
