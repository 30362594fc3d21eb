/*
 * Parses a device-information buffer with a fixed 16-byte head and up to three length-prefixed
 * items. The head is model (6 ASCII), type (2) and version (8). The items are serial number,
 * encrypted data and KSN. It then re-encodes the non-empty values as tagged text for field 59.
 * Each tagged entry is a two-character tag, a three-digit zero-padded length and the value. The
 * whole is wrapped in the root tag "A2" with its own three-digit length. field59Data is only
 * filled when parsing reaches the KSN step, so any early return leaves it "".
 */
package com.dorvovan.oaf.key;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;

/**
 * 设备信息21域信息
 */
public class DeviceTwentyOne implements DeviceTwentyOneEntity
{
	/**
	 * Fixed widths are taken from the head of the buffer; serial, encrypted data and KSN have
	 * variable length.
	 */
	private String deviceModel = "";//6位
	private String deviceType = ""; //2位
	private String appVersion = "";//8位
	private String deviceSerialNum = "";
	private String deviceEncryptNum = "";
	private String deviceKsn = "";
	private final int fieldCount = 3;
	private String field59Data = "";
	
	/**
	 * Two-character tags written as ASCII in front of each entry; child entries are emitted in the
	 * order type, serial, KSN, encrypted data, version, not in tag order.
	 */
	private String rootTag = "A2";
	private String deviceTypeTag = "01";
	private String deviceSerialTag = "02";
	private String deviceKsnTag = "03";
	private String encryptDataTag = "04";
	private String appVersionTag = "05";
	/**
	 * Scratch for the last three-digit length written; overwritten by every entry.
	 */
	private byte[] lengthBytes;
	 
	public DeviceTwentyOne()
	{
	}
	
	// 解析21域信息
	public DeviceTwentyOne(byte[] buf, int len)
	{
		// Sixteen bytes cover model, type and version exactly; a null or shorter buffer leaves
		// every field "" and len is not used.
		if(buf != null && buf.length >= 16)
		{
			int count = 6;
			byte[] value = new byte[count];
			System.arraycopy(buf, 0, value, 0, count);
			this.deviceModel = ByteUtils.asciiByteArray2String(value);
			LogUtils.debug("deviceModel:{}", this.deviceModel);
			
			int count2 = 2;
			byte[] value2 = new byte[count2];
			System.arraycopy(buf, count, value2, 0, count2);
			count += count2;
			this.deviceType = ByteUtils.asciiByteArray2String(value2);
			LogUtils.debug("deviceType:{}", this.deviceType);
			
			int count3 = 8;
			byte[] value3 = new byte[count3];
			System.arraycopy(buf, count, value3, 0, count3);
			count += count3;
			this.appVersion = ByteUtils.asciiByteArray2String(value3);
			LogUtils.debug("appVersion:{}", this.appVersion);
			
			// Each optional item begins with one length byte; running out of bytes before it stops
			// parsing with the remaining fields and field59Data still "".
			if (count >= buf.length)
			{
				return;
			}
			// The single length byte is passed with a zero high byte to the two-byte decoder.
			int serialNumLength = ByteUtils.bcdByteArray2Int((byte)0x00, buf[count]);
			count += 1;
			LogUtils.debug("serialNumLength:{},count:{}", serialNumLength,count);
			// Rejects a length that would read past the end, e.g. length 10 with only 8 bytes left
			// returns here.
			if (serialNumLength < 0 || serialNumLength > buf.length - count)
			{
				return;
			}
			byte[] serialNum = new byte[serialNumLength];
			System.arraycopy(buf, count, serialNum, 0, serialNumLength);
			count += serialNumLength;
			if(serialNum==null || serialNum.length<1)
			{
				this.deviceSerialNum = "";
			}
			else
			{
				this.deviceSerialNum = ByteUtils.asciiByteArray2String(serialNum);
			}
			LogUtils.debug("deviceSerialNum:{}", this.deviceSerialNum);
			
			if (count >= buf.length)
			{
				return;
			}
			int encryptDataLength = ByteUtils.bcdByteArray2Int((byte)0x00, buf[count]);
			count += 1;
			LogUtils.debug("encryptDataLength:{},count:{}", encryptDataLength,count);
			if (encryptDataLength < 0 || encryptDataLength > buf.length - count)
			{
				return;
			}
			byte[] encryptData = new byte[encryptDataLength];
			System.arraycopy(buf, count, encryptData, 0, encryptDataLength);
			count += encryptDataLength;
			if(encryptData==null || encryptData.length<1)
			{
				this.deviceEncryptNum = "";
			}
			else
			{
				// Unlike the serial number and KSN, the encrypted data is kept as hex text.
				this.deviceEncryptNum = ByteUtils.byteArray2HexString(encryptData);
			}
			LogUtils.debug("encryptData:{}", this.deviceEncryptNum);
			
			if (count >= buf.length)
			{
				return;
			}
			int ksnDataLength = ByteUtils.bcdByteArray2Int((byte)0x00, buf[count]);
			count += 1;
			LogUtils.debug("ksnDataLength:{},count:{}", ksnDataLength,count);
			if (ksnDataLength < 0 || ksnDataLength > buf.length - count)
			{
				return;
			}
			byte[] ksnData = new byte[ksnDataLength];
			System.arraycopy(buf, count, ksnData, 0, ksnDataLength);
			count += ksnDataLength;
			if(ksnData==null || ksnData.length<1)
			{
				this.deviceKsn = "";
			}
			else
			{
				this.deviceKsn = ByteUtils.asciiByteArray2String(ksnData);
			}
			LogUtils.debug("deviceKsn:{}", this.deviceKsn);
			
			// Built from the fields parsed above, so it must run after all three items are read.
			field59Data  = this.getField59TlvData().toUpperCase();
			LogUtils.debug("field59Data:{}", field59Data.toUpperCase());
		}
	}
	
