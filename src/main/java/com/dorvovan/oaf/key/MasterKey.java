/*
 * Read-only master-key description with the same fields as MasterKeyInner; the ciphertext getter
 * returns the array itself, not a copy.
 */
package com.dorvovan.oaf.key;

/**
 * 主密钥：属主、算法、解密用主密钥（100 表示无）、解密用主密钥索引与密钥密文
 */
public class MasterKey {
    private int owner;
    private int algorithmID;
    private int decMKeyDes;
    private int decMKeyIdx;
    private byte[] text;

    public int getOwner() {
        return owner;
    }

    public int getAlgorithmID() {
        return algorithmID;
    }

    public int getDecMKeyDes() {
        return decMKeyDes;
    }

    public int getDecMKeyIdx() {
        return decMKeyIdx;
    }

    public byte[] getText() {
        return text;
    }
}
