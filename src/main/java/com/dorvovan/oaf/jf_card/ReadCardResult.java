/*
 * Holds the result of a card read and decodes the reader's raw response into it. The byte-array
 * constructor reads one type byte and then follows one of two layouts. Types 1, 33, 4 and 65 carry
 * a MAC and three length-prefixed tracks. Type 2 carries a sequence byte, a MAC, track2 and IC 55
 * data. Each variable part is read only after its length passes a bounds check. If a check fails,
 * parsing stops and the later fields keep their defaults, so callers see "" or null instead of an
 * exception.
 */
package com.dorvovan.oaf.jf_card;

import com.dorvovan.common.ByteUtils;

public class ReadCardResult 
{
	/**
	 * Raw first byte of the response, stored as a signed value, so bytes above 0x7F become
	 * negative and match no branch.
	 */
	private int cardType;
	
	public ReadCardResult()
	{
	}
	
	/**
	 * 拷贝构造函数
	 */
	public ReadCardResult(ReadCardResult rct)
	{
		// Copies type, card number, tracks, len2 and expiry date. The sequence number, MAC string
		// and IC 55 data keep their defaults.
		this.cardType = rct.getCardType();
		this.cardNumber = rct.getCardNumber();
		this.track1 = rct.getTrack1();
		this.track2 = rct.getTrack2();
		this.track3 = rct.getTrack3();
		this.len2 = rct.getLen2();
		this.expiryDate = rct.getExpiryDate();
	}

	private String cardNumber = "";
	
	private String track1 = "";
	
	/** track2返回数据,当不读二磁道时,为空值 */
	private String track2 = "";
	
	private String track3 = "";
	
	/**
	 * Track2 length as decoded from the response. Only the byte-array constructor sets it.
	 */
	private int len2 = 0;
	
	private String expiryDate = "";
	
	private byte[] cardSeriNo;
	
	private String macString = "";
	
	private byte[] ic55Data;

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public int getLen2() {
		return len2;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setCardSeriNo(byte[] cardSeriNo) {
		this.cardSeriNo = cardSeriNo;
	}

	public byte[] getCardSeriNo() {
		return cardSeriNo;
	}

	public void setMacString(String macString) {
		this.macString = macString;
	}

	public String getMacString() {
		return macString;
	}

	public void setIc55Data(byte[] ic55Data) {
		this.ic55Data = ic55Data;
	}

	public byte[] getIc55Data() {
		return ic55Data;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	// Byte 0: card type, bytes 1~19: card number, bytes 20~23: expiry date
	public ReadCardResult(byte[] cardResult)
	{
		// Scratch arrays; card number is 19 ASCII bytes, expiry and MAC are 4 bytes each, sequence
		// number is 1 byte.
		byte[] buffer = new byte[19];
		byte[] byteTmp = new byte[1];
		byte[] byteTmp4 = new byte[4];
		byte[] byteTmp4E = new byte[4];

		// Shorter input leaves every field at its default; each type branch then demands more
		// bytes (28 or 29) before reading anything.
		if (cardResult.length >= 19)
		{
			this.cardType = cardResult[0];
			
			if (this.cardType == 1 || this.cardType == 33 
					|| this.cardType == 4 || this.cardType == 65)
			{
				// Bytes 24~27: MAC, followed by track1, track2 and track3 with their lengths
				if (cardResult.length >= 28)
				{
					System.arraycopy(cardResult, 1, buffer, 0, 19);
					this.cardNumber = ByteUtils.asciiByteArray2String(buffer);

					// Expiry date bytes 20-23 are turned into hex text, not read as ASCII.
					System.arraycopy(cardResult, 20, byteTmp4E, 0, 4);
					this.expiryDate = ByteUtils.byteArray2HexString(byteTmp4E);

					System.arraycopy(cardResult, 24, byteTmp4, 0, 4);
					this.macString = ByteUtils.byteArray2HexString(byteTmp4);

					if (cardResult.length >= 30)
					{
						// Two-byte length at offsets 28-29, decoded by ByteUtils; track1 data
						// starts at 30.
						int len = ByteUtils.bcdByteArray2Int(cardResult[28], cardResult[29]);

						// Keeps the copy inside the array; a negative or too-large length ends
						// parsing with all three tracks empty.
						if (len >= 0 && len <= (cardResult.length - 30))
						{
							byte[] iccData = new byte[len];
							System.arraycopy(cardResult, 30, iccData, 0, len);
							this.track1 = ByteUtils.byteArray2HexString(iccData);

							// Each following length pair sits right after the previous data, e.g.
							// len 5 puts the track2 length at 35-36 and its data from 37.
							if (cardResult.length >= (32 + len))
							{
								this.len2 = ByteUtils.bcdByteArray2Int(cardResult[30 + len], cardResult[31 + len]);

								if (len2 >= 0 && len2 <= (cardResult.length - 32 - len))
								{
									iccData = new byte[len2];
									System.arraycopy(cardResult, 32 + len, iccData, 0, len2);
									this.track2 = ByteUtils.byteArray2HexString(iccData);

									if (cardResult.length >= (34 + len + len2))
									{
										int len3 = ByteUtils.bcdByteArray2Int(cardResult[32 + len + len2],
												cardResult[33 + len + len2]);

										if (len3 >= 0 && len3 <= (cardResult.length - 34 - len - len2))
										{
											iccData = new byte[len3];
											System.arraycopy(cardResult, 34 + len + len2, iccData, 0, len3);
											this.track3 = ByteUtils.byteArray2HexString(iccData);
										}
									}
								}
							}
						}
					}
				}
			}
			else if(cardType == 2)
			{
				// Byte 24: card sequence number, bytes 25~28: MAC, followed by track2 and IC 55 data with their lengths
				if (cardResult.length >= 29)
				{
					System.arraycopy(cardResult, 1, buffer, 0, 19);
					cardNumber = ByteUtils.asciiByteArray2String(buffer);

					System.arraycopy(cardResult, 20, byteTmp4E, 0, 4);
					this.expiryDate = ByteUtils.byteArray2HexString(byteTmp4E);

					// byteTmp is a fresh local array, so storing the reference gives this object
					// its own one-byte sequence number.
					System.arraycopy(cardResult, 24, byteTmp, 0, 1);
					this.cardSeriNo = byteTmp;

					System.arraycopy(cardResult, 25, byteTmp4, 0, 4);
					this.macString = ByteUtils.byteArray2HexString(byteTmp4);

					if (cardResult.length >= 31)
					{
						// In this layout track2 comes first; its length is at 29-30 and its data
						// starts at 31.
						len2 = ByteUtils.bcdByteArray2Int(cardResult[29], cardResult[30]);

						if (len2 >= 0 && len2 <= (cardResult.length - 31))
						{
							byte[] iccData = new byte[len2];
							System.arraycopy(cardResult, 31, iccData, 0, len2);
							this.track2 = ByteUtils.byteArray2HexString(iccData);

							if (cardResult.length >= (33 + len2))
							{
								// IC 55 length follows track2 data, e.g. len2 20 puts it at 51-52
								// and the data from 53.
								int len = ByteUtils.bcdByteArray2Int(cardResult[len2 + 31], cardResult[len2 + 32]);

								if (len >= 0 && len <= (cardResult.length - 33 - len2))
								{
									iccData = new byte[len];
									System.arraycopy(cardResult, len2 + 31 + 2, iccData, 0, len);
									this.setIc55Data(iccData);
								}
							}
						}
					}
				}
			}
		}
	}
	
}
