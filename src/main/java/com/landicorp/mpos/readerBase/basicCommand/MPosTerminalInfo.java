/*
 * Plain holder for terminal identity fields; GetTerminalInfoListener receives it.
 */
package com.landicorp.mpos.readerBase.basicCommand;

/**
 * 终端参数：流水号 FF02、批次号 FF2D、商户号 FF51、商户名 FF52、终端号 FF53、计价器参数 DF01。
 */
public class MPosTerminalInfo {
	private String traceNo;
	private String batchNo;
	private String merchantNo;
	private String merchantName;
	private String terminalNo;
	/**
	 * Kept as raw bytes, while every other field is a String.
	 */
	private byte[] taximeterData;

	public String getTraceNo() {
		return traceNo;
	}

	/**
	 * The setters store values as given, with no check on length or digits.
	 */
	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public byte[] getTaximeterData() {
		return taximeterData;
	}

	public void setTaximeterData(byte[] taximeterData) {
		this.taximeterData = taximeterData;
	}
}
