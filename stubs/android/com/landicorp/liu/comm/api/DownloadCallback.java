// Stand-in for the reader SDK's firmware download callback.
package com.landicorp.liu.comm.api;

/**
 * Stand-in for the card-reader SDK's firmware download callback (the SDK library is not in the
 * project): progress, error and completion of CommunicationManagerBase.downLoad.
 */
public interface DownloadCallback {
	/** @param done 已发送字节数 @param total 文件总字节数 */
	void onDownloadProgress(int done, int total);

	/** -1 未连接，-2 读不到固件文件，-3 读卡器不在升级模式 */
	void onDownloadError(int errCode);

	void onDownloadComplete();
}
