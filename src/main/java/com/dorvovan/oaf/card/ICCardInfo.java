/*
 * Decodes the result of an IC-card transaction flow into card fields. After a three-byte header,
 * the payload holds a length-prefixed track-2 block and then a length-prefixed TLV block. The
 * constructor takes track 2, the df36 PIN value, card number (5A), 5F34 and expiry (5F24) from
 * them, while buildIcData re-reads the same layout to join a fixed list of tags into the 55-field
 * string. Any bounds failure returns early and leaves the remaining fields as empty strings. A
 * declared length of zero or less sets terminalDealResult to 1 instead.
 */
package com.dorvovan.oaf.card;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.util.EmvDataUtils;
import com.dorvovan.oaf.api.emv.ICCardEntity;

public class ICCardInfo implements ICCardEntity {
    private String cardNumber = "";
    private String track2 = "";
    private String serials = "";
    private String pinString = "";
    private String expiryDate = "";
    private String icData = "";
    private int terminalDealResult = 0;

    public ICCardInfo() {
    }

    /**
     * Copies the five string fields plus icData; terminalDealResult is not carried over and starts
     * at 0.
     */
    public ICCardInfo(ICCardInfo icCardInfo) {
        this.cardNumber = icCardInfo.getCardNumber();
        this.serials = icCardInfo.getSerials();
        this.track2 = icCardInfo.getTrack2();
        this.pinString = icCardInfo.getPinString();
        this.expiryDate = icCardInfo.getExpiryDate();
        this.icData = icCardInfo.getIcData();
    }

    public ICCardInfo(byte[] data) {
        String isEncrypt = "";
        if (data == null) {
            return;
        }

        LogUtils.info("PbocStartOption result length: {}", data.length);

        if (data.length < 3) {
            return;
        }

        // data[0] is not read here; bytes 1 and 2 give the payload length, and the copy below
        // takes no more than the bytes actually present after the header.
        int len = ByteUtils.bcdByteArray2Int(data[1], data[2]);

        LogUtils.info("length:{}", len);
        // 得到tlv数据
        if (len > 0) {
            byte[] tlvbuff = new byte[Math.min(len, data.length - 3)];
            System.arraycopy(data, 3, tlvbuff, 0, Math.min(len, data.length - 3));

            if (tlvbuff.length < 2) {
                return;
            }
            // Inside tlvbuff the layout is two length bytes, the track-2 bytes, two more length
            // bytes, then the TLV block. With track2Len 19, the second length sits at
            // tlvbuff[21..22] and the TLV starts at 23; the +4 check keeps both length pairs
            // inside the buffer.
            int track2Len = ByteUtils.bcdByteArray2Int(tlvbuff[0], tlvbuff[1]);
            LogUtils.info("二磁道数据长度：{}", track2Len);
            if (track2Len < 0 || track2Len + 4 > tlvbuff.length) {
                return;
            }

            // 二磁道数据
            byte[] track2Data = new byte[track2Len];
            System.arraycopy(tlvbuff, 2, track2Data, 0, track2Data.length);

            int IcLen = ByteUtils.bcdByteArray2Int(tlvbuff[track2Len + 2], tlvbuff[track2Len + 3]);
            if (IcLen < 0 || IcLen > tlvbuff.length - (track2Len + 4)) {
                return;
            }
            byte[] pbocTlv = new byte[IcLen];
            System.arraycopy(tlvbuff, track2Len + 4, pbocTlv, 0, IcLen);
            String icTlv = ByteUtils.byteArray2HexString(pbocTlv);
            LogUtils.info("pboc标准流程返回的数据为：{}", icTlv);

            // Tag df76 chooses how track 2 is rendered: "0" means the bytes are ASCII text passed
            // through formatTrack2, any other number means raw hex, and a missing tag also falls
            // back to hex. A value that is not a decimal integer makes parseInt throw.
            isEncrypt = ByteUtils.decodingTLV(icTlv, "df76");
            LogUtils.info("isEncrypt :{}", isEncrypt);
            if (!TextUtils.isEmpty(isEncrypt)) {
                if (Integer.parseInt(isEncrypt) == 0) {
                    track2 = EmvDataUtils.formatTrack2(ByteUtils.asciiByteArray2String(track2Data));
                    LogUtils.info("二磁道数据为：{}", mask(track2));
                } else {
                    track2 = ByteUtils.byteArray2HexString(track2Data);
                    LogUtils.info("二磁道数据为：{}", mask(track2));
                }
            } else {
                LogUtils.debug("普通版本获取二磁道数据");
                track2 = ByteUtils.byteArray2HexString(track2Data);
                LogUtils.info("二磁道数据为：{}", mask(track2));
            }
            // 返回交易次数与随机数
            icData = buildIcData(tlvbuff);
            LogUtils.info("55域数据：{}", icData);

            pinString = ByteUtils.decodingTLV(icTlv, "df36");
            // An all-F PIN value is cleared to empty, so callers see no PIN data.
            if (!TextUtils.isEmpty(pinString) && pinString.toLowerCase().equals("ffffffffffffffff")) {
                pinString = "";
            }
            LogUtils.info("pin密钥：{}", mask(pinString));

            cardNumber = ByteUtils.decodingTLV(icTlv, "5A");
            // Only a single trailing lowercase f is removed; an uppercase F would be kept.
            if (cardNumber.endsWith("f")) {
                cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
            }
            LogUtils.info("卡号为：{}", cardNumber);

            serials = ByteUtils.decodingTLV(icTlv, "5F34");
            LogUtils.info("serialNum :{}", serials);

            expiryDate = ByteUtils.decodingTLV(icTlv, "5F24");
            LogUtils.info("expiryDate :{}", expiryDate);
            // Keeps just the first four characters of the tag value.
            if (!TextUtils.isEmpty(expiryDate) && expiryDate.length() > 0) {
                expiryDate = expiryDate.substring(0, 4);
            }
        } else {
            // A zero or negative payload length is reported only through terminalDealResult = 1,
            // with every card field left empty.
            terminalDealResult = 1;
            LogUtils.info("terminalDealResult :{}", terminalDealResult + "");
        }
    }

