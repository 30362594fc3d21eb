/*
 * Powers up the card in the slot given by cardSlot and passes the atr value from tag FF4F, as hex,
 * to the listener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 上电读卡器基本命令
 */
public class PowerUpCard extends BaseCommandCell {

    public BasicReaderListeners.PowerUpICCardListener powerUpICCardListener;
    public byte cardSlot;

    /**
     * 初始化
     */
    public PowerUpCard() {
        super("FF02");
        this.powerUpICCardListener = null;
        this.ucP1 = (byte) 0X01;
    }

    @Override
    public byte[] toBytes() {
        // cardSlot is copied into P2 only when the command is encoded, so it can be changed any
        // time before sending.
        this.ucP2 = cardSlot;
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        String atr = null;
        Hashtable<String, BERTLV> hashTable = this.parseRespDataToMap();
        BERTLV bertlv = hashTable.get("FF4F");
        // atr stays null when FF4F is missing, and the listener is still notified of success.
        if (bertlv != null) {
            atr = StringUtil.byte2HexStr(bertlv.getValueBytes());
        }
        if (this.powerUpICCardListener != null) {
            this.powerUpICCardListener.onPowerUpICCardSucc(atr);
        }
    }
}
