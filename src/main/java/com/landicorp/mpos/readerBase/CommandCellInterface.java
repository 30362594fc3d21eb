/*
 * Lets a queue drive any command the same way: toBytes gives the frame, and the process hooks
 * report each outcome.
 */
package com.landicorp.mpos.readerBase;

/**
 * CommandMachine 队列中的一条命令：组帧、收应答、解析，以及出错、超时、进度的处理。
 */
public interface CommandCellInterface {
	byte[] toBytes();

	/** 命令超时，单位秒 */
	int getCommandTimeOut();

	void setReceiveData(byte[] receiveData);

	void executeParseReceiveData();

	void processOnSendOk();

	void processOnError(int code, String errorDes);

	void processOnTimeOut();

	void processOnCancel();

	void processOnProgress(byte[] msg);
}
