/*
 * Holds the ANF command and status codes, and builds three complete request frames at class load
 * through frame. Each frame has the head, a four-digit decimal BCD length, the class byte, the
 * command, the 0x03 trailer and the LRC.
 */
package com.torbezo.blxswipersdk;

/**
 * ANF 协议常量。数据包为 "AF"(41 46) + 两字节长度(十进制BCD) + 指令 + 03 + LRC，
 * LRC 为长度与指令各字节的异或，与 TradeCommand.checkCosVersion 中的包相同。
 * 应答包第5、6字节为指令码，第8、9字节为两位ASCII状态码。
 */
class AnfConstants {
    public static final byte[] ANF_PACKAGE_HEAD = {0x41, 0x46};

    /** 指令码，与 TradeCommand 中组包所用的相同 */
    public static final byte[] bAnfCommandGetCardType = {(byte) 0xD1, 0x21};
    public static final byte[] bAnfCommandGetIcData = {0x1C, 0x05};
    public static final byte[] bAnfCommandGetFjData = {0x1C, 0x08};
    public static final byte[] bAnfCommandImportWorkKey = {0x1E, 0x04};
    public static final byte[] bAnfCommandAnfGetPinBlock = {0x1E, 0x21};
    /** 以下三条指令 TradeCommand 只以整包发送 */
    public static final byte[] bAnfCommandGetMcData = {0x1C, 0x01};
    public static final byte[] bAnfCommandGetTerminalInfo = {(byte) 0xF1, 0x02};
    public static final byte[] bAnfCommandCancelSwiper = {(byte) 0xD1, 0x22};

    /**
     * Static fields are initialised in textual order. ANF_PACKAGE_HEAD and the command arrays
     * above must already be set when frame runs here, or frame would fail on null.
     */
    public static final byte[] ANF_PACKAGE_READ_TERM_INFO = frame(0x2F, bAnfCommandGetTerminalInfo);
    public static final byte[] ANF_PACKAGE_READ_MC = frame(0x2F, bAnfCommandGetMcData);
    public static final byte[] ANF_PACKAGE_CANCEL_SWIPER = frame(0x2F, bAnfCommandCancelSwiper);

    /** 状态码："00" 成功（即 TradeCommand 报的 0x3030），"08" 有IC卡须插卡，"03" 等待刷卡超时 */
    public static final byte[] kAnfSwSuccess = {0x30, 0x30};
    public static final byte[] kAnfSwHasIc = {0x30, 0x38};
    public static final byte[] kAnfWaitTimeOut = {0x30, 0x33};

    private static byte[] frame(int cla, byte[] command) {
        int len = 1 + command.length;
        byte[] frame = new byte[2 + 2 + len + 2];
        frame[0] = ANF_PACKAGE_HEAD[0];
        frame[1] = ANF_PACKAGE_HEAD[1];
        // len counts the class byte plus the command. For 3 bytes the two length bytes are 00 03;
        // a length of 1234 would give 12 34.
        frame[2] = (byte) (((len / 100 / 10) << 4) | (len / 100 % 10));
        frame[3] = (byte) (((len % 100 / 10) << 4) | (len % 10));
        frame[4] = (byte) cla;
        System.arraycopy(command, 0, frame, 5, command.length);
        frame[frame.length - 2] = 0x03;
        byte lrc = 0;
        // The XOR covers indices 2 to length-3, so neither the head nor the 0x03 trailer is
        // included. Example for the terminal-info frame: 00^03^2F^F1^02 = DF.
        for (int i = 2; i < frame.length - 2; i++) {
            lrc ^= frame[i];
        }
        frame[frame.length - 1] = lrc;
        return frame;
    }
}
