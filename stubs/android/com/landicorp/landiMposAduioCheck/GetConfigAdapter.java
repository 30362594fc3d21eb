// Stand-in for the reader SDK's audio-jack adaptation check.
package com.landicorp.landiMposAduioCheck;

import android.content.Context;

import com.landicorp.robert.comm.api.CommunicationManagerBase;

/**
 * Stand-in for the card-reader SDK's audio-jack adaptation (the SDK library is not in the project).
 * The real one tries signal settings over the headset jack until the reader answers. The stand-in
 * link needs no settings: it reports one step, then checks that the audio link opens, closes it
 * again and reports the outcome.
 */
public abstract class GetConfigAdapter {
	private final Context context;

	public GetConfigAdapter(Context context) {
		this.context = context;
	}

	public abstract void showMessage(String msg);

	public abstract void onError(int errCode, String errDesc);

	public abstract void onSuccess(String msg);

	public void startAdapter() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showMessage("正在适配音频设备...");
				CommunicationManagerBase link = CommunicationManagerBase.getInstance(
						CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, context);
				int ret = link.openDevice("", null, null, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
				if (ret == 0) {
					link.closeDevice();
					onSuccess("音频设备适配成功");
				} else {
					onError(ret, "音频设备适配失败");
				}
			}
		}).start();
	}
}
