/*
 * Sends a print job made of MPosPrintLine items. The toByteArray() output of each item is joined
 * in list order and sent as hex under FF12, with pageCount under FF11. A reply only triggers the
 * success listener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 打印小票基本命令
 */
public class PrintSlip extends BaseCommandCell {

    public int pageCount;
    public ArrayList<MPosPrintLine> printData;
    public BasicReaderListeners.PrintListener printListener;

    /**
     * 初始化
     */
    public PrintSlip() {
        super("FF0B");
        this.printListener = null;
        this.ucP1 = (byte) 0X03;
        this.ucP2 = (byte) 0X00;
    }

    @Override
    public byte[] toBytes() {

        ByteArrayOutputStream printDataOps = new ByteArrayOutputStream();

        // printData must be non-null; an empty list sends an empty FF12 value.
        for (MPosPrintLine lineData : printData) {
            try {
                printDataOps.write(lineData.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.map.put("FF12", StringUtil.byte2HexStr(printDataOps
                .toByteArray()));
        // pageCount is written as uppercase hex of at least two digits, so 10 pages give 0A.
        this.map.put("FF11", String.format("%02X", pageCount));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if (this.printListener != null) {
            this.printListener.onPrintSucc();
        }
    }
}
