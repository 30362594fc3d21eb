/*
 * Outcome of continuing an EMV trade: the option is approve, decline or online request, and dol
 * carries the data. dolWithTag can be set but not read here.
 */
package com.landicorp.mpos.commonClass;

/**
 * EMV 继续交易（FF81/13）的结果。
 */
public class MPosEMVContinueTradeResult {

	/** FF71 00 批准，01 拒绝，02 请求联机 */
	public enum EMVContinueTradeOption {
		APPROVE, DENIAL, ONLINE_REQUEST
	}

	private EMVContinueTradeOption option;
	/** 55 域数据（FF56 去掉首字节） */
	private byte[] dol;
	private byte[] dolWithTag;

	public EMVContinueTradeOption getOption() {
		return option;
	}

	public void setOption(EMVContinueTradeOption option) {
		this.option = option;
	}

	public byte[] getDol() {
		return dol;
	}

	public void setDol(byte[] dol) {
		this.dol = dol;
	}

	public void setDolWithTag(byte[] dolWithTag) {
		this.dolWithTag = dolWithTag;
	}
}
