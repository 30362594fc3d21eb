/*
 * Builds the FF81 command (P1 0x10) that starts an EMV transaction and turns the reader's reply
 * into an MPosSelectApplicationResult. The caller sets startEMVParameter before toBytes() copies
 * its non-null fields into tag/value pairs. The caller also sets startEmvTradeListener to receive
 * the result. processResponseData() first checks the FF71 status tag, then reads each card field
 * on its own, so a missing or undecodable tag leaves only that field unset.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.MPosEMVStartParameter;
import com.landicorp.mpos.commonClass.MPosSelectApplicationResult;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * EMV开始交易
 * 命令头：FF81
 */
public class EmvStart extends BaseCommandCell {

  @Override
  protected void processResponseData() {
    // The reply is parsed once into a table keyed by tag string; every later lookup returns null
    // when the reader did not send that tag.
    Hashtable<String, BERTLV> hashTable = parseRespDataToMap();
    MPosSelectApplicationResult result = new MPosSelectApplicationResult();
    //判断是否EMv账户选择成功
    BERTLV emvTradeResult = hashTable.get("FF71");
    // Success requires FF71 to be present with 0xA0 as its first value byte. Any other case
    // reports error 65535 through onErrorListener and returns before the success listener is
    // called.
    if ((emvTradeResult == null)||(emvTradeResult.getValueBytes()[0] != (byte)0xa0)) {
      //emv账号选择失败
      onErrorListener.onError(65535, "EMV处理失败");
      return;
    }
    //pan
    BERTLV pan = hashTable.get("FF03");
    if (pan != null && pan.getValueBytes() != null) {
      try {
        // Text fields are decoded as GBK; a decoding failure is swallowed, so the result simply
        // lacks that field.
        String panStr = new String(pan.getValueBytes(), "gbk");
        result.setPan(panStr);
      } catch (Exception e) {
      }

    }
    //track2
    BERTLV track2Tlv = hashTable.get("57");
    if (track2Tlv != null && track2Tlv.getValueBytes() != null) {
      try {
        String track2Str = new String(track2Tlv.getValueBytes(), "gbk");
        result.setTrack2(track2Str);
      } catch (Exception e) {
      }

    }
    //track2Encrypt
    BERTLV track2EncTlv = hashTable.get("FF24");
    if (track2EncTlv != null && track2EncTlv.getValueBytes() != null) {
      try {
        String track2CipherStr = new String(track2EncTlv.getValueBytes(), "gbk");
        result.setTracke2Cipher(track2CipherStr);
      } catch (Exception e) {
      }

    }
    //持卡人名称
    BERTLV cardHolderName = hashTable.get("5F20");
    if (cardHolderName != null && cardHolderName.getValueBytes() != null) {
      try {
        String name = new String(cardHolderName.getValueBytes(), "gbk");
        result.setCardHolderName(name);
      } catch (Exception e) {
      }

    }
    //卡片有效期，取前4位
    BERTLV expireDataTlv = hashTable.get("5F24");
    if (expireDataTlv != null && expireDataTlv.getValueBytes() != null) {
      try {
        String expireDataStr = new String(expireDataTlv.getValueBytes(), "gbk");
        if(expireDataStr != null){
          // Keeps the first four characters, so "123456" becomes "1234". A value shorter than four
          // characters throws inside the try, and no expiry date is set.
          expireDataStr = expireDataStr.substring(0, 4);
        }
        result.setExpireDate(expireDataStr);
      } catch (Exception e) {
      }

    }
    //卡片序列号
    BERTLV panSerialDataTlv = hashTable.get("5F34");
    if (panSerialDataTlv != null && panSerialDataTlv.getValueBytes() != null) {
      try {
        String panSerialDataStr = new String(panSerialDataTlv.getValueBytes(), "gbk");
        result.setPanSerial(panSerialDataStr);
      } catch (Exception e) {
      }

    }
    //随机数
    BERTLV randomCode = hashTable.get("FF40");
    if (randomCode != null && randomCode.getValueBytes() != null) {
      try {
        // Unlike the text fields, the random code is hex-encoded from its raw bytes rather than
        // decoded as characters.
        String randomCodeStr = StringUtil.byte2HexStr(randomCode.getValueBytes());
        result.setRandomCode(randomCodeStr);
      } catch (Exception e) {
      }
    }
    // With no success listener, the parsed result is dropped silently.
    if(startEmvTradeListener != null){
      startEmvTradeListener.onStartEmvTradeSucc(result);
    }
  }

  public EmvStart() {
    super("FF81");
    ucP1 = (byte) 0x10;
    ucP2 = (byte) 0;
  }

  @Override
  public byte[] toBytes() {

    // startEMVParameter must be set before this call because it is dereferenced unconditionally;
    // each getter that returns null omits its tag. Force-online is sent as "01" or "00".
    if (startEMVParameter.getForceOnline() != null) {
      map.put("FF49", startEMVParameter.getForceOnline() ? "01" : "00");
    }
    // Uppercase hex padded to two digits, so type 0 is sent as "00" and type 32 as "20".
    if (startEMVParameter.getTransactionType() != null) {
      //交易类型按两位十六进制发送
      map.put("9C", String.format("%02X",startEMVParameter.getTransactionType()));
    }
    if (startEMVParameter.getAuthorizedAmount() != null) {
      map.put("9F02", startEMVParameter.getAuthorizedAmount());
    }
    if (startEMVParameter.getOtherAmount() != null) {
      map.put("9F03", startEMVParameter.getOtherAmount());
    }
    if (startEMVParameter.getDate() != null) {
      map.put("9A", startEMVParameter.getDate());
    }
    if (startEMVParameter.getTime() != null) {
      map.put("9F21", startEMVParameter.getTime());
    }
    return super.toBytes();
  }

  public BasicReaderListeners.StartEmvTradeListener startEmvTradeListener = null;
  public MPosEMVStartParameter startEMVParameter = null;
}
