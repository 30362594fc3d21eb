/*
 * Parses a magnetic-stripe read result into card type, card number, three tracks and expiry. The
 * layout is one type byte, 19 ASCII card-number bytes, then tracks 1, 2 and 3, each preceded by a
 * two-byte length, with the expiry taken from the last four bytes of the whole buffer. Parsing
 * stops at the first failed check, leaving later fields as empty strings or 0. The given array is
 * kept as cardBuffer by reference before any check runs.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.api.cardReader.CardInfoEntity;

public class MagCardInfo implements CardInfoEntity {

    private int cardType;
    private String cardNumber = "";
    private String track1 = "";
    private String track2 = "";
    private String track3 = "";
    private int len2 = 0;
    private String expiryDate = "";

    private byte[] cardBuffer;

    public MagCardInfo() {
    }

    /**
     * cardBuffer is not copied, so getCardBuffer on the copy returns null.
     */
    public MagCardInfo(MagCardInfo info) {
        this.cardType = info.getCardType();
        this.cardNumber = info.getCardNumber();
        this.track1 = info.getTrack1();
        this.track2 = info.getTrack2();
        this.track3 = info.getTrack3();
        this.len2 = info.getLen2();
        this.expiryDate = info.getExpiryDate();
    }

    public MagCardInfo(byte[] data) {
        int offset = 0;
        int datalen = 0;
        if (data == null) {
            return;
        }
        this.cardBuffer = data;

        byte[] cardNumberBytes = new byte[19];
        if (data.length < 19) {
            return;
        } else {
            offset = 0;
            this.cardType = 0;
            this.cardType = data[offset++];
            // Only these four type codes are accepted; any other leaves every field after cardType
            // at its default.
            if ((cardType != 0x01) && (cardType != 0x21) && (cardType != 0x04) && (cardType != 0x41)) {
                return;
            }
            // 得到卡号
            if (data.length < (offset + 19)) {
                return;
            }
            // Offsets: type at 0, card number at 1..19, track-1 length at 20..21, track-1 data
            // from 22.
            System.arraycopy(data, offset, cardNumberBytes, 0, 19);

            cardNumber = ByteUtils.asciiByteArray2String(cardNumberBytes).trim();
            if (cardNumber.endsWith("f")) {
                cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
            }
            offset += 19;
        }

        if (data.length >= (offset + 2)) {
            datalen = ByteUtils.bcdByteArray2Int(data[offset], data[offset + 1]);
        } else {
            return;
        }
        offset += 2;
        byte[] track1buf;
        // A declared length longer than what remains ends parsing before the copy.
        if (datalen > (data.length - offset)) {
            return;
        } else {
            track1buf = new byte[datalen];
        }

        System.arraycopy(data, offset, track1buf, 0, track1buf.length);
        track1 = ByteUtils.byteArray2HexString(track1buf);

        // Example: with a 10-byte track 1 occupying 22..31, the track-2 length sits at 32..33 and
        // its data starts at 34.
        offset += datalen;
        if (data.length >= (offset + 2)) {
            len2 = ByteUtils.bcdByteArray2Int(data[offset], data[offset + 1]);
        } else {
            return;
        }
        offset += 2;
        byte[] track2buf;
        if (len2 > (data.length - offset)) {
            return;
        } else {
            track2buf = new byte[len2];
        }

        System.arraycopy(data, offset, track2buf, 0, track2buf.length);

        track2 = ByteUtils.byteArray2HexString(track2buf);

        offset += len2;
        if (data.length >= (offset + 2)) {
            datalen = ByteUtils.bcdByteArray2Int(data[offset], data[offset + 1]);
        } else {
            return;
        }
        offset += 2;
        byte[] track3buf;
        if (datalen > (data.length - offset)) {
            return;
        } else {
            track3buf = new byte[datalen];
        }

        System.arraycopy(data, offset, track3buf, 0, track3buf.length);

        track3 = ByteUtils.byteArray2HexString(track3buf);
        // The expiry is read from the buffer's final four bytes, not from the offset after track
        // 3, so its position does not depend on the track lengths.
        byte[] expiryDateBuffer = new byte[4];
        System.arraycopy(data, data.length - 4, expiryDateBuffer, 0, 4);
        expiryDate = ByteUtils.asciiByteArray2String(expiryDateBuffer);
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public int getLen2() {
        return len2;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public byte[] getCardBuffer() {
        return this.cardBuffer;
    }

}
