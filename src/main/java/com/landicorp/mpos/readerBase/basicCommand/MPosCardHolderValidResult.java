package com.landicorp.mpos.readerBase.basicCommand;

/**
 * 持卡人验证结果，EMV 继续交易时送给读卡器。
 */
public class MPosCardHolderValidResult {
	private CardHolderValidationStep step;

	public CardHolderValidationStep getStep() {
		return step;
	}

	public void setStep(CardHolderValidationStep step) {
		this.step = step;
	}
}
