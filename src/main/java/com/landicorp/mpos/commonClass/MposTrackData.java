/*
 * Groups the three tracks and the expiry date into one object, which
 * GetTrackDataListener.onGetTrackDataSucc receives instead of separate string arguments.
 */
package com.landicorp.mpos.commonClass;

/**
 * 读到的磁道数据与卡片有效期。
 */
public class MposTrackData {
	private String track1;
	private String track2;
	private String track3;
	private String cardExpireDate;

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public void setCardExpireDate(String cardExpireDate) {
		this.cardExpireDate = cardExpireDate;
	}
}
