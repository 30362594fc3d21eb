package com.torbezo.blxswipersdk;

/**
 * BLX 协议常量
 */
class BlxConstants {
    /** BLX 数据包头 "BLUESYN"，与 TradeCommand.checkSYN 相同 */
    public static final byte[] BLX_PACKAGE_HEAD = {0x42, 0x4C, 0x55, 0x45, 0x53, 0x59, 0x4E};

    /** ANF mpos 应答末尾（03 与 LRC 之前）的4字节机型标记，取机型名的ASCII码，不足4字节补0 */
    public static final byte[] ANF_MPOS_TAG_AF = {0x41, 0x46, 0x36, 0x30};
    public static final byte[] ANF_MPOS_TAG_G30 = {0x47, 0x33, 0x30, 0x00};
}
