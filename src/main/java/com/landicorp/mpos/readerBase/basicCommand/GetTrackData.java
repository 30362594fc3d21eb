/*
 * Builds the reader command that reads track data and turns the reply into listener callbacks.
 * toBytes() picks P2 from needEncTrack and adds the optional random value and key index from
 * mPosTrackParameter as tags. processResponseData() reads a different set of tags depending on the
 * same needEncTrack flag, so the flag must not change between sending and receiving. Encrypted
 * tracks come back as hex strings and plain tracks as ASCII text. The plain listener and the
 * generic listener are called in both modes.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.MPosTrackParameter;
import com.landicorp.mpos.commonClass.MposTrackData;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * 获取磁道数据基本命令
 */
public class GetTrackData extends BaseCommandCell {
    public BasicReaderListeners.GetTrackDataPlainListener getTrackDataPlainListener;
    public BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener;
    public BasicReaderListeners.GetTrackDataListener getTrackDataListener;

    public BasicReaderListeners.GetTrackDataCipherRandomCodeListener getTrackDataCipherRandomCodeListener;
    /**
     * Chooses both the P2 sent (1 or 0) and which response tags are read; the default of false
     * means plain tracks.
     */
    public boolean needEncTrack = false;

    /**
     * Must be set before toBytes(), which dereferences it without a null check.
     */
    public MPosTrackParameter mPosTrackParameter = null;

    /**
     * 初始化
     */
    public GetTrackData() {
        super("FF8A");
        getTrackDataListener = null;
        getTrackDataPlainListener = null;
        getTrackDataCipherListener = null;
        this.ucP1 = (byte) 4;
    }

    @Override
    public byte[] toBytes() {
        if (needEncTrack == true) {
            this.ucP2 = 1;
        } else {
            this.ucP2 = 0;
        }
        this.map.put("FF1C", "01");

        // The random value is sent under FF40 only when it is non-empty, so a zero-length array is
        // treated like null.
        if (this.mPosTrackParameter.getRandom() != null && this.mPosTrackParameter.getRandom().length > 0) {
            this.map.put("FF40", StringUtil.byte2HexStr(this.mPosTrackParameter.getRandom()));
        }

        // The key index is boxed, and only its byteValue() is sent as a single hex-encoded byte.
        if (this.mPosTrackParameter.getTrackKeyIndex() != null) {
            this.map.put("FF44", StringUtil.byte2HexStr(new byte[]{this.mPosTrackParameter.getTrackKeyIndex().byteValue()}));
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        String cardExpireData = null;
        String track1 = null;
        String track2 = null;
        String track3 = null;
        // Starts as an empty string, not null, so the random-code listener gets "" when the reply
        // has no FF40.
        String GetTrackDataCipherRandomCode_RandomCode = "";
        Hashtable<String, BERTLV> hashTable = this.parseRespDataToMap();
        // Encrypted mode reads tracks from FF23 to FF25 and passes them on as hex strings of their
        // raw bytes, while the expiry date is still decoded as US-ASCII.
        if (needEncTrack == true) {
            BERTLV bertlv = hashTable.get("5F24");
            if (bertlv != null) {
                try {
                    cardExpireData = new String(bertlv.getValueBytes(),
                            "US-ASCII");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            bertlv = hashTable.get("FF23");
            if (bertlv != null) {
                track1 = StringUtil.byte2HexStr(bertlv.getValueBytes());
            }
            bertlv = hashTable.get("FF24");
            if (bertlv != null) {
                track2 = StringUtil.byte2HexStr(bertlv.getValueBytes());
            }
            bertlv = hashTable.get("FF25");
            if (bertlv != null) {
                track3 = StringUtil.byte2HexStr(bertlv.getValueBytes());
            }
            bertlv = hashTable.get("FF40");
            if (bertlv != null) {
                GetTrackDataCipherRandomCode_RandomCode = StringUtil.byte2HexStr(bertlv.getValueBytes());
            }
            if (this.getTrackDataCipherListener != null) {
                this.getTrackDataCipherListener.onGetTrackDataCipherSucc(track1, track2, track3, cardExpireData);
            }
            if (this.getTrackDataCipherRandomCodeListener != null) {
                this.getTrackDataCipherRandomCodeListener.onGetTrackDataCipherSucc(track1, track2, track3, cardExpireData, GetTrackDataCipherRandomCode_RandomCode);
            }
        } else {
            // Plain mode reads tracks from FF0B to FF0D as US-ASCII text, and any missing tag
            // leaves its track null.
            try {
                BERTLV bertlv = hashTable.get("5F24");
                if (bertlv != null) {
                    cardExpireData = new String(bertlv.getValueBytes(),
                            "US-ASCII");
                }
                bertlv = hashTable.get("FF0B");
                if (bertlv != null) {
                    track1 = new String(bertlv.getValueBytes(), "US-ASCII");
                }

                bertlv = hashTable.get("FF0C");
                if (bertlv != null) {
                    track2 = new String(bertlv.getValueBytes(), "US-ASCII");
                }

                bertlv = hashTable.get("FF0D");
                if (bertlv != null) {
                    track3 = new String(bertlv.getValueBytes(), "US-ASCII");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Runs in both modes, so in encrypted mode this listener receives the hex strings from
        // FF23 to FF25.
        if (this.getTrackDataPlainListener != null) {
            this.getTrackDataPlainListener.onGetTrackDataPlainSucc(track1, track2, track3);
        }
        // Packs the same values, including the expiry date, into one MposTrackData; fields for
        // absent tags stay null.
        if (this.getTrackDataListener != null) {
            MposTrackData trackData = new MposTrackData();
            trackData.setTrack1(track1);
            trackData.setTrack2(track2);
            trackData.setTrack3(track3);
            trackData.setCardExpireDate(cardExpireData);
            this.getTrackDataListener.onGetTrackDataSucc(trackData);
        }


    }
}
