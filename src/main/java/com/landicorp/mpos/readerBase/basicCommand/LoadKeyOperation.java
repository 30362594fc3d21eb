/*
 * Sends a key to the reader. toBytes() maps keyType to P2 and packs the two key IDs and the key
 * bytes into raw send data. The reply is not read, so a response only notifies the listener of
 * success.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 下载密钥基本命令
 */
public class LoadKeyOperation extends BaseCommandCell {
    public Byte masterKeyID;
    public Byte workKeyID;
    public BasicReaderListeners.KeyType keyType;
    public byte[] keyData;


    public BasicReaderListeners.LoadKeyListener loadKeyListener;

    public LoadKeyOperation() {
        super("FF8A");
        this.loadKeyListener = null;
        this.ucP1 = (byte) 0X01;
    }

    @Override
    public byte[] toBytes() {
        // A null or unlisted keyType leaves ucP2 at whatever value it already held.
        if (this.keyType == BasicReaderListeners.KeyType.MAC_KEY) {
            this.ucP2 = (byte) 0X03;
        } else if (this.keyType == BasicReaderListeners.KeyType.TDK_KEY) {
            this.ucP2 = (byte) 0X01;
        } else if (this.keyType == BasicReaderListeners.KeyType.PIN_KEY) {
            this.ucP2 = (byte) 0X02;
        } else if (this.keyType == BasicReaderListeners.KeyType.MASTER_KEY) {
            this.ucP2 = (byte) 0XEF;
        } else if (this.keyType == BasicReaderListeners.KeyType.Session_KEY) {
            this.ucP2 = (byte) 0X04;
        }

        // The layout is masterKeyID, workKeyID, then keyData, so a 16-byte key yields 18 bytes;
        // keyData and both IDs must be non-null, because the IDs are unboxed.
        int length = 2 + this.keyData.length;
        byte[] sendData = new byte[length];
        int currentLen = 0;
        sendData[currentLen++] = masterKeyID.byteValue();
        sendData[currentLen++] = workKeyID.byteValue();
        System.arraycopy(this.keyData, 0, sendData, currentLen, this.keyData.length);
        // The packed bytes are stored as hex under RAW_SEND_DATA in map before super.toBytes()
        // builds the frame.
        map.put("RAW_SEND_DATA", StringUtil.byte2HexStr(sendData));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if (this.loadKeyListener != null) {
            this.loadKeyListener.onLoadKeySucc();
        }
    }
}
