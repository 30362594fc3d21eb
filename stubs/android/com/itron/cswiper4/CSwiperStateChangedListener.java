package com.itron.cswiper4;

/**
 * Stand-in for the itron audio SDK listener (SDK not in the project, not served by any registry).
 */
public interface CSwiperStateChangedListener {

	void onCardSwipeDetected();

	void onDecodeError(DecodeResult decodeResult);

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onDecodingStart();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onError(int errcode, String msg);

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
			String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data, byte[] svnData);

	void EmvOperationWaitiing();

	void onICResponse(int result, byte[] resuiltScript, byte[] data);
}
