/*
 * No reader is behind this controller. getKsn, checkCard and cancelCheckCard answer with made-up
 * data between startAudio and stopAudio or a reset, while the EMV and auto-config calls never
 * produce any callback, unlike the BBPOS library, which drives a real reader through them.
 */
package com.bbpos.emvswipe;

import android.content.Context;
import android.media.AudioManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import stub.reader.ReaderCard;

/**
 * Stand-in for the BBPOS audio-jack reader "spos" (SDK not in the project, not served by any
 * registry). No audio link: the reader counts as present while a wired headset is plugged in
 * (AudioManager.isWiredHeadsetOn), otherwise a command times out. Answers come from the reader's
 * own thread; a card check reads the magnetic-stripe card ReaderCard.
 */
public class EmvSwipeController {

	public enum CheckCardMode {
		SWIPE
	}

	public enum CheckCardResult {
		NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, NFC_TRACK2, USE_ICC_CARD
	}

	public enum Error {
		CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
		INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR
	}

	public enum TransactionResult {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED,
		MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED,
		ICC_CARD_REMOVED
	}

	public enum EmvOption {
		START
	}

	public enum TransactionType {
		GOODS
	}

	public enum AutoConfigError {
	}

	public enum BatteryStatus {
	}

	public enum DisplayText {
	}

	public enum NfcDataExchangeStatus {
	}

	public enum StartEmvResult {
	}

	public enum TerminalSettingStatus {
	}

	public interface EmvSwipeControllerListener {
		void onAutoConfigCompleted(boolean isDefaultSettings, String data);

		void onAutoConfigError(AutoConfigError autoConfigError);

		void onAutoConfigProgressUpdate(double percentage);

		void onBatchDataDetected();

		void onBatteryLow(BatteryStatus batteryStatus);

		void onDeviceHere(boolean isHere);

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onError(Error errorState);

		void onNoDeviceDetected();

		void onOnlineProcessDataDetected();

		void onPowerDown();

		void onRequestAdviceProcess(String tlv);

		void onRequestCheckServerConnectivity();

		void onRequestClearDisplay();

		void onRequestDisplayText(DisplayText displayText);

		void onRequestFinalConfirm();

		void onRequestOnlineProcess(String tlv);

		void onRequestPinEntry();

		void onRequestReferProcess(String tlv);

		void onRequestSelectApplication(ArrayList<String> appList);

		void onRequestSetAmount();

		void onRequestTerminalTime();

		void onRequestVerifyID(String info);

		void onReturnApduResult(boolean isSuccess, String result, int length);

		void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String result);

		void onReturnBatchData(String tlv);

		void onReturnCAPKDetail(CAPK capk);

		void onReturnCAPKList(List<CAPK> list);

		void onReturnCAPKLocation(String info);

