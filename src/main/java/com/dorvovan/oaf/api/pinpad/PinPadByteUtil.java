/*
 * Builds the request byte frames for pin-pad key and encryption operations from key and encryption
 * beans. Each method works out the exact frame length first, allocates the array once, then fills
 * fields at a running offset. Enum values become single code bytes through switch statements, and
 * two-byte lengths are the first two bytes that ByteUtils.int2BCDByteArray returns. The methods
 * share no state and can be called in any order.
 */
package com.dorvovan.oaf.api.pinpad;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool class to convert the entity class into the byte[] .
 * @hide
 */
public class PinPadByteUtil {

    /**
     * transform MasterKeyEntity to byte[] which only contains Encrypting Master key.
     *
     * @param mKeyInner the MasterKeyInner bean
     * @return byte[] the converted byte[]
     */
    public static byte[] masterKeyToBytes(MasterKeyInner mKeyInner) {
        byte result[];

        int keyLength = mKeyInner.getText().length;
        // The base layout is owner, algorithm ID, two length bytes and the key text, so a 16-byte
        // key gives 20 bytes.
        int length = 1 + 1 + 2 + keyLength;
        // When getDecMKeyDes() returns 100 no extra byte is added. Any other value adds one byte
        // at offset 2 holding that value, so the same 16-byte key gives 21 bytes.
        if (mKeyInner.getDecMKeyDes() == 100) {
            result = new byte[length];
        } else {
            length += 1;
            result = new byte[length];
            result[2] = (byte) mKeyInner.getDecMKeyDes();
        }

        result[0] = (byte) mKeyInner.getOwner();
        result[1] = (byte) mKeyInner.getAlgorithmID();
        // The length field starts at 2 or 3 by the same test as above. Both checks must stay in
        // step, or the key text lands at the wrong offset and the last byte is left unwritten.
        int i = 2 + (mKeyInner.getDecMKeyDes() == 100 ? 0 : 1);
        byte[] keyLen = ByteUtils.int2BCDByteArray(keyLength);
        result[i++] = keyLen[0];
        result[i++] = keyLen[1];

        System.arraycopy(mKeyInner.getText(), 0, result, i, keyLength);

        return result;
    }

    /**
     * transform MasterKeyEntity to byte[] which contains Encrypted Master key.
     *
     * @param mKeyInner    the MasterKeyInner bean
     * @param mKeyCheckVal the MasterKeyCheckValue of the Encrypted Master-Key
     * @return byte[] the converted byte[]
     */
    public static byte[] encMasterKeyToBytes(MasterKeyInner mKeyInner, byte[] mKeyCheckVal) {
        byte result[];

        int keyLength = mKeyInner.getText().length;
        // A one-byte check-value length and the check value follow the key. A 16-byte key with a
        // 4-byte check value gives 4+16+1+4 = 25 bytes before the optional byte.
        int length = 1 + 1 + 2 + keyLength + 1 + mKeyCheckVal.length;
        if (!TextUtils.isEmpty(mKeyInner.getDecMKeyDes() + "")) {
            length += 1;
            result = new byte[length];
            // The extra byte at offset 2 carries getDecMKeyIdx(), which moves the key length to
            // offsets 3 and 4.
            result[2] = (byte) mKeyInner.getDecMKeyIdx();
        } else {
            result = new byte[length];
        }

        result[0] = (byte) mKeyInner.getOwner();
        result[1] = (byte) mKeyInner.getAlgorithmID();
        int i = 2 + (TextUtils.isEmpty(mKeyInner.getDecMKeyDes() + "") ? 0 : 1);
        byte[] keyLen = ByteUtils.int2BCDByteArray(keyLength);
        result[i++] = keyLen[0];
        result[i++] = keyLen[1];

        System.arraycopy(mKeyInner.getText(), 0, result, i, keyLength);
        // The check-value length is one byte from a narrowing cast, so only its low 8 bits are
        // kept, unlike the two-byte key length.
        result[i + keyLength] = (byte) mKeyCheckVal.length;
        System.arraycopy(mKeyCheckVal, 0, result, i + keyLength + 1, mKeyCheckVal.length);

        return result;
    }