    // 日志中隐藏敏感数据
    private static String mask(String value) {
        // Replaces any non-empty value with a fixed six asterisks, so not even its length reaches
        // the log; null or empty values pass through unchanged.
        return TextUtils.isEmpty(value) ? value : "******";
    }

    /**
     * Reads the same layout the constructor checked (track-2 length, skip track 2, TLV length,
     * TLV) and appends the getTlv output for each tag in the order listed. The result follows that
     * call order, so moving a call reorders the string. It must only receive a buffer that already
     * passed the constructor's bounds checks, since nothing here re-checks them.
     */
    private String buildIcData(byte[] data) {
        StringBuffer icData = new StringBuffer();
        int Track2Datalen = ByteUtils.bcdByteArray2Int(data[0], data[1]);

        int Pbocdata = ByteUtils.bcdByteArray2Int(data[Track2Datalen + 2], data[Track2Datalen + 3]);
        byte[] Pbocbuf = new byte[Pbocdata];
        System.arraycopy(data, Track2Datalen + 4, Pbocbuf, 0, Pbocbuf.length);
        // The hex is lower-cased before lookup, matching the lower-case tag names passed to
        // getTlv.
        String ICData = ByteUtils.byteArray2HexString(Pbocbuf).toLowerCase();
        icData.append(EmvDataUtils.getTlv(ICData, "9f26")).append(EmvDataUtils.getTlv(ICData, "9f27")).append(EmvDataUtils.getTlv(ICData, "9f10"))
                .append(EmvDataUtils.getTlv(ICData, "9f37"));

        icData.append(EmvDataUtils.getTlv(ICData, "9f36"));

        icData.append(EmvDataUtils.getTlv(ICData, "95"));
        icData.append(EmvDataUtils.getTlv(ICData, "9a")).append(EmvDataUtils.getTlv(ICData, "9c"));

        icData.append(EmvDataUtils.getTlv(ICData, "9f02"));

        icData.append(EmvDataUtils.getTlv(ICData, "5f2a"));

        icData.append(EmvDataUtils.getTlv(ICData, "82")).append(EmvDataUtils.getTlv(ICData, "9f1a")).append(EmvDataUtils.getTlv(ICData, "9f03"))
                .append(EmvDataUtils.getTlv(ICData, "9f33"));

        icData.append(EmvDataUtils.getTlv(ICData, "9f1e"));

        icData.append(EmvDataUtils.getTlv(ICData, "84"));

        icData.append(EmvDataUtils.getTlv(ICData, "9f09"));

        icData.append(EmvDataUtils.getTlv(ICData, "9f41")).append(EmvDataUtils.getTlv(ICData, "9f34")).append(EmvDataUtils.getTlv(ICData, "9f35"))
                .append(EmvDataUtils.getTlv(ICData, "9f63")).append(EmvDataUtils.getTlv(ICData, "9f74")).append(EmvDataUtils.getTlv(ICData, "8a"));

        return icData.toString();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getSerials() {
        return serials;
    }

    public void setSerials(String serials) {
        this.serials = serials;
    }

    public String getPinString() {
        return pinString;
    }

    public void setPinString(String pinString) {
        this.pinString = pinString;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setIcData(String icData) {
        this.icData = icData;
    }

    public String getIcData() {
        return icData;
    }

    public void setTerminalDealResult(int terminalDealResult) {
        this.terminalDealResult = terminalDealResult;
    }

    public int getTerminalDealResult() {
        return terminalDealResult;
    }
}
