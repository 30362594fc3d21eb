package com.dorvovan.oaf.api.terminal;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.common.StatusEntity;

import java.io.UnsupportedEncodingException;

/**
 * Terminal information entity class.
 */
public class TerminalInfoEntity extends StatusEntity {
    private boolean personalized;                                           //Whether the machine is personalized
    private String deviceConfig;                                            //Device configuration
    private String sn;                                                      //Serial number
    private String appVersion;                                              //Application version
    private String firmwareVersion;                                         //Firmware version
    private String bootVersion;                                             //Boot version
    private String terminalNum;                                             //Terminal number of bank
    private int theThirdCAConfig;                                           //The third configuration of CA
    private String theThirdCASN;                                            //The third serial number of CA
    private int encryKeyType;                                               //Used for encrypt data
    private String randomNum;                                               //Random number
    private String battery;                                                 //Battery information
    private String terminalId;                                              //Terminal id
    private String psamId;                                                  //Psam id
    private boolean supportAudio;                                           //Whether device support audio api
    private boolean supportBluetooth;                                       //Whether device support bt api
    private boolean supportUSB;                                             //Whether device support usb api
    private boolean supportMAGCARD;                                         //Whether device support mag-card api
    private boolean supportICCARD;                                          //Whether device support ic-card api
    private boolean supportRFCARD;                                          //Whether device support rf-card api
    private boolean supportPrinter;                                         //Whether device support printer api
    private boolean supportDisplay;                                         //Whether device support display api
    private int bluetoothType;                                              //Used to distinguish the type of bluetooth
    private int pbocType;                                                   //Used to distinguish the type of pboc
    private int firmwareDownType;                                           //Firmware upgrade flag bit
    private int firmwareDownSize;                                           //Firmware upgrade flag bit

