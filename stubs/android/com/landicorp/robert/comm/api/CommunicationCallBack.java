// Stand-in for the reader SDK's link callback.
package com.landicorp.robert.comm.api;

/**
 * Stand-in for the card-reader SDK's link callback (the SDK library is not in the project): what a
 * link reports for one exchanged command frame. CommandMachine implements it.
 */
public interface CommunicationCallBack {
	/** 命令帧已发出 */
	void onSendOK();

	/** 读卡器的中间进度消息，如 CE01 请刷卡 */
	void onProgress(byte[] progressData);

	/** 读卡器应答：数据域 + 两字节状态字 */
	void onReceive(byte[] receiveData);
}
