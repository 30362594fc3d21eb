/*
 * Serializes one firmware packet as the identifier byte followed by the message bytes, copied
 * verbatim. For example, identifier 0x01 with a 3-byte message gives a 4-byte array from toBytes.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 固件分包报文：包标识一字节，其后是带长度的包内容
 */
public class TerminalByteUtil {
    private final byte requestState;
    private final byte[] message;

    public TerminalByteUtil(byte requestState, byte[] message) {
        this.requestState = requestState;
        this.message = message;
    }

    public byte[] toBytes() {
        byte[] result = new byte[1 + message.length];
        result[0] = requestState;
        System.arraycopy(message, 0, result, 1, message.length);
        return result;
    }
}
