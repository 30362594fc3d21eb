/*
 * Sends the FF00 command with P1 0x05 and P2 0x01 to read stored terminal parameters. The trace
 * number, batch number, merchant number and name, terminal number and DF01 meter data from the
 * reply are packed into an MPosTerminalInfo for getTerminalInfoListener. Parsing and delivery
 * share one try block, so any exception reports error 65535 through onErrorListener instead.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

import java.util.Hashtable;

/**
 * 获取设备中的隐含参数
 * 命令头：FF00
 */
public class GetTerminalParam extends BaseCommandCell {

  public GetTerminalParam() {
    super("FF00");
    ucP1 = (byte) 0x05;
    ucP2 = (byte) 0x01;
  }

  @Override
  public byte[] toBytes() {
    // The request body is the concatenation of the six tags read back in processResponseData,
    // placed under RAW_SEND_DATA rather than under a tag key.
    map.put("RAW_SEND_DATA", "FF02FF51FF52FF53FF2DDF01");
    return super.toBytes();
  }

  @Override
  protected void processResponseData() {
    // Text fields default to empty strings, so an omitted tag yields "" rather than null. Only the
    // meter data stays null when DF01 is absent.
    String swifResult = "";
    String batchResult = "";
    String merchantName = "";
    String merchantNo = "";
    byte[] taximeterData = null;
    String terminalSn = "";
    try {
      Hashtable<String, BERTLV> hashTable = parseRespDataToMap();
      BERTLV swifTagtlv = hashTable.get("FF02"); //TraceNo
      BERTLV batchTagtlv = hashTable.get("FF2D"); //BatchNo
      BERTLV merChantNameTagtlv = hashTable.get("FF52"); // MerchantNameTagtlv
      BERTLV merChantNoTagtlv = hashTable.get("FF51"); // MerchantNoTagtlv
      BERTLV terminalNoTagtlv = hashTable.get("FF53"); //终端通用号码
      BERTLV taximeterDataTagtlv = hashTable.get("DF01"); //计价器参数
      if (swifTagtlv != null) { // 流水号
        swifResult = new String(swifTagtlv.getValueBytes(), "US-ASCII");
      }
      if (batchTagtlv != null) { // 批次号
        batchResult = new String(batchTagtlv.getValueBytes(), "US-ASCII");
      }
      if (merChantNameTagtlv != null) { // 商户名
        // The merchant name alone is decoded as GB2312; the other text tags are decoded as
        // US-ASCII.
        merchantName = new String(merChantNameTagtlv.getValueBytes(), "GB2312");
      }
      if (merChantNoTagtlv != null) { // 商户号
        merchantNo = new String(merChantNoTagtlv.getValueBytes(), "US-ASCII");
      }
      if(terminalNoTagtlv != null){//终端号
        terminalSn = new String(terminalNoTagtlv.getValueBytes(), "US-ASCII");
      }
      if(taximeterDataTagtlv != null){
        // 计价器业务参数tag：DF01
        taximeterData = taximeterDataTagtlv.getValueBytes();
      }
      if(taximeterDataTagtlv != null){
        // 计价器业务参数tag：DF01
        taximeterData = taximeterDataTagtlv.getValueBytes();
      }
      //参数数据实体化
      MPosTerminalInfo userData = new MPosTerminalInfo();
      userData.setBatchNo(batchResult);
      userData.setTraceNo(swifResult);
      userData.setMerchantNo(merchantNo);
      userData.setMerchantName(merchantName);
      userData.setTaximeterData(taximeterData);
      userData.setTerminalNo(terminalSn);
      // The listener runs inside the try, so an exception it throws is also caught below and
      // reported as the same parse error.
      if(getTerminalInfoListener != null){
        getTerminalInfoListener.onGetTerminalInfoSucc(userData);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      onErrorListener.onError(65535, "解析参数出错");
    }
  }
  public BasicReaderListeners.GetTerminalInfoListener getTerminalInfoListener = null;
}
