/*
 * Groups working keys under one owner, and getKeys returns the array itself. Each nested
 * WorkingKey carries the index of the master key that decrypts it, a flag, an int type, the
 * ciphertext and a check value.
 */
package com.dorvovan.oaf.key;

/**
 * 一组工作密钥及其属主
 */
public class WorkingKeys {
    private int owner;
    private WorkingKey[] keys;

    public int getOwner() {
        return owner;
    }

    public WorkingKey[] getKeys() {
        return keys;
    }

    /**
     * 工作密钥：解密它的主密钥索引（-1 表示不指定）、标志、类型、密文与校验值
     */
    public static class WorkingKey {
        private int mKeyIndex = -1;
        private int flag;
        /**
         * A plain int, unlike the WorkKeyTypeEnum used by WorkingKeyEntity.
         */
        private int type;
        private byte[] text;
        private byte[] checkValue;

        public int getmKeyIndex() {
            return mKeyIndex;
        }

        public int getFlag() {
            return flag;
        }

        public int getType() {
            return type;
        }

        public byte[] getText() {
            return text;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }
    }
}
