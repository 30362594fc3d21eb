/*
 * Callbacks for an EMV card flow: application selection, card-number confirmation, PIN entry,
 * certificate check, then the ICCardEntity result.
 */
package com.dorvovan.oaf.api.emv;

import java.util.List;

/**
 * EMV流程回调
 */
public interface OnEmvProcessListener {
    void onSelApp(List<String> appList, boolean isFirstSelect);

    void onConfirmCardNo(String cardNo);

    void onCardHolderInputPin(boolean isOnlinePin, int leftTime);

    void onCertVerify(String certType, String certInfo);

    void onEmvProcessResult(ICCardEntity iccEntity);
}
