/*
 * One callback carrying the progress code and its text description.
 */
package com.landicorp.mpos.readerBase;

/**
 * 命令执行中读卡器送来的进度消息（如 CE01 请刷卡）。
 */
public interface OnProgressMsgListener {
	void onProgressMsg(int progressCode, String msgDes);
}
