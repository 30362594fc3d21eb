/*
 * Checks TlvUtils and BERTLV against hand-written hex. It covers multi-byte tags, long-form
 * lengths, a record whose value runs past the end of the data, and the byte layout of two command
 * frames.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Hashtable;

public class TlvUtilsTest {

	@Test
	public void parsesMultiByteTagsLongLengthsAndStopsAtTruncatedData() {
		byte[] longValue = new byte[200];
		Arrays.fill(longValue, (byte) 0x5A);
		// In DF810181C8, tag DF has its low five bits set and 81 has its top bit set, so the tag
		// is the three bytes DF8101. Length byte 81 means one length byte follows, and C8 = 200,
		// the size of longValue.
		byte[] data = StringUtil.hexStr2Bytes("9F0206000000001000" + "FF4E0102" + "DF810181C8"
				+ StringUtil.byte2HexStr(longValue) + "5F2405323831");

		Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(data);

		assertEquals("000000001000", StringUtil.byte2HexStr(tlvs.get("9F02").getValueBytes()));
		assertArrayEquals(new byte[]{0x02}, tlvs.get("FF4E").getValueBytes());
		assertArrayEquals(longValue, tlvs.get("DF8101").getValueBytes());
		// 5F24 声明 5 字节却只有 3 字节：丢弃，前面的照常返回
		assertFalse(tlvs.containsKey("5F24"));
		assertEquals(3, tlvs.size());
	}

	@Test
	public void buildsTlvsAndCommandFrames() {
		// Lengths above 127 take the long form. 200 fits one byte, so it is prefixed with 81. 300
		// = 0x012C needs two bytes, so it is prefixed with 82.
		assertEquals("81C8", StringUtil.byte2HexStr(TlvUtils.makeLength(200)));
		assertEquals("82012C", StringUtil.byte2HexStr(TlvUtils.makeLength(300)));
		assertEquals("9F0206000000001000",
				StringUtil.byte2HexStr(new BERTLV("9F02", StringUtil.hexStr2Bytes("000000001000")).toBERTLVByteArray()));

		// CLA INS, P1 P2, 两字节长度, TLV 数据域, 00
		assertEquals("FF8A05000004FF1C010100", StringUtil.byte2HexStr(new GetPanOperation().toBytes()));

		LoadKeyOperation loadKey = new LoadKeyOperation();
		loadKey.keyType = BasicReaderListeners.KeyType.MAC_KEY;
		loadKey.masterKeyID = 0;
		loadKey.workKeyID = 1;
		loadKey.keyData = StringUtil.hexStr2Bytes("00112233445566778899AABBCCDDEEFF");
		// Length 0012 counts the 18 data bytes: 00 and 01, matching masterKeyID and workKeyID,
		// then the 16 key bytes. In the GetPan frame above, 0004 counts the TLV FF1C0101.
		assertEquals("FF8A0103001200" + "01" + "00112233445566778899AABBCCDDEEFF" + "00",
				StringUtil.byte2HexStr(loadKey.toBytes()));
	}
}
