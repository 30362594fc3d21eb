/*
 * Builds the reader command "FF01" that waits for a card to be presented, and reports which card
 * medium the reader saw. The caller sets amount, displayData, readcardTimeout, type and
 * waitingCardListener before encoding. toBytes fills TLV tags into the inherited map and then
 * defers to the base encoding. processResponseData reads tag FF4E from the reply and calls the
 * listener's success or error callback. Progress messages from the base class reach the listener
 * through onProgressMsg.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.mpos.readerBase.OnProgressMsgListener;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class WaitingCard extends BaseCommandCell implements OnProgressMsgListener{

	public WaitingCard() {
		super("FF01");
		ucP1 = 0x01;
		ucP2 = 0x00;
		// Registers itself so that progress updates reach waitingCardListener through
		// onProgressMsg.
		setOnProgressMsgListener(this);
	}
	public String amount;
	public String displayData;
	public int readcardTimeout;
	public BasicReaderListeners.WaitCardType type;
	public BasicReaderListeners.WaitingCardListener waitingCardListener = null;
	@Override
	public byte[] toBytes() {
		// Only the low byte of the timeout is sent as two hex digits, e.g. 300 & 0xff = 44 gives
		// "2C".
		map.put("FF06", String.format("%02X", (byte)(readcardTimeout&0xff)));
		map.put("9F02", amount);
		map.put("FF15", amount);
		if(displayData != null){
			ByteArrayOutputStream disPlayDataOps = new ByteArrayOutputStream();
			MPosScreenLine mposScreenLine = new MPosScreenLine(1, MPosScreenLine.AlignPosition.MID, displayData);
			try {
				disPlayDataOps.write(mposScreenLine.toBytesArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
			map.put("FF15", StringUtil.byte2HexStr(disPlayDataOps.toByteArray()));
		}
		
		// 0xff is kept when type is null or matches none of the listed kinds.
		byte cardMedia = (byte)0xff;
		if(type == BasicReaderListeners.WaitCardType.MAGNETIC_CARD)
			cardMedia = 0x01;
		else if(type == BasicReaderListeners.WaitCardType.IC_CARD)
			cardMedia = 0x02;
		else if(type == BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD)
			cardMedia = 0x03;
		else if(type == BasicReaderListeners.WaitCardType.RF_CARD)
			cardMedia = 0x04;
		else if(type == BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD)
			cardMedia = 0x07;
		map.put("FF4E", String.format("%02x", cardMedia));
		return super.toBytes();
	}

	
	@Override
	protected void processResponseData() {
		Hashtable<String, BERTLV> hashTable = parseRespDataToMap();
		BERTLV mediaBertlv = hashTable.get("FF4E");
		if(mediaBertlv != null){
			// The media tag must hold exactly one byte; any other length is reported as error
			// 0xFFFE.
			if(mediaBertlv.getLength()!=1){
				waitingCardListener.onError(0xFFFE, "解析终端应答数据错");
				return;
			}
			byte media = mediaBertlv.getValueBytes()[0];
			// Only IC (0x02), magnetic (0x01) and contactless (0x04) replies are accepted; any
			// other byte, or a missing FF4E tag, gives error 0xFFFE.
			BasicReaderListeners.CardType cardTp;
			if(media == (byte)0x02/*IC卡刷卡*/){
				cardTp  = BasicReaderListeners.CardType.IC_CARD;
			}else if(media == (byte)0x01/*磁条卡刷卡*/){
				cardTp  = BasicReaderListeners.CardType.MAGNETIC_CARD;
			}else if(media == (byte)0x04/*非接触式刷卡*/){
				cardTp  = BasicReaderListeners.CardType.RF_CARD;
			}else{
				waitingCardListener.onError(0xFFFE, "解析终端应答数据错");
				return;
			}
			if(waitingCardListener != null)
				waitingCardListener.onWaitingCardSucc(cardTp);
		}else{
			waitingCardListener.onError(0xFFFE, "解析终端应答数据错");
		}
	}

	
	@Override
	public void onProgressMsg(int progressCode, String msgDes) {
		// Only the message text is forwarded; progressCode is dropped.
		if(waitingCardListener != null)
			waitingCardListener.onProgressMsg(msgDes);
	}

}
