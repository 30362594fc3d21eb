package com.itron.protol.android;

/**
 * Stand-in for the itron SDK transaction description (SDK not in the project, not served by any
 * registry).
 */
public class TransactionInfo {
	private TransactionDateTime dateTime;
	private TransationTime time;
	private TransationCurrencyCode currencyCode;
	private TransationNum num;
	private TransationType type;

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setNum(TransationNum num) {
		this.num = num;
	}

	public void setType(TransationType type) {
		this.type = type;
	}
}