    /**
     * Parses the device reply at fixed offsets. A null or empty buffer leaves every field at its
     * default: null, false or 0.
     */
    public TerminalInfoEntity(byte[] buffer) {
        if (buffer != null && buffer.length > 0) {
            LogUtils.debug("bufferLength:{}", buffer.length);

            // whether personalized isPersonalized
            personalized = (buffer[0] == 0x00);
            // device configuration
            deviceConfig = ByteUtils.byte2BinaryString(buffer[1]);

            byte[] dest = new byte[16];
            byte[] dest20 = new byte[20];//firmware version, boot version, application version
            byte[] dest8 = new byte[8];//terminal number, random number
            byte[] dest2 = new byte[2];
            byte[] dest1 = new byte[1];
            int index = 0;
            // sn
            System.arraycopy(buffer, index = index + 2, dest, 0, 16);
            try {
                // trim() strips every char up to U+0020, so both space and NUL padding are
                // dropped.
                sn = new String(dest, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Application version is bytes 18 to 37, firmware 38 to 57, boot 58 to 77. dest20 is
            // reused, and each copy overwrites all 20 bytes, so no earlier value leaks into the
            // next one.
            index = index + 16;
            // application version
            System.arraycopy(buffer, index, dest20, 0, 20);
            index = index + 20;
            try {
                appVersion = new String(dest20, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // firmware version
            System.arraycopy(buffer, index, dest20, 0, 20);
            index = index + 20;
            try {
                firmwareVersion = new String(dest20, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // boot version
            System.arraycopy(buffer, index, dest20, 0, 20);
            index = index + 20;
            try {
                bootVersion = new String(dest20, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Index is 78 here. This block reads terminal number 78 to 85, CA config 86, CA serial
            // 87 to 106, key type 107 and random number 108 to 115, leaving index at 116.
            if (buffer.length > index) {
                // Terminal number
                System.arraycopy(buffer, index, dest8, 0, 8);
                index = index + 8;
                terminalNum = ByteUtils.asciiByteArray2String(dest8);
                // The third configuration of CA
                theThirdCAConfig = buffer[index];
                index = index + 1;
                // The third serial number of CA
                System.arraycopy(buffer, index, dest20, 0, 20);
                index = index + 20;
                theThirdCASN = ByteUtils.asciiByteArray2String(dest20);
                // key type
                encryKeyType = buffer[index];
                index = index + 1;
                // random number
                System.arraycopy(buffer, index, dest8, 0, 8);
                index = index + 8;
                // The random number is kept as hex text, not decoded as ASCII.
                randomNum = ByteUtils.byteArray2HexString(dest8);
            }

            // The 26 bytes after the random number are skipped. Battery sits at 142 to 143,
            // terminal id at 144 to 163 and PSAM id at 164 to 179, leaving index at 180.
            if (buffer.length > index + 26) {
                // battery
                System.arraycopy(buffer, index + 26, dest2, 0, 2);
                index = index + 28;
                battery = ByteUtils.byteArray2HexString(dest2);

                // terminal id
                System.arraycopy(buffer, index, dest20, 0, 20);
                index = index + 20;
                terminalId = ByteUtils.asciiByteArray2String(dest20);

                // psam id
                System.arraycopy(buffer, index, dest, 0, 16);
                index = index + 16;
                psamId = ByteUtils.asciiByteArray2String(dest);
            }

            // Any buffer longer than 180 has passed both earlier guards, so index is 180 and the
            // four one-byte fields are bytes 180 to 183.
            if (buffer.length > 180) {
                try {
                    //Used to distinguish the type of bluetooth
                    System.arraycopy(buffer, index, dest1, 0, 1);
                    // The byte's hex digits are parsed as a decimal number, so 0x12 yields 12. A
                    // byte with a digit A to F throws NumberFormatException.
                    bluetoothType = Integer.parseInt((ByteUtils.byteArray2HexString(dest1)));
                    index = index + 1;
                    //Used to distinguish the type of pboc
                    System.arraycopy(buffer, index, dest1, 0, 1);
                    pbocType = Integer.parseInt((ByteUtils.byteArray2HexString(dest1)));
                    index = index + 1;
                    //Firmware upgrade flag bit
                    System.arraycopy(buffer, index, dest1, 0, 1);
                    firmwareDownType = Integer.parseInt((ByteUtils.byteArray2HexString(dest1)));
                    index = index + 1;
                    //Used to distinguish whether there is an upgradable memory
                    System.arraycopy(buffer, index, dest1, 0, 1);
                    firmwareDownSize = Integer.parseInt((ByteUtils.byteArray2HexString(dest1)));
                } catch (NumberFormatException e) {
                    // After that exception, the field being parsed and the ones after it keep 0.
                    LogUtils.error("error:{}", e.getMessage());
                }
            }
        }
    }

    /**
     * Gets Terminal number of bank.
     *
     * @return the Terminal number .
     */
    public String getTerminalNum() {
        return terminalNum;
    }

    /**
     * Gets The third configuration of CA.
     *
     * @return The third configuration of CA.
     */
    public int getTheThirdCAConfig() {
        return theThirdCAConfig;
    }

    /**
     * Gets The third serial number of CA.
     *
     * @return The third serial number of CA.
     */
    public String getTheThirdCASN() {
        return theThirdCASN;
    }

    /**
     * Gets Used for encrypt data.
     *
     * @return Encryption key type
     */
    public int getEncryKeyType() {
        return encryKeyType;
    }

    /**
     * Gets Random number.
     *
     * @return the random number.
     */
    public String getRandomNum() {
        return randomNum;
    }

    /**
     * Gets device configuration.
     *
     * @return the device configuration as a binary string
     */
    public String getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * Gets the product serial number.
     *
     * @return the product serial number
     */
    public String getSn() {
        return sn;
    }

    /**
     * Gets the application version.
     *
     * @return the application version
     */
    public String getAppVersion() {
        return appVersion;
    }

    /***
     * Gets the firmware version.
     *
     * @return the firmware version
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Gets the boot version.
     *
     * @return the boot version
     */
    public String getBootVersion() {
        return bootVersion;
    }

    /**
     * Whether to personalize
     *
     * @return True ---  Personalization Already
     * False --- Not personalized
     */
    public boolean getPersonalized() {
        return personalized;
    }

    /**
     * Is support audio api
     *
     * @return the support audio
     */
    public boolean isSupportAudio() {
        return supportAudio;
    }

    /**
     * Is support bluetooth api
     *
     * @return the support bluetooth
     */
    public boolean isSupportBluetooth() {
        return supportBluetooth;
    }

    /**
     * Is support usb api
     *
     * @return the support usb
     */
    public boolean isSupportUSB() {
        return supportUSB;
    }

    /**
     * Is support mag card api
     *
     * @return the support mag card
     */
    public boolean isSupportMAGCARD() {
        return supportMAGCARD;
    }

    /**
     * Is support ic card api
     *
     * @return the support ic card
     */
    public boolean isSupportICCARD() {
        return supportICCARD;
    }

    /**
     * Is support rf card api
     *
     * @return the support rf card
     */
    public boolean isSupportRFCARD() {
        return supportRFCARD;
    }

    /**
     * Is support printer api
     *
     * @return the support printer
     */
    public boolean isSupportPrinter() {
        return supportPrinter;
    }

    /**
     * Is support display api
     *
     * @return the support display
     */
    public boolean isSupportDisplay() {
        return supportDisplay;
    }

    /**
     * Get battery
     * @return battery
     */
    public String getBattery() {
        return battery;
    }

    /**
     * Get terminalid
     * @return terminalid
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Get psamid
     * @return psamid
     */
    public String getPsamId() {
        return psamId;
    }

    /**
     * Used to distinguish the type of bluetooth
     * @return the bluetooth type
     */
    public int getBluetoothType() {
        return bluetoothType;
    }

    /**
     * Get FirmwareDownSize
     *
     * @return Firmware upgradable storage flag bit
     */
    public int getFirmwareDownSize() {
        return firmwareDownSize;
    }

    /**
     * Get FirmwareDownType
     * @return Firmware remote upgrade identifier
     */
    public int getFirmwareDownType() {
        return firmwareDownType;
    }

    /**
     * Get pbocType
     *
     * @return pboc type
     */
    public int getPbocType() {
        return pbocType;
    }
}
