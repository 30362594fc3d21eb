/*
 * Holds one tag-length-value element as three byte arrays plus the decoded length, and serializes
 * it back as tag, then length bytes, then value. Two constructors take pre-encoded length bytes
 * and check them against the value through TlvUtils.readLength; the other two derive the length
 * bytes from the value with TlvUtils.makeLength. The arrays are stored by reference, so later
 * changes a caller makes to them show in the getters and in toBERTLVByteArray.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 代表一个BER_TLV结构数据。Tag-Length-Value结构数据是解析Tag-Length-Value串的结果。
 * 
 */
public class BERTLV {

	private byte[] tagBytes;
	private byte[] rawEncodedLengthBytes;
	private byte[] valueBytes;
	/**
	 * Number of value bytes; every constructor leaves it equal to valueBytes.length.
	 */
	private int length;


	/**
	 * 在这个构造函数中，rawEncodedLengthBytes是一个BER格式的长度字节序列。
	 * @param valueBytes
	 * @param length value的字节长度，需要与valueBytes的长度一致
	 * @param tagBytes 要求是dem-tlv格式的Tag标识符。
	 * @param rawEncodedLengthBytes 要求是BER格式的长度字节序列
	 */
	public BERTLV(byte[] tagBytes,int length, byte[] rawEncodedLengthBytes,  byte[] valueBytes) {
		// The declared length is compared with the value array before the length bytes are
		// decoded, so that mismatch is reported first; a TLVParseException from decoding is
		// rethrown as IllegalArgumentException without its cause.
		if (length != valueBytes.length) {
			throw new IllegalArgumentException("length != bytes.length");
		}

		try {
			int _length = TlvUtils.readLength(new ByteArrayInputStream(rawEncodedLengthBytes));
			if (_length != length) {
				throw new IllegalArgumentException("length != the length rawEncodedLengthBytes stands for");
			}
		} catch (TlvUtils.TLVParseException e) {
			throw new IllegalArgumentException("rawEncodedLengthBytes is wrong");
		}

		this.tagBytes = tagBytes;
		this.rawEncodedLengthBytes = rawEncodedLengthBytes;
		this.valueBytes = valueBytes;
		this.length = length;
	}

	/**
	 * 在这个构造函数中，rawEncodedLengthBytes是一个BER格式的长度字节序列。
	 * @param tagBytes   要求是dem-tlv格式的Tag标识符。
	 * @param rawEncodedLengthBytes 要求是BER格式的长度字节序列，其表示的长度需要与valueBytes的长度一致
	 * @param valueBytes
	 */
	public BERTLV( byte[] tagBytes, byte[] rawEncodedLengthBytes,byte[] valueBytes) {
		this.tagBytes = tagBytes;
		this.rawEncodedLengthBytes = rawEncodedLengthBytes;
		this.valueBytes = valueBytes;

		// Unlike the four-argument constructor, the fields are assigned before validation, and the
		// length comes from the encoded bytes rather than from a caller-supplied number.
		try {
			int _length = TlvUtils.readLength(new ByteArrayInputStream(rawEncodedLengthBytes));
			this.length = _length;
		} catch (TlvUtils.TLVParseException e) {
			throw new IllegalArgumentException("rawEncodedLengthBytes is wrong");
		}

		if (valueBytes.length != length) {
			throw new IllegalArgumentException("the length rawEncodedLengthBytes stands for != valueBytes.length");
		}


	}


	/**
	 * tag、value。
	 * @param tag 要求是HEX串格式的Tag标识符。
	 * @param valueBytes
	 */
	public BERTLV(String tag,byte[] valueBytes) {
		this.tagBytes = ByteUtils.hexString2ByteArray(tag);
		// A null result from hexString2ByteArray is rejected with IllegalArgumentException.
		if (this.tagBytes == null) {
			throw new IllegalArgumentException("wrong tag : " + tag);
		}

		this.length = valueBytes.length;
		// The length bytes are generated from the value size, so length, length bytes and value
		// cannot disagree here.
		this.rawEncodedLengthBytes = TlvUtils.makeLength(this.length);
		this.valueBytes = valueBytes;
	}

	/**
	 * tag、value。
	 * @param tag 要求是dem-tlv格式的Tag标识符。
	 * @param valueBytes
	 */
	public BERTLV(byte[] tag,byte[] valueBytes) {
		// The tag bytes are taken as given, with no check.
		this.tagBytes = tag;
		this.length = valueBytes.length;
		this.rawEncodedLengthBytes = TlvUtils.makeLength(this.length);
		this.valueBytes = valueBytes;
	}


	/**
	 * @return 要求是dem-tlv格式的Tag标识符。
	 */
	public byte[] getTagBytes() {
		return tagBytes;
	}


	/**
	 * @return 要求是BER格式的长度字节序列。
	 */
	public byte[] getRawEncodedLengthBytes() {
		return rawEncodedLengthBytes;
	}


	public byte[] getValueBytes() {
		return valueBytes;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Output size is exactly getTLVLength(); e.g. tag bytes 9F 02, raw length bytes 06 and six
	 * value bytes give 2 + 1 + 6 = 9 bytes.
	 */
	public byte[] toBERTLVByteArray() {
		ByteArrayOutputStream os = new ByteArrayOutputStream(tagBytes.length
				+ rawEncodedLengthBytes.length
				+ valueBytes.length);

		os.write(tagBytes,0,tagBytes.length);
		os.write(rawEncodedLengthBytes,0,rawEncodedLengthBytes.length);
		os.write(valueBytes,0,valueBytes.length);

		return os.toByteArray();
	}


	@Override
	public String toString(){
		return "BER-TLV["
				+ByteUtils.byteArray2HexString(tagBytes)+", "
				+ByteUtils.byteArray2HexString(rawEncodedLengthBytes)+"), "
				+ByteUtils.byteArray2HexString(valueBytes)+"]";
	}

	/**
	 * Counts the full encoded size including tag and length bytes, unlike getLength, which counts
	 * value bytes only.
	 */
	public int getTLVLength() {
		return tagBytes.length + rawEncodedLengthBytes.length + valueBytes.length;
	}
}
