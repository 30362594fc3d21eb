/*
 * Asks the reader to prompt for and return an amount. toBytes() sends the timeout, two fixed flags
 * and a prompt block, and raises the base communicationTimeOut when the entry timeout would exceed
 * it. processResponseData() decodes tag FF31 as GBK and reports either the amount or error -4 to
 * the listener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * 获取交易金额基本命令
 */
public class ReadAmount extends BaseCommandCell {
    /**
     * The entry timeout, sent as one byte under FF06 and also compared against
     * communicationTimeOut.
     */
    private byte mTimeout; // 超时时间


    private BasicReaderListeners.ReadAmountListener mReadAmountListener;

    public byte getTimeout() {
        return mTimeout;
    }

    public void setTimeout(byte timeout) {
        mTimeout = timeout;
    }

    public BasicReaderListeners.ReadAmountListener getReadAmountListener() {
        return mReadAmountListener;
    }

    public void setReadAmountListener(BasicReaderListeners.ReadAmountListener mReadAmountListener) {
        this.mReadAmountListener = mReadAmountListener;
    }

    /**
     * 初始化
     */
    public ReadAmount() {
        super("FF09");
        this.ucP1 = 0X02;
        this.ucP2 = 0X02;
    }

    @Override
    public byte[] toBytes() {
        // Keeps the link waiting 10 longer than the entry timeout; for example, mTimeout 60 with
        // communicationTimeOut 30 sets it to 70, and a smaller mTimeout leaves it unchanged.
        if (mTimeout > communicationTimeOut) {
            communicationTimeOut = mTimeout + 10;
        }
        byte[] tmp = new byte[1];
        tmp[0] = mTimeout;
        map.put("FF06", StringUtil.byte2HexStr(tmp));
        tmp = new byte[1];
        tmp[0] = 0X01;
        map.put("FF32", StringUtil.byte2HexStr(tmp));
        tmp = new byte[1];
        tmp[0] = (byte) 0X01;
        map.put("FF17", StringUtil.byte2HexStr(tmp));

        String charset = "02";
        String bgType = "1";
        String fontType = "1";

        // With the fixed values this formats to 1B020101, which gives four header bytes placed
        // before the prompt.
        String hexTags = String
                .format("1B" + charset + "%02x%02x", Integer.parseInt(bgType),
                        Integer.parseInt(fontType));
        byte[] hexTagBytes = StringUtil.hexStr2Bytes(hexTags);
        byte[] txtTypeBytes = null;
        try {
            txtTypeBytes = "请输入金额:".getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The prompt is five Chinese characters plus an ASCII colon, which is 11 GBK bytes, so
        // value is 12 bytes (length byte plus text) and FF15 carries 16 bytes.
        byte txtLen = (byte) (txtTypeBytes.length & 0xff);

        byte[] value = new byte[1 + txtLen];
        int cLen = 0;
        value[cLen++] = txtLen;
        System.arraycopy(txtTypeBytes, 0, value, cLen, txtLen);
        ByteBuffer ext_bb = ByteBuffer.allocate(hexTagBytes.length + value.length);
        ext_bb.put(hexTagBytes);
        ext_bb.put(value);
        map.put("FF15", StringUtil.byte2HexStr(ext_bb.array()));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Hashtable<String, BERTLV> hashTable = this.parseRespDataToMap();
        BERTLV bertlv = hashTable.get("FF31");
        // A missing FF31 is reported as error -4, not as an empty amount; with no listener set,
        // the reply is dropped silently.
        if (bertlv == null) {
            if (mReadAmountListener != null)
                mReadAmountListener.onError(-4, "解析终端应答数据错");
            return;
        } else {
            byte[] tmp = bertlv.getValueBytes();
            String amount = null;
            try {
                amount = new String(tmp, "GBK");
            } catch (UnsupportedEncodingException e) {
                ;
            }
            // amount is null only if GBK decoding is unavailable, which takes the same -4 error
            // path.
            if (amount == null) {
                if (mReadAmountListener != null)
                    mReadAmountListener.onError(-4, "解析终端应答数据错");
                return;
            }
            if (mReadAmountListener != null)
                mReadAmountListener.onReadAmount(amount);
        }
    }
}
