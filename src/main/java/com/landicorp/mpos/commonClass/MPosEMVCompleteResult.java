/*
 * Holds the card's final decision plus the response data in two forms, with and without tags; only
 * the untagged form has a getter.
 */
package com.landicorp.mpos.commonClass;

/**
 * EMV 联机完成（FF81/14）的结果。
 */
public class MPosEMVCompleteResult {

	/** 卡片最终决定：FF71 00 批准，01 拒绝，其他为交易失败 */
	public enum AC {
		AC_APPROVE, AC_DENIAL, IC_TRADE_FAILED
	}

	private AC ac;
	private byte[] responDOL;
	private byte[] responDOLWithTag;

	public AC getAc() {
		return ac;
	}

	public void setAc(AC ac) {
		this.ac = ac;
	}

	public byte[] getResponDOL() {
		return responDOL;
	}

	public void setResponDOL(byte[] responDOL) {
		this.responDOL = responDOL;
	}

	public void setResponDOLWithTag(byte[] responDOLWithTag) {
		this.responDOLWithTag = responDOLWithTag;
	}
}
