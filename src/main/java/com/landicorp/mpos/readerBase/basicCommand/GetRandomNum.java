/*
 * Sends the FF8A command with P1 0x08, optionally carrying inputParam as hex in FF40. The FF40
 * value from the reply is reported as a hex string to getRandomCodeListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

/**
 * 获取随机数
 * 命令头：FF8A
 */
public class GetRandomNum extends BaseCommandCell {

  @Override
  public byte[] toBytes() {
    // A null or empty inputParam sends no FF40 tag at all, rather than an empty one.
    if (inputParam != null && inputParam.length > 0) {
      //输入参数以十六进制字符串放入FF40
      map.put("FF40", StringUtil.byte2HexStr(inputParam));
    }
    return super.toBytes();
  }

  @Override
  protected void processResponseData() {
    Hashtable<String, BERTLV> hashTable = parseRespDataToMap();
    String random = null;
    // 随机数
    BERTLV randomTlv = hashTable.get("FF40");
    // When the reply lacks FF40, the listener receives null.
    if (randomTlv != null) {
      random = StringUtil.byte2HexStr(randomTlv.getValueBytes());
    }
    if(getRandomCodeListener != null){
      getRandomCodeListener.onGetRandomCodeSucc(random);
    }
  }

  public GetRandomNum() {
    super("FF8A");
    ucP1 = (byte) 0x08;
    ucP2 = (byte) 0;
  }

  public byte[] inputParam = null;

  public BasicReaderListeners.GetRandomCodeListener getRandomCodeListener = null;
}
