package com.landicorp.mpos.readerBase.basicCommand;

/**
 * 配置 DOL 命令中 FF55 的 DOL 种类。项目中尚无代码配置 DOL，故未列出种类。
 */
public enum DOLType {
	;

	private final byte value;

	DOLType(byte value) {
		this.value = value;
	}

	public byte value() {
		return value;
	}
}
