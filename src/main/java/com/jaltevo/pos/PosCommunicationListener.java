/*
 * Receives the Bluetooth controller's communication events on behalf of RequestPos. Only onError
 * acts: it logs every error and, for code -200, tells the RequestPos callback that the device
 * closed; every other event is accepted and ignored.
 */
package com.jaltevo.pos;

import com.itron.protol.android.CommunicationListener;

final class PosCommunicationListener implements CommunicationListener {
	final RequestPos requestPos;

	PosCommunicationListener(RequestPos requestPos) {
		this.requestPos = requestPos;
	}

	@Override
	public void onError(int code, String msg) {
		RequestPos.logger.debug("易宝onError，code： " + code + " ,msg" + msg);
		// This relies on RequestPos.setCallBack having been called first, because the callback
		// field is dereferenced here.
		if(code == -200){
			requestPos.mICallBackPosInteface.onReceiveCloseDevice(true);
		}
	}

	@Override
	public void onICWaitingOper() {

	}

	@Override
	public void onNfcSwipingcard() {

	}

	@Override
	public void onQueryIcRecord(int count, String records) {

	}

	@Override
	public void onRemoveCard(int type, String msg) {

	}

	@Override
	public void onShowMessage(String msg) {

	}

	@Override
	public void onTimeout() {

	}

	@Override
	public void onUploadOfflineTradeRecord(int count, String transRecord) {

	}

	@Override
	public void onWaitingOper() {

	}

	@Override
	public void onWaitingPin() {

	}

	@Override
	public void onWaitingcard() {

	}
}
