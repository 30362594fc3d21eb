package com.landicorp.mpos.readerBase;

/**
 * 命令出错回调。各命令的结果监听都继承它，同一个对象既收结果也收错误。
 */
public interface OnErrorListener {
	/**
	 * @param errCode 读卡器状态字（如 0x8E11）或 SDK 自己的错误码（如 -3 通讯未连接）
	 * @param errDesc 错误描述
	 */
	void onError(int errCode, String errDesc);
}
