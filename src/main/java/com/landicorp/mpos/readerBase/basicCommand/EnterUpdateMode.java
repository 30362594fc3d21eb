/*
 * Switches the reader to firmware update mode with a command that has no data fields.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 读卡器进入固件升级模式，之后才能下载固件。命令头 FF00/06
 */
public class EnterUpdateMode extends BaseCommandCell {

	public BasicReaderListeners.EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener = null;

	public EnterUpdateMode() {
		super("FF00");
		ucP1 = (byte) 0x06;
		ucP2 = 0x00;
	}

	/**
	 * When no listener is set, the success reply goes unreported.
	 */
	@Override
	protected void processResponseData() {
		if (enterFirmwareUpdateModeListener != null) {
			enterFirmwareUpdateModeListener.onEnterFirmwareUpdateModeSucc();
		}
	}
}
