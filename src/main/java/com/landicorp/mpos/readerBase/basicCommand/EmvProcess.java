/*
 * Runs the main card processing step (command FF81, P1 0x12) and turns the reply into an
 * MPosEMVProcessResult. Only an FF71 code of A0 continues; then the cardholder method from FF6C,
 * the card number from FF03, and the optional track 2, holder name, expiry, serial number and
 * random code tags are copied into the result in turn. An unknown FF6C byte, a missing FF03 or a
 * decoding failure goes to onErrorListener and returns, so eMVProcessListener receives a result
 * only when every step succeeded.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.MPosEMVProcessResult;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class EmvProcess extends BaseCommandCell {

	public BasicReaderListeners.EMVProcessListener eMVProcessListener = null;

	public EmvProcess(){
		super("FF81");
		this.ucP1 = 0x12;
		this.ucP2 = 0x00;
	}

	@Override
	protected void processResponseData() {

		MPosEMVProcessResult emvProcessResult = new MPosEMVProcessResult();
		Hashtable<String, BERTLV> tlvHashtable = parseRespDataToMap();

		BERTLV BERTAG_EMV_TRADE_RESULT = tlvHashtable.get("FF71");
		// FF71 must be exactly one byte; A0 is the only code that proceeds, any other byte gives
		// the processing-failed error, and a missing or wrong-length tag gives the parse error.
		if (BERTAG_EMV_TRADE_RESULT != null && BERTAG_EMV_TRADE_RESULT.getValueBytes() != null && BERTAG_EMV_TRADE_RESULT.getValueBytes().length == 1) {
			if (BERTAG_EMV_TRADE_RESULT.getValueBytes()[0] == (byte) 0xA0) {

				BERTLV BERTAG_HOLDER_CARD = tlvHashtable.get("FF6C");
				MPosEMVProcessResult.CardHolderAuthentication cardHolderAuthentication = null;

				// A one-byte FF6C maps 00, 01, 02 and 05 to the four methods and any other byte is
				// an error, while a missing or wrong-length FF6C falls back to ONLINE_PIN_AUTH.
				if (BERTAG_HOLDER_CARD != null && BERTAG_HOLDER_CARD.getValueBytes() != null && BERTAG_HOLDER_CARD.getValueBytes().length == 1) {
					if (BERTAG_HOLDER_CARD.getValueBytes()[0] == 0x00) {
						cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.WITHOUT_ONLINE_PIN;
					} else if (BERTAG_HOLDER_CARD.getValueBytes()[0] == 0x01) {
						cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
					} else if (BERTAG_HOLDER_CARD.getValueBytes()[0] == 0x02) {
						cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.OFFLINE_PIN_AUTH;
					} else if (BERTAG_HOLDER_CARD.getValueBytes()[0] == 0x05) {
						cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.CREDENTIAL_AUTH;
					} else {
						onErrorListener.onError(0xffff, "持卡人验证方法错");
						return;
					}
				} else {
					//BERTAG_HOLDER_CARD为null时，联机
					cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
				}
				emvProcessResult.setAuthentication(cardHolderAuthentication);

				BERTLV BERTAG_PAN = tlvHashtable.get("FF03");
				if (BERTAG_PAN == null) {
					onErrorListener.onError(0xffff, "未找到卡号");
					return;
				}

				String pan = null;

				try {
					// The card number is decoded as ASCII text, not converted to hex.
					pan = new String(BERTAG_PAN.getValueBytes(),"US-ASCII");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					onErrorListener.onError(0xffff, "解析卡号出错");
					return;
				}
				emvProcessResult.setPan(pan);

				BERTLV BERTAG_TRACKE_2 = tlvHashtable.get("57");
				if (BERTAG_TRACKE_2 != null && BERTAG_TRACKE_2.getValueBytes() != null) {
					try {
						// Track 2 is stored twice: as a hex string of the raw bytes and as those
						// bytes decoded with GBK.
						String tracke2CipherStr = ByteUtils.byte2hex(BERTAG_TRACKE_2.getValueBytes());

						String tracke2Str = new String(BERTAG_TRACKE_2.getValueBytes(),"gbk");
						emvProcessResult.setTrack2(tracke2Str);
						emvProcessResult.setTracke2Cipher(tracke2CipherStr);


					} catch (Exception e) {
						e.printStackTrace();
						onErrorListener.onError(0xffff, "解析2磁道等效数据错");
						return;
					}
				}

				BERTLV BERTAG_CARD_HOLDER_NAME = tlvHashtable.get("5F20");
				if (BERTAG_CARD_HOLDER_NAME != null && BERTAG_CARD_HOLDER_NAME.getValueBytes() != null) {
					try {
						String cardHolderNameStr = new String(BERTAG_CARD_HOLDER_NAME.getValueBytes(),"gbk");
						emvProcessResult.setCardHolderName(cardHolderNameStr);
					} catch (Exception e) {
						e.printStackTrace();
						onErrorListener.onError(0xffff, "解析持卡人姓名出错");
						return;
					}

				}

				BERTLV BERTAG_EXPIRE_DATA = tlvHashtable.get("5F24");
				if (BERTAG_EXPIRE_DATA != null && BERTAG_EXPIRE_DATA.getValueBytes() != null) {
					try {
						String expireDataStr = new String(BERTAG_EXPIRE_DATA.getValueBytes(),"gbk");
						if (expireDataStr != null) {
							// Only the first four characters of the decoded expiry are kept, e.g.
							// 251231 becomes 2512; a shorter value throws inside the try and is
							// reported as an expiry error.
							expireDataStr = expireDataStr.substring(0, 4);
						}
						emvProcessResult.setExpireData(expireDataStr);
					} catch (Exception e) {
						e.printStackTrace();
						onErrorListener.onError(0xffff, "解析有效期出错");
						return;
					}
				}

				BERTLV BERTAG_PAN_SERIAL_NO = tlvHashtable.get("5F34");
				if (BERTAG_PAN_SERIAL_NO != null && BERTAG_PAN_SERIAL_NO.getValueBytes() != null) {
					try {
						String panSerialDataStr = new String(BERTAG_PAN_SERIAL_NO.getValueBytes(),"gbk");
						emvProcessResult.setPanSerial(panSerialDataStr);
					} catch (Exception e) {
						e.printStackTrace();
						onErrorListener.onError(0xffff, "解析卡片序列号出错");
						return;
					}
				} else {
					// Without 5F34 the serial defaults to the string 000.
					emvProcessResult.setPanSerial("000");
				}

				BERTLV BERTAG_RANDOM_CODE = tlvHashtable.get("FF40");
				if (BERTAG_RANDOM_CODE != null && BERTAG_RANDOM_CODE.getValueBytes() != null) {
					try {
						// The random code is optional; any failure while converting it is ignored
						// and leaves it unset.
						String randomCodeStr = StringUtil.byte2HexStr(BERTAG_RANDOM_CODE.getValueBytes());
						emvProcessResult.setRandomCode(randomCodeStr);
					} catch (Exception e) {
					}
				}

				eMVProcessListener.onEMVProcessSucc(emvProcessResult);

			} else {
				onErrorListener.onError(0xffff, "EMV处理失败");
			}
		} else {
			onErrorListener.onError(0xffff, "解析EMV结果数据错");
		}
	}
}
