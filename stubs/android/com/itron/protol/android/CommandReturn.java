package com.itron.protol.android;

/**
 * Stand-in for the itron SDK command result (SDK not in the project, not served by any registry):
 * the fields the project reads. Return_Result 0 means success.
 */
public class CommandReturn {
	public int Return_Result;
	/** 0 磁条卡, 1 IC卡, 2 磁条卡(降级), 3 非接 */
	public int CardType;
	public int resultIC;
	public String deviceType;
	public boolean Return_UNIONPAY21;
	public int[] orignalTrackLenghts;
	public int[] orignalTrackLengths;
	/** 磁道1、2、3的字节数 */
	public int[] trackLengths;
	public byte[] Return_CardNo;
	public byte[] Return_ENCCardNo;
	/** 二、三磁道密文加4字节随机数 */
	public byte[] Return_PSAMTrack;
	public byte[] Return_PSAMRandom;
	public byte[] Return_Track2;
	public byte[] Return_Track3;
	public byte[] Return_PAN;
	public byte[] Return_PinRandom;
	public byte[] Return_PSAMPIN;
	public byte[] Return_PSAMMAC;
	public byte[] Return_TerSerialNo;
	public byte[] Return_TerID;
	public byte[] Return_PSAMNo;
	public byte[] CardSerial;
	public byte[] cardexpiryDate;
	public byte[] emvDataInfo;
	public byte[] terminalSerialNo;
	public byte[] terminalSerialNoEnc;
	public byte[] resuiltScriptIC;
	public byte[] resuiltDataIC;
	public byte[] terminalNum;

	CommandReturn(int result) {
		Return_Result = result;
	}
}
