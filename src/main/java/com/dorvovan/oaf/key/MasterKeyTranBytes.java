/*
 * Serializes a MasterKey into a byte array. It starts with owner and algorithm, then an optional
 * key index byte, a two-byte text length, and the key text. The second overload appends one raw
 * length byte and the extra text1 bytes after the key text. As in the other serializers, offset
 * marks the last written index and each write goes to offset + 1.
 */
package com.dorvovan.oaf.key;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;

public class MasterKeyTranBytes {
    public static byte[] toBytes(MasterKey masterKey) {
        byte[] in;
        int textLen = masterKey.getText().length;
        int offset = 1;
        // A value of 100 from getDecMKeyDes means no index byte is written, which shrinks the
        // array by one.
        int hasSecondIndex = masterKey.getDecMKeyDes() != 100 ? 1 : 0;
        byte[] bb;

        in = hasSecondIndex == 1 ? new byte[5 + textLen] : new byte[4 + textLen];

        in[0] = (byte) masterKey.getOwner();
        in[1] = (byte) masterKey.getAlgorithmID();

        if (hasSecondIndex == 1) {
            in[1 + offset] = (byte) masterKey.getDecMKeyDes();
            offset++;
        }

        bb = ByteUtils.int2BCDByteArray(textLen);
        in[1 + offset] = bb[0];
        offset++;
        in[1+ offset] = bb[1];
        offset++;

        // With an index byte, text starts at 5; without it, at 4.
        System.arraycopy(masterKey.getText(), 0, in, offset + 1, textLen);

        return in;
    }

    public static byte[] toBytes(MasterKey masterKey, byte[] text1) {
        byte[] in;
        int textLen = masterKey.getText().length;
        int offset = 1;
        boolean isUpdateTMK;
        byte[] bb;

        // Decides whether the index byte from getDecMKeyIdx is included and whether the array gets
        // the extra byte for it.
        isUpdateTMK = !TextUtils.isEmpty(masterKey.getDecMKeyDes()+"");
        in = isUpdateTMK ? new byte[5 + 1 + textLen + text1.length] : new byte[4 + 1 + textLen + text1.length];

        in[0] = (byte) masterKey.getOwner();
        in[1] = (byte) masterKey.getAlgorithmID();

        if (isUpdateTMK) {
            in[1 + offset] = (byte) masterKey.getDecMKeyIdx();
            offset++;
        }

        bb = ByteUtils.int2BCDByteArray(textLen);
        in[1 + offset] = bb[0];
        offset++;
        in[1+ offset] = bb[1];
        offset++;

        System.arraycopy(masterKey.getText(), 0, in, offset + 1, textLen);
        offset += textLen;

        // text1 length is a single byte cast from the int, so only its low 8 bits are kept.
        in[offset + 1] = (byte) text1.length;
        offset++;

        System.arraycopy(text1, 0, in, offset + 1, text1.length);

        return in;
    }

}
