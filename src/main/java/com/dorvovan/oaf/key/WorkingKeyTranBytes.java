/*
 * Packs at most three working keys into one array: owner byte, key count byte, then each key's
 * record back to back. A record holds an optional master-key index byte (left out when the index
 * is -1), flag, type, one text-length byte, the text, one check-value-length byte and the check
 * value. Records are built first so the total size is known before the final array is allocated.
 */
package com.dorvovan.oaf.key;

import com.dorvovan.common.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkingKeyTranBytes {
    public static byte[] toBytes(WorkingKeys workingKeys) {
        byte[] in;
        int offset = 2;
        List<byte[]> tmp = new ArrayList<byte[]>();
        // Starts at 2 to count the owner and count header bytes.
        int tmpLen = 2;

        for (int i = 0; i < Math.min(workingKeys.getKeys().length, 3); i++) {
            WorkingKeys.WorkingKey workingKey = workingKeys.getKeys()[i];
            int textLen = workingKey.getText().length;
            int signLen = workingKey.getCheckValue().length;
            // Flag, type and the two one-byte lengths make the 4, e.g. 16 text bytes and 4 check
            // bytes with an index give 1+4+16+4 = 25.
            int len = 2 + 2 + textLen + signLen;
            int index = 0;
            byte[] cString;

            if (workingKey.getmKeyIndex() != -1) {
                len++;
            }

            tmpLen += len;
            cString = new byte[len];

            if (workingKey.getmKeyIndex() != -1) {
                cString[index++] = (byte) workingKey.getmKeyIndex();
            }

            cString[index++] = (byte) workingKey.getFlag();
            cString[index++] = (byte) workingKey.getType();

            byte[] textLenBb = ByteUtils.int2BCDByteArray(textLen);
            byte[] signLenBb = ByteUtils.int2BCDByteArray(signLen);
            // Only the second byte of each encoded length is kept, giving one length byte per
            // field.
            cString[index++] = textLenBb[1];
            System.arraycopy(workingKey.getText(), 0, cString, index , textLen);
            index += textLen;
            cString[index++] = signLenBb[1];
            System.arraycopy(workingKey.getCheckValue(), 0, cString, index, signLen);

            tmp.add(cString);
        }

        in = new byte[tmpLen];
        in[0] = (byte) workingKeys.getOwner();
        // Count of records actually packed, which is never more than three.
        in[1] = (byte) tmp.size();

        for (byte[] c : tmp) {
            System.arraycopy(c, 0, in, offset, c.length);
            offset += c.length;
        }

        return in;
    }
}