	/**
	 * 获取59域TLV数据
	 */
	public String getField59TlvData()
	{
		// Children are gathered first into a 1024-byte buffer, then wrapped as "A2" + LLL +
		// children; with only type "01" set the children are "0100201" and the result is
		// "A20070100201".
		String filed59 = "";
		byte[] bufff = new byte[1024];
		//获取所有子域
		int l = getChildFieldTlvData(bufff, 0);
		byte[] childField = new byte[l];
		
		System.arraycopy(bufff, 0, childField, 0, l);
		String strChildField = (childField==null ? "" : new String(childField));
		LogUtils.debug("childField:{}", strChildField);
		
		if(!TextUtils.isEmpty(strChildField))
		{
			byte[] buf = new byte[1024];
			int off = 0;
			//操作标识
			byte[] data_temp = this.rootTag.getBytes();
			System.arraycopy(data_temp, 0, buf, off, data_temp.length);
			off += data_temp.length;
			//LLL
			byte[] data = strChildField.getBytes();
			// Zero-pads the byte count to three digits, e.g. 7 becomes "007" and 25 becomes "025".
			String s = String.format("%3d", data.length).replace(" ", "0");
			lengthBytes = s.getBytes();
			System.arraycopy(lengthBytes, 0, buf, off, 3);
			off += 3;
			System.arraycopy(data, 0, buf, off, data.length);
			off += data.length;
			//FIELD59
			byte[] temp_filed59 = new byte[off];
			System.arraycopy(buf, 0, temp_filed59, 0, off);
			filed59 = (temp_filed59==null ? "" : new String(temp_filed59));
			LogUtils.debug("filed59:{}", filed59);
		}
		
		// Returns "" when every child value is empty, since nothing is wrapped then.
		return filed59.length()>0?filed59:"";
	}
	
	/**
	 * Appends tag, three-digit length and value for each non-empty field into buf from off and
	 * returns the offset after the last byte. The caller must supply a buffer big enough for all
	 * entries. Empty fields are skipped entirely.
	 */
	public int  getChildFieldTlvData(byte[] buf, int off)
	{
		if(!TextUtils.isEmpty(deviceType))
		{
			byte[] data_temp = deviceTypeTag.getBytes();
			byte[] data = deviceType.getBytes();
			System.arraycopy(data_temp, 0, buf, off, data_temp.length);
			off += data_temp.length;
			
			String s = String.format("%3d", data.length).replace(" ", "0");
			lengthBytes = s.getBytes();
			System.arraycopy(lengthBytes, 0, buf, off, 3);
			off += 3;
			
			System.arraycopy(data, 0, buf, off, data.length);
			off += data.length;
		}
		if(!TextUtils.isEmpty(deviceSerialNum))
		{
			byte[] data_temp = deviceSerialTag.getBytes();
			byte[] data = deviceSerialNum.getBytes();
			System.arraycopy(data_temp, 0, buf, off, data_temp.length);
			off += data_temp.length;
			
			String s = String.format("%3d", data.length).replace(" ", "0");
			lengthBytes = s.getBytes();
			System.arraycopy(lengthBytes, 0, buf, off, 3);
			off += 3;
			
			System.arraycopy(data, 0, buf, off, data.length);
			off += data.length;
		}
		if(!TextUtils.isEmpty(deviceKsn))
		{
			byte[] data_temp = deviceKsnTag.getBytes();
			byte[] data = deviceKsn.getBytes();
			System.arraycopy(data_temp, 0, buf, off, data_temp.length);
			off += data_temp.length;
			
			String s = String.format("%3d", data.length).replace(" ", "0");
			lengthBytes = s.getBytes();
			System.arraycopy(lengthBytes, 0, buf, off, 3);
			off += 3;
			
			System.arraycopy(data, 0, buf, off, data.length);
			off += data.length;
		}
		if(!TextUtils.isEmpty(deviceEncryptNum))
		{
			byte[] data_temp = encryptDataTag.getBytes();
			byte[] data = deviceEncryptNum.getBytes();
			System.arraycopy(data_temp, 0, buf, off, data_temp.length);
			off += data_temp.length;
			
			String s = String.format("%3d", data.length).replace(" ", "0");
			lengthBytes = s.getBytes();
			System.arraycopy(lengthBytes, 0, buf, off, 3);
			off += 3;
			
			System.arraycopy(data, 0, buf, off, data.length);
			off += data.length;
		}
		if(!TextUtils.isEmpty(appVersion))
		{
			byte[] data_temp = appVersionTag.getBytes();
			byte[] data = appVersion.getBytes();
			System.arraycopy(data_temp, 0, buf, off, data_temp.length);
			off += data_temp.length;
			
			String s = String.format("%3d", data.length).replace(" ", "0");
			lengthBytes = s.getBytes();
			System.arraycopy(lengthBytes, 0, buf, off, 3);
			off += 3;
			
			System.arraycopy(data, 0, buf, off, data.length);
			off += data.length;
		}
		return off;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceSerialNum() {
		return deviceSerialNum;
	}

	public String getDeviceEncryptNum() {
		return deviceEncryptNum;
	}

	public String getDeviceKsn() {
		return deviceKsn;
	}

	public String getField59Data() {
		return field59Data;
	}

	
}
