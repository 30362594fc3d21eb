/*
 * Sends the FF00 command with P1 0x04, the same header as other device queries but a different P1,
 * and fills an MPosDeviceInfo from the tagged reply. Each tag is looked up and applied on its own,
 * so absent tags leave their fields at the MPosDeviceInfo defaults. Most text fields are decoded
 * as US-ASCII. The terminal serial and KSN become hex strings, and the version tags FF69 and FF6A
 * are kept as raw bytes. The filled object goes to onGetDeviceInfoListener if one is set; this
 * path has no error callback.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.commonClass.MPosCapability;
import com.landicorp.mpos.commonClass.MPosDeviceInfo;
import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * 获取设备信息
 * 命令头:FF00
 */
public class GetDeviceInfo extends BaseCommandCell {

  @Override
  protected void processResponseData() {

    // Every lookup below returns null for a tag the reader left out.
    Hashtable<String, BERTLV> tlvHashTable = parseRespDataToMap();
    MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
    //厂商代码
    BERTLV manufacturerCodeTLV = tlvHashTable.get("FF1C");
    // The manufacturer code is taken only when FF1C carries exactly one byte; a longer or empty
    // value is ignored.
    if (manufacturerCodeTLV != null && manufacturerCodeTLV.getValueBytes() != null && manufacturerCodeTLV.getValueBytes().length == 1) {
      deviceInfo.manufacturerCode = manufacturerCodeTLV.getValueBytes()[0];
    }

    BERTLV productSNTlv = tlvHashTable.get("FF21");
    //设备的序列号
    if(productSNTlv != null){
      try {
        // A failed ASCII decode prints the stack trace and leaves this field unset without
        // stopping the remaining tags. The same holds for each decoded field below.
        deviceInfo.deviceSN = new String(productSNTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    BERTLV pinpadSNTLV = tlvHashTable.get("FF22");
    //密码键盘的序列号
    if(pinpadSNTLV != null){
      try {
        deviceInfo.pinpadSN = new String(pinpadSNTLV.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    //用户应用程序版本
    BERTLV userVerTlv = tlvHashTable.get("FF26");
    if(userVerTlv != null){
      try {
        if(userVerTlv.getValueBytes() != null)
          deviceInfo.userSoftVer = new String(userVerTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    //设备控制软件版本
    BERTLV ctrlVerTlv = tlvHashTable.get("FF27");
    if(ctrlVerTlv != null){
      try {
        deviceInfo.ctrlSoftVer = new String(ctrlVerTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    //设备BootLoader版本
    BERTLV bootVerTlv = tlvHashTable.get("FF28");
    if(bootVerTlv != null){
      try {
        deviceInfo.bootSoftVer = new String(bootVerTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    //设备文件系统版本
    BERTLV filesysVerTlv = tlvHashTable.get("FF2A");
    if(filesysVerTlv != null){
      try {
        deviceInfo.filesysSoftVer = new String(filesysVerTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    //终端序列号
    BERTLV terminalSNTlv = tlvHashTable.get("FF53");
    if(terminalSNTlv != null){
      try {
        // FF53 is stored as hex of its raw bytes rather than as decoded text, and any exception
        // here is likewise only printed.
        deviceInfo.terminalSn = ByteUtils.byte2hex(terminalSNTlv.getValueBytes());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    //终端客户序列号
    BERTLV clientSNTlv = tlvHashTable.get("FF76");
    if(clientSNTlv != null){
      try {
        deviceInfo.clientSN = new String(clientSNTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    //终端硬件版本
    BERTLV hardwareTlv = tlvHashTable.get("FF29");
    if(hardwareTlv != null){
      try {
        deviceInfo.hardwareVer = new String(hardwareTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    //硬件序列号
    BERTLV hardwareSNTLV = tlvHashTable.get("FF1E");
    if(hardwareSNTLV != null){
      try {
        deviceInfo.hardwareSN = new String(hardwareSNTLV.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    //emv参数版本
    BERTLV emvParamVersionTLV = tlvHashTable.get("FF69");
    if(emvParamVersionTLV != null){
      // The EMV parameter version is stored as the raw value bytes without conversion.
      deviceInfo.emvParamVersion = emvParamVersionTLV.getValueBytes();
    }
    BERTLV ksnTLV = tlvHashTable.get("DF01");
    BERTLV ksn2TLV = null;
    // The DF35 assignment runs after the DF01 one, so DF35 wins when both are present. When
    // neither tag is present, ksn is not touched.
    if(tlvHashTable.containsKey("DF35"))
      ksn2TLV = tlvHashTable.get("DF35");
    //DF35存在时覆盖DF01的KSN
    if (ksnTLV != null) {
      deviceInfo.ksn = ByteUtils.byte2hex(ksnTLV.getValueBytes());
    }
    if (ksn2TLV != null) {
      deviceInfo.ksn = ByteUtils.byte2hex(ksn2TLV.getValueBytes());
    }
    //设备默认公钥版本
    BERTLV publicKeyTLV = tlvHashTable.get("FF6A");
    if (publicKeyTLV != null) {
      deviceInfo.publicKeyVersion = publicKeyTLV.getValueBytes();
    }
    //设备能力
    BERTLV abilityTLV = tlvHashTable.get("FF2F");
    if (abilityTLV != null && abilityTLV.getValueBytes() != null && abilityTLV.getValueBytes().length > 0) {
      //如果返回值不为空的话
      deviceInfo.capability = new MPosCapability(abilityTLV.getValueBytes());
    }
    //电池电量值，取第一个字节
    BERTLV electPercentTLV = tlvHashTable.get("FF30");
    if(electPercentTLV!= null && electPercentTLV.getValueBytes() != null && electPercentTLV.getValueBytes().length > 0){
      byte electByte = electPercentTLV.getValueBytes()[0];
      // The byte is signed, so 0x64 gives "100", while values above 0x7F give negative text, such
      // as "-1" for 0xFF.
      deviceInfo.electPercent = String.valueOf(electByte);
    }
    BERTLV hardWareTypeTlv = tlvHashTable.get("FF1F");
    //硬件型号
    if(hardWareTypeTlv != null){
      try {
        deviceInfo.productModel = new String(hardWareTypeTlv.getValueBytes(), "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    // With no listener set, the collected information is discarded.
    if(onGetDeviceInfoListener != null){
      onGetDeviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
    }
  }

  public GetDeviceInfo() {
    super("FF00");
    setP1((byte) 0x04);
    setP2((byte) 0);
  }
  public BasicReaderListeners.GetDeviceInfoListener onGetDeviceInfoListener = null;
}
