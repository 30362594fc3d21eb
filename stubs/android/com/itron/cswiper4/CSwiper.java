package com.itron.cswiper4;

import android.content.Context;
import android.media.AudioManager;

import com.itron.protol.android.TransactionInfo;

import java.security.SecureRandom;

import stub.reader.ReaderCard;

/**
 * Stand-in for the itron audio-jack reader "spos2" (SDK not in the project, not served by any
 * registry). No audio link: the reader counts as present while a wired headset is plugged in
 * (AudioManager.isWiredHeadsetOn). getKSN answers at once; a swipe answers from its own thread
 * with one magnetic-stripe read of ReaderCard.
 */
public class CSwiper {
	/** 本机序列号 */
	private static final String KSN = String.format("%016d", Math.abs(new SecureRandom().nextLong() % 10000000000000000L));

	private final Context context;
	private final CSwiperStateChangedListener listener;
	private volatile boolean deleted;

	private CSwiper(Context context, CSwiperStateChangedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
		return new CSwiper(context, listener);
	}

	private boolean devicePresent() {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
	}

	/** 未插入刷卡器时为 null */
	public String getKSN() {
		if (deleted) {
			throw new IllegalStateException("CSwiper deleted");
		}
		return devicePresent() ? KSN : null;
	}

	public void statEmvSwiper(byte mode, byte[] flags, byte[] random, String amount, String extraData, int timeout,
			TransactionInfo info) {
		if (deleted) {
			throw new IllegalStateException("CSwiper deleted");
		}
		new Thread() {
			@Override
			public void run() {
				if (!devicePresent()) {
					listener.onNoDeviceDetected();
					return;
				}
				listener.onWaitingForCardSwipe();
				listener.onCardSwipeDetected();
				listener.onDecodingStart();
				String pan = ReaderCard.pan;
				StringBuilder masked = new StringBuilder(pan.substring(0, 6));
				for (int i = 6; i < pan.length() - 4; i++) {
					masked.append('*');
				}
				masked.append(pan.substring(pan.length() - 4));
				listener.onDecodeCompleted("01", KSN, ReaderCard.hex(ReaderCard.track2Bcd()), 0,
						ReaderCard.track2().length(), 0, ReaderCard.hex(ReaderCard.random(8)), masked.toString(), pan,
						ReaderCard.expiry, "", "", 0, null, null, null);
			}
		}.start();
	}

	public void Cancellastcmd() {
		listener.onInterrupted();
	}

	/** 刷卡在 statEmvSwiper 中已读完，停止时无事可做 */
	public void stopCSwiper() {
	}

	public void deleteCSwiper() {
		deleted = true;
	}
}
