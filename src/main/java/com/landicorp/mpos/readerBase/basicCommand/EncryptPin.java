/*
 * Builds the FF8A command with P1 0x09 that asks the reader to encrypt a PIN, then reports the
 * reader's FF07 value as a hex PIN block to encryptPinDataListener. encryptPinData must be set
 * before toBytes() is called.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.EncryptPinData;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 使用PIN加密
 * 命令头：FF8A
 */
public class EncryptPin extends BaseCommandCell {

  @Override
  protected void processResponseData() {
    Hashtable<String, BERTLV> hashTable = parseRespDataToMap();
    String pinblock = null;
    // 加密完成的密码
    BERTLV pinblockTlv = hashTable.get("FF07");
    if (pinblockTlv != null) {
      // If the FF07 tag is absent, the listener is still called and receives a null PIN block.
      pinblock = StringUtil.byte2HexStr(pinblockTlv.getValueBytes());
    }
    if(encryptPinDataListener != null){
      encryptPinDataListener.onEncryptPinSucc(pinblock);
    }
  }

  public EncryptPin() {
    super("FF8A");
    ucP1 = (byte) 0x09;
    ucP2 = (byte) 0;
  }

  @Override
  public byte[] toBytes() {
    if (encryptPinData.getPinData() != null) {
      // The PIN and the card number are sent as hex of their string bytes in the platform default
      // charset. The key index uses lowercase hex, so index 10 becomes "0a".
      map.put("FF07", StringUtil.byte2HexStr(encryptPinData.getPinData().getBytes()));
    }
    if (encryptPinData.getPinKeyIndex() != null) {
      map.put("FF42", String.format("%02x", encryptPinData.getPinKeyIndex()));
    }
    if (encryptPinData.getCardNO() != null) {
      map.put("FF03", StringUtil.byte2HexStr(encryptPinData.getCardNO().getBytes()));
    }
    return super.toBytes();
  }

  public EncryptPinData encryptPinData = null;

  public BasicReaderListeners.EncryptPinDataListener encryptPinDataListener = null;
}
