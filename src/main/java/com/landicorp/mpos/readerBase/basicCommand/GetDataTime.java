/*
 * Sends the FF00 command with P1 0x03 and passes the reply to onGetDateTimeListener as a
 * GBK-decoded string.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

import java.io.UnsupportedEncodingException;

/**
 * 获取设备上的时间
 * 命令头：FF00
 */
public class GetDataTime extends BaseCommandCell {

  public GetDataTime() {
    super("FF00");
    ucP1 = (byte)0x03;
    ucP2 = 0;
  }

  @Override
  protected void processResponseData() {
    if(onGetDateTimeListener != null){
      try {
        //响应原始数据即为时间字符串
        String dateTime = new String(respRawData, "gbk");
        onGetDateTimeListener.onGetDateTimeSucc(dateTime);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
  }

  public BasicReaderListeners.GetDateTimeListener onGetDateTimeListener = null;
}
