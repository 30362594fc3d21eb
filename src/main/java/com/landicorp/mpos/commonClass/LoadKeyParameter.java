/*
 * Mutable parameters for a work-key download. The indices are stored as boxed Byte, so each getter
 * returns null until its setter has run.
 */
package com.landicorp.mpos.commonClass;

/**
 * 下载工作密钥的参数：密钥数据、主密钥索引、工作密钥索引。
 */
public class LoadKeyParameter {
	private byte[] key;
	private Byte masterKeyIndex;
	private Byte keyID;

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public Byte getMasterKeyIndex() {
		return masterKeyIndex;
	}

	public void setMasterKeyIndex(byte masterKeyIndex) {
		this.masterKeyIndex = masterKeyIndex;
	}

	public Byte getKeyID() {
		return keyID;
	}

	public void setKeyID(byte keyID) {
		this.keyID = keyID;
	}
}
