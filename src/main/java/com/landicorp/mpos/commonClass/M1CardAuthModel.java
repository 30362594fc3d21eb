package com.landicorp.mpos.commonClass;

/**
 * M1 卡认证参数：密钥类型（0x60 A 密钥，0x61 B 密钥）、6 字节密钥、要认证的块号。
 */
public class M1CardAuthModel {
	public byte keyType;
	public byte[] key;
	public int blockNo;
}