		void onReturnCancelCheckCardResult(boolean isSuccess);

		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);

		void onReturnDeviceInfo(Hashtable<String, String> decodeData);

		void onReturnEmvCardBalance(boolean isSuccess, String balance);

		void onReturnEmvCardDataResult(boolean isSuccess, String cardData);

		void onReturnEmvCardNumber(String cardNumber);

		void onReturnEmvLoadLog(String[] emvLoadLog);

		void onReturnEmvReport(String data);

		void onReturnEmvReportList(Hashtable<String, String> data);

		void onReturnEmvTransactionLog(String[] tlv);

		void onReturnEncryptDataResult(String result, String encryptedData);

		void onReturnEncryptPinResult(Hashtable<String, String> result);

		void onReturnKsn(Hashtable<String, String> dataKsn);

		void onReturnNfcDataResult(NfcDataExchangeStatus status, String response, int tagType);

		void onReturnPowerOffIccResult(boolean isSuccess);

		void onReturnPowerOffNfcResult(boolean isSuccess);

		void onReturnPowerOnIccResult(boolean isSuccess, String atr, String atrWarningMessage, int cardType);

		void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int tagType);

		void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String data);

		void onReturnReversalData(String tlv);

		void onReturnStartEmvResult(StartEmvResult result, String hexStringTags);

		void onReturnTransactionLog(String tlv);

		void onReturnTransactionResult(TransactionResult transactionResult);

		void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData);

		void onReturnUpdateCAPKResult(boolean isSuccess);

		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);

		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);

		void onReturnViposExchangeApduResult(String response);

		void onReversalDataDetected();

		void onWaitingForCard(CheckCardMode checkCardMode);
	}

	/** 本机序列号（32位） */
	private static final String CSN = serial(32);
	private static EmvSwipeController instance;

	private final Context context;
	private volatile EmvSwipeControllerListener listener;
	private volatile boolean audioStarted;

	private EmvSwipeController(Context context) {
		this.context = context;
	}

	public static synchronized EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
		if (instance == null) {
			instance = new EmvSwipeController(context.getApplicationContext());
		}
		instance.listener = listener;
		return instance;
	}

	private static String serial(int digits) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public void startAudio() {
		audioStarted = true;
	}

	public void stopAudio() {
		audioStarted = false;
	}

	public void resetEmvSwipeController() {
		audioStarted = false;
	}

	/** 音频参数只影响真实音频链路 */
	public void setAutoConfig(String settings) {
	}

	public void startAutoConfig() {
	}

	/** 刷卡器须已插入且音频已开启，否则命令超时 */
	private void answer(final Runnable command) {
		final EmvSwipeControllerListener l = listener;
		new Thread() {
			@Override
			public void run() {
				AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (!audioStarted || !audio.isWiredHeadsetOn()) {
					l.onError(Error.TIMEOUT);
				} else {
					command.run();
				}
			}
		}.start();
	}

	/**
	 * Every value comes from CSN, which serial draws at random once per process. A restart
	 * therefore reports a different csn and different KSNs, whereas a physical reader keeps its
	 * serial.
	 */
	public void getKsn() {
		final EmvSwipeControllerListener l = listener;
		answer(() -> {
			Hashtable<String, String> data = new Hashtable<>();
			data.put("csn", CSN);
			data.put("pinKsn", CSN.substring(0, 20));
			data.put("trackKsn", CSN.substring(0, 20));
			data.put("emvKsn", CSN.substring(0, 20));
			data.put("uid", CSN.substring(16));
			l.onReturnKsn(data);
		});
	}

	/** 读一张磁条卡 ReaderCard */
	public void checkCard() {
		final EmvSwipeControllerListener l = listener;
		// The answer comes at once with the one fixed card, always as MCR. A real reader waits for
		// a swipe and can report other results.
		answer(() -> {
			l.onWaitingForCard(CheckCardMode.SWIPE);
			String pan = ReaderCard.pan;
			String track2 = ReaderCard.hex(ReaderCard.track2Bcd());
			Hashtable<String, String> data = new Hashtable<>();
			data.put("formatID", "38");
			data.put("maskedPAN", pan.substring(0, 6) + "XXXXXX" + pan.substring(pan.length() - 4));
			data.put("PAN", pan);
			data.put("expiryDate", ReaderCard.expiry);
			data.put("cardholderName", "");
			data.put("ksn", CSN.substring(0, 20));
			data.put("serviceCode", "201");
			data.put("track1Length", "0");
			data.put("track2Length", String.valueOf(ReaderCard.track2().length()));
			data.put("track3Length", "0");
			data.put("encTracks", track2);
			data.put("encTrack1", "");
			data.put("encTrack2", track2);
			data.put("encTrack3", "");
			data.put("partialTrack", "");
			data.put("trackEncoding", "");
			data.put("finalMessage", "");
			data.put("randomNumber", ReaderCard.hex(ReaderCard.random(8)));
			l.onReturnCheckCardResult(CheckCardResult.MCR, data);
		});
	}

	public void cancelCheckCard() {
		final EmvSwipeControllerListener l = listener;
		answer(() -> l.onReturnCancelCheckCardResult(true));
	}

	/** 替身只读磁条卡，不会进入 IC 卡流程；下面几个 IC 卡命令无事可做 */
	public void startEmv(EmvOption option) {
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
	}

	public void sendPinEntryResult(String pin) {
	}

	public void sendOnlineProcessResult(String tlv) {
	}

	public void sendFinalConfirmResult(boolean isConfirmed) {
	}

	/** BER-TLV 十六进制串解成 小写标签 -> 值 */
	public static Hashtable<String, String> decodeTlv(String tlv) {
		Hashtable<String, String> out = new Hashtable<>();
		int i = 0;
		while (i + 4 <= tlv.length()) {
			int tagEnd = i + 2;
			if ((Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
				while ((Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
					tagEnd += 2;
				}
				tagEnd += 2;
			}
			String tag = tlv.substring(i, tagEnd).toLowerCase();
			int len = Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16);
			int valueStart = tagEnd + 2;
			if ((len & 0x80) != 0) {
				int n = len & 0x7F;
				len = Integer.parseInt(tlv.substring(valueStart, valueStart + 2 * n), 16);
				valueStart += 2 * n;
			}
			out.put(tag, tlv.substring(valueStart, valueStart + 2 * len));
			i = valueStart + 2 * len;
		}
		return out;
	}
}
