/*
 * Ends the current EMV trade with a command that carries no tags and reports the reply to
 * emvStopListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 结束当前 EMV 交易，命令头 FF81/15
 */
public class EmvStop extends BaseCommandCell {

	public BasicReaderListeners.EMVStopListener emvStopListener = null;

	public EmvStop() {
		super("FF81");
		ucP1 = (byte) 0x15;
		ucP2 = 0x00;
	}

	@Override
	protected void processResponseData() {
		if (emvStopListener != null) {
			emvStopListener.onEMVStopSucc();
		}
	}
}
