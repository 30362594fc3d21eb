/*
 * Two-byte command headers sent to the terminal. All of them share the class byte 0xA1 and differ
 * only in the command byte, and a header is sent together with its payload in a RequestData.
 */
package oaf.datahub.protocol;

/**
 * 终端指令头：指令类与指令码各一字节
 */
public class PackageUtils {
    public static final byte[] CMD_DEVICE_GET_INFO = {(byte) 0xA1, 0x01};
    public static final byte[] CMD_GET_BAT = {(byte) 0xA1, 0x02};
    public static final byte[] CMD_SET_DEVICE_TIME = {(byte) 0xA1, 0x03};
    public static final byte[] CMD_GET_DEVICE_TIME = {(byte) 0xA1, 0x04};
    public static final byte[] CMD_DEVICE_RESET_MPOS = {(byte) 0xA1, 0x05};
    public static final byte[] CMD_TERMINAL_UPDATE_APP_FIRMWARE = {(byte) 0xA1, 0x10};
    public static final byte[] CMD_DOWNLOAD_FILE = {(byte) 0xA1, 0x11};
}
