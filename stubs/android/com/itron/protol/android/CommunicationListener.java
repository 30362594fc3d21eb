package com.itron.protol.android;

/**
 * Stand-in for the itron SDK link-event interface (SDK not in the project, not served by any
 * registry).
 */
public interface CommunicationListener {

	void onError(int code, String msg);

	void onICWaitingOper();

	void onNfcSwipingcard();

	void onQueryIcRecord(int count, String records);

	void onRemoveCard(int type, String msg);

	void onShowMessage(String msg);

	void onTimeout();

	void onUploadOfflineTradeRecord(int count, String transRecord);

	void onWaitingOper();

	void onWaitingPin();

	void onWaitingcard();
}