    /**
     * transform WorkingKeyEntity list to byte[]
     *
     * @param owner      Key owner index
     * @param keyEntries the WorkingKeyEntity list
     * @return byte[] the converted byte[]
     */
    public static byte[] workingKeyToBytes(int owner, List<WorkingKeyEntity> keyEntries) {
        // Items are built separately because each item's size depends on its optional master-key
        // index, so the total is only known after the loop.
        List<byte[]> bytesList = new ArrayList<>();
        int totalLength = 1 + 1;

        // Only the first three entries are encoded and any further entries are ignored. The count
        // byte written later reflects only the encoded items.
        for (int i = 0; i < Math.min(keyEntries.size(), 3); ++i) {
            int keyType = 0;
            int desAlgm = 0;
            WorkingKeyEntity keyEntity = keyEntries.get(i);
            // A key type not listed here leaves code 0. DES maps to 1, while NONE and TDES both
            // map to 0. A null enum makes the switch throw NullPointerException.
            switch (keyEntity.getwKeyType()) {
                case PINKEY:
                    keyType = 1;
                    break;
                case MACKEY:
                    keyType = 2;
                    break;
                case TDKEY:
                    keyType = 3;
                    break;
            }
            switch (keyEntity.getDesAlgMode()) {
                case DES:
                    desAlgm = 1;
                    break;
                case NONE:
                case TDES:
                    desAlgm = 0;
                    break;
            }

            int itemLength = 0;
            // one extra byte for the master key index when it is set
            if (keyEntity.getmKeyIndex() != -1) {
                // An item holds the optional index, then type, algorithm, a data-length byte, the
                // data, a check-length byte and the check value. With index 5, 16 data bytes and 4
                // check bytes that is 1+16+4+2+2 = 25 bytes, and the frame is 2+25 = 27.
                itemLength = 1 + keyEntity.getData().length + keyEntity.getCheckValue().length + 2 + 2;
            } else {
                itemLength = keyEntity.getData().length + keyEntity.getCheckValue().length + 2 + 2;
            }

            totalLength += itemLength;
            byte[] item = new byte[itemLength];

            int index = 0;

            if (keyEntity.getmKeyIndex() != -1) {
                item[index] = (byte) keyEntity.getmKeyIndex();
                index++;
            }


            item[index] = (byte) keyType;
            ++index;
            item[index] = (byte) desAlgm;
            ++index;

            byte[] dataLength = ByteUtils.int2BCDByteArray(keyEntity.getData().length);
            byte[] checkValueLength = ByteUtils.int2BCDByteArray(keyEntity.getCheckValue().length);

            // Only the second returned length byte is written, so each item carries a one-byte
            // length for its data and for its check value.
            item[index] = dataLength[1];
            ++index;
            System.arraycopy(keyEntity.getData(), 0, item, index, keyEntity.getData().length);
            index += keyEntity.getData().length;
            item[index] = checkValueLength[1];
            ++index;
            System.arraycopy(keyEntity.getCheckValue(), 0, item, index, keyEntity.getCheckValue().length);
            bytesList.add(item);
        }
        byte[] result = new byte[totalLength];
        result[0] = (byte) owner;
        // The header is the owner byte followed by the number of encoded items, which is at most
        // 3.
        result[1] = (byte) bytesList.size();

        int index = 2;

        for (byte[] item : bytesList) {
            System.arraycopy(item, 0, result, index, item.length);
            index += item.length;
        }

        return result;
    }

    /**
     * transform EncryptionEntity to byte[] which will be encrypted by Master-Key.
     *
     * @param entity the Encryption to be converted.
     * @return the converted byte[]
     */
    public static byte[] encryptByMKeyToBytes(EncryptionEntity entity) {
        byte[] result;
        // The layout is key index, a fixed zero byte, the algorithm code, two length bytes and the
        // data. Eight data bytes give a 13-byte frame.
        int length = 1 + 1 + 1 + 2 + entity.getData().length;
        result = new byte[length];

        byte[] dataLength = ByteUtils.int2BCDByteArray(entity.getData().length);

        int algm = 0;
        switch (entity.getDesAlgorithmModeEnum()) {
            case DES:
                algm = 1;
                break;
            case NONE:
            case TDES:
                algm = 0;
                break;
        }

        int index = 0;

        result[index++] = (byte) entity.getKeyIndex();
        result[index++] = (byte) 0;
        result[index++] = (byte) algm;
        result[index++] = dataLength[0];
        result[index++] = dataLength[1];
        System.arraycopy(entity.getData(), 0, result, index, entity.getData().length);

        return result;
    }

    /**
     * transform EncryptionEntity to byte[] which will be encrypted by Working-Key.
     *
     * @param entity the Encryption to be converted.
     * @return the converted byte[]
     */
    public static byte[] desByWKeyToBytes(EncryptionEntity entity) {
        byte[] result;
        // The layout is direction, algorithm, key type, key index, the initial vector with no
        // length prefix, two data-length bytes and the data. An 8-byte vector and 16 data bytes
        // give 4+8+2+16 = 30 bytes.
        int length = 1 + 1 + 1 + 1 + entity.getInitVector().length + 2 + entity.getData().length;
        result = new byte[length];

        byte[] dataLength = ByteUtils.int2BCDByteArray(entity.getData().length);

        int encType = 0;
        // ENCRYPT maps to 0 and DECRYPT to 1. Any other value also leaves 0.
        switch (entity.getDesModeEnum()) {
            case ENCRYPT:
                encType = 0;
                break;
            case DECRYPT:
                encType = 1;
                break;
        }

        int algm = 0;
        switch (entity.getDesAlgorithmModeEnum()) {
            case DES:
                algm = 1;
                break;
            case NONE:
            case TDES:
                algm = 0;
                break;
        }

        int keyType = 0;
        switch (entity.getwKeyType()) {
            case PINKEY:
                keyType = 1;
                break;
            case MACKEY:
                keyType = 2;
                break;
            case TDKEY:
                keyType = 3;
                break;
        }

        int index = 0;

        result[index++] = (byte) encType;
        result[index++] = (byte) algm;
        result[index++] = (byte) keyType;
        result[index++] = (byte) entity.getKeyIndex();

        // The vector's size comes from the array itself and shifts the data-length field by that
        // many bytes.
        System.arraycopy(entity.getInitVector(), 0, result, index, entity.getInitVector().length);
        index += entity.getInitVector().length;

        result[index++] = dataLength[0];
        result[index++] = dataLength[1];

        System.arraycopy(entity.getData(), 0, result, index, entity.getData().length);

        return result;
    }
}
