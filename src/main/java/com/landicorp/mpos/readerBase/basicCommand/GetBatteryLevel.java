/*
 * Sends the FF0A command with P1 0x02 and maps the one-byte FF54 level in the reply to a
 * DeviceElectricity value for onGetDeviceElectricityListener. When no listener is set, the reply
 * is not parsed at all.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * 获取设备电量
 * 获取设备电量等级。
 * 		返回的是一个电量等级预设值。
 * 命令头：FF0A
 */
public class GetBatteryLevel extends BaseCommandCell {

  /**
   * Set this before sending; it is the only consumer of the parsed level.
   */
  public BasicReaderListeners.GetDeviceElectricityListener onGetDeviceElectricityListener = null;

  @Override
  protected void processResponseData() {
    if(onGetDeviceElectricityListener != null){
      BERTLV batLevelTlv = parseRespDataToMap().get("FF54");
      //电量等级为一个字节，取第0个字节的值
      byte electricity =  batLevelTlv.getValueBytes()[0];
      // Levels 0x00 through 0x05 map in order from BAD_BATTERY to FULL_BATTERY. Any other byte
      // leaves this null, and the listener receives null.
      BasicReaderListeners.DeviceElectricity devElectricity = null;
      if(electricity == (byte)0x00){//电池损坏
        devElectricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
      }else if(electricity == (byte)0x01){//需要充电
        devElectricity = BasicReaderListeners.DeviceElectricity.NEED_CHARGE;
      }
      else if(electricity == (byte)0x02){//电量低
        devElectricity = BasicReaderListeners.DeviceElectricity.LOW_BATTERY;
      }
      else if(electricity == (byte)0x03){//电量正常
        devElectricity = BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY;
      }
      else if(electricity == (byte)0x04){//电量高
        devElectricity = BasicReaderListeners.DeviceElectricity.HIGH_BATTERY;
      }
      else if(electricity == (byte)0x05){//电池满
        devElectricity = BasicReaderListeners.DeviceElectricity.FULL_BATTERY;
      }
      onGetDeviceElectricityListener.onGetDeviceElectricitySucc(devElectricity);
    }
  }

  public GetBatteryLevel() {
    super("FF0A");
    ucP1 = (byte)0x02;
    ucP2 = 0;
  }
}
