/*
 * Sends the FF8A command with P1 0x05, always including FF1C set to "01". The FF03 card number
 * from the reply is decoded as US-ASCII and reported to getPANListener.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

import java.io.UnsupportedEncodingException;

/**
 * 获取卡号
 * 命令头：FF8A
 */
public class GetPanOperation extends BaseCommandCell {

  @Override
  public byte[] toBytes() {
    //FF1C固定为01
    map.put("FF1C", "01");
    return super.toBytes();
  }

  @Override
  protected void processResponseData() {
    String PAN = null;
    BERTLV panTlv = parseRespDataToMap().get("FF03");
    // If FF03 is missing or fails to decode, the listener still runs and receives null.
    if (panTlv != null) {
      try {
        PAN = new String(panTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    if(getPANListener != null){
      getPANListener.onGetPANSucc(PAN);
    }
  }

  public GetPanOperation() {
    super("FF8A");
    ucP1 = (byte) 0x05;
    ucP2 = (byte) 0;
  }
  public BasicReaderListeners.GetPANListener getPANListener = null;
}
