/*
 * Sends the key-info query and hands the reply to querryKeyInfoListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

/**
 * 查询主密钥信息，命令头 FF8A/06，应答数据以十六进制交给回调
 */
public class QuerryMkeyInfo extends BaseCommandCell {

	public BasicReaderListeners.QuerryKeyInfoListener querryKeyInfoListener = null;

	public QuerryMkeyInfo() {
		super("FF8A");
		ucP1 = (byte) 0x06;
		ucP2 = 0x00;
	}

	@Override
	protected void processResponseData() {
		if (querryKeyInfoListener != null) {
			// The whole reply is passed on without parsing, so the listener must split it.
			querryKeyInfoListener.onQuerryKeyInfoSucc(StringUtil.byte2HexStr(respRawData));
		}
	}
}
