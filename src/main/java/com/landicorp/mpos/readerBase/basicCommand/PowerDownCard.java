/*
 * Powers down the IC card in the slot given by cardSlot and reports success to
 * powerDownICCardListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * IC 卡下电，命令头 FF02/02（上电为 FF02/01），P2 为卡座号。
 */
public class PowerDownCard extends BaseCommandCell {

	public BasicReaderListeners.PowerDownICCardListener powerDownICCardListener = null;
	public byte cardSlot;

	public PowerDownCard() {
		super("FF02");
		ucP1 = (byte) 0x02;
	}

	@Override
	public byte[] toBytes() {
		// P2 is copied from cardSlot when the frame is built, not in the constructor, so cardSlot
		// can be set after construction; if it is never set, it is 0.
		ucP2 = cardSlot;
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (powerDownICCardListener != null) {
			powerDownICCardListener.onPowerDownICCardSucc();
		}
	}
}
