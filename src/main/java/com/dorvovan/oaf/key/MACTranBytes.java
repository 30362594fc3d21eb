/*
 * Serializes a CheckMAC into one byte array. It holds key owner, certificate format and MAC type,
 * then the MAC with one length byte, the signature with a two-byte length and the text with a
 * two-byte length. The array size of 8 plus the three data lengths counts exactly these header and
 * length bytes. offset always marks the last written index, so every write goes to offset + 1.
 */
package com.dorvovan.oaf.key;

import com.dorvovan.common.ByteUtils;

public class MACTranBytes {
    public static byte[] toBytes(CheckMAC checkMAC) {
        int macLen = checkMAC.getMac().length;
        int signLen = checkMAC.getSign().length;
        int textLen = checkMAC.getText().length;
        byte[] in = new byte[8 + macLen + signLen + textLen];

        in[0] = (byte) checkMAC.getKeyOwner();
        in[1] = (byte) checkMAC.getCertificateFormat();
        in[2] = (byte) checkMAC.getMacType();
        byte[] bb = ByteUtils.int2BCDByteArray(macLen);
        int offset = 2;

        // Only the second byte of the encoded MAC length is written, so the MAC length takes a
        // single byte while the sign and text lengths take two.
        in[1 + offset] = bb[1];
        offset++;

        System.arraycopy(checkMAC.getMac(), 0, in, offset + 1, macLen);
        offset += macLen;

        bb = ByteUtils.int2BCDByteArray(signLen);
        in[offset + 1] = bb[0];
        offset++;
        in[offset + 1] = bb[1];
        offset++;

        System.arraycopy(checkMAC.getSign(), 0, in, offset + 1, signLen);
        offset += signLen;

        bb = ByteUtils.int2BCDByteArray(textLen);
        in[offset + 1] = bb[0];
        offset++;
        in[offset + 1] = bb[1];
        offset++;

        System.arraycopy(checkMAC.getText(), 0, in, offset + 1, textLen);

        return in;
    }
}
