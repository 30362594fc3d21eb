/*
 * Adapts a Bluetooth card-terminal SDK to the RequestXGDPosInterface contract, forwarding each
 * outcome to one ICallBackPosListener. Calls return at once and results arrive later through the
 * listener fields, which turn SDK results and failure enums into callback events and string error
 * codes. The usual order is initSDK, scan, requestOpenDevice, requestDeviceInfo to cache the PSAM
 * ID, requestPosSignUp to load working keys, then checkCard or requestGetCardCode. A card read
 * continues as a chain: the card search result leads to PIN entry for magnetic cards or to an EMV
 * process for chip and contactless cards, and ends in onReceiveCardInfo plus a device-info query.
 * Card data from each step is kept in shared fields that the later callbacks read.
 */
package com.synerio.yllib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.SdkProxy;
import com.dorvovan.oaf.api.cardReader.CardInfoEntity;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.cardReader.CardReaderEntity;
import com.dorvovan.oaf.api.cardReader.CardReaderFailEnum;
import com.dorvovan.oaf.api.cardReader.CardReaderTypeEnum;
import com.dorvovan.oaf.api.cardReader.OnCardReaderListener;
import com.dorvovan.oaf.api.cardReader.TrackAlgorithmModeEnum;
import com.dorvovan.oaf.api.communication.Communication;
import com.dorvovan.oaf.api.communication.OnDeviceConnectListener;
import com.dorvovan.oaf.api.communication.OnDeviceScannerListener;
import com.dorvovan.oaf.api.communication.ScanFailEnum;
import com.dorvovan.oaf.api.display.DisPlayContentList;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.display.DisplayContentEntity;
import com.dorvovan.oaf.api.display.DisplayDirectEnum;
import com.dorvovan.oaf.api.display.DisplayModeEnum;
import com.dorvovan.oaf.api.emv.EmvAttributeEntity;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.emv.EmvTransFlowEnum;
import com.dorvovan.oaf.api.emv.ICCardEntity;
import com.dorvovan.oaf.api.emv.LoadEmvAttributeEnum;
import com.dorvovan.oaf.api.emv.OnEmvProcessListener;
import com.dorvovan.oaf.api.emv.OnLoadEmvAttributeListener;
import com.dorvovan.oaf.api.emv.OperateCodeEnum;
import com.dorvovan.oaf.api.emv.TradeTypeEnum;
import com.dorvovan.oaf.api.pinpad.CaclMacFailEnum;
import com.dorvovan.oaf.api.pinpad.CalculationMacEntity;
import com.dorvovan.oaf.api.pinpad.DesAlgorithmModeEnum;
import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;
import com.dorvovan.oaf.api.pinpad.InputPinEntity;
import com.dorvovan.oaf.api.pinpad.InputPinFailEnum;
import com.dorvovan.oaf.api.pinpad.MacTypeEnum;
import com.dorvovan.oaf.api.pinpad.OnCalculatMACListener;
import com.dorvovan.oaf.api.pinpad.OnGetDeviceKSNListener;
import com.dorvovan.oaf.api.pinpad.OnInputPinListener;
import com.dorvovan.oaf.api.pinpad.OnLoadKeyResultEnum;
import com.dorvovan.oaf.api.pinpad.OnPinPadListener;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.pinpad.PinPadEntity;
import com.dorvovan.oaf.api.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.api.pinpad.WorkingKeyEntity;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.OnGetTerminalInfoListener;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;
import com.synerio.yllib.utils.RandomHexUtils;
import com.synerio.yllib.api.ICallBackPosListener;
import com.synerio.yllib.api.RequestXGDPosInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.scf4a.Event;

/**
 * Holds no lock, and every callback writes fields that later requests read, so a new checkCard or
 * requestGetCardCode overwrites the amount, trade type, random value and mode flag that an
 * unfinished read still uses.
 */
public class IRequestPosImpl implements RequestXGDPosInterface {
    private Context context;
    private CardReader cardReader;
    private Communication communication;
    private Terminal terminal;
    private ICallBackPosListener mICallBackPosListener;
    private EmvHandler emvHandler;
    /**
     * Random hex from the last checkCard, returned with card info and with every MAC result;
     * requestGetCardCode leaves it unchanged.
     */
    private String randomNum = "";
    /**
     * True selects card-number-only mode: requestGetCardCode sets it and checkCard clears it. It
     * decides between onReceiveCardCode and the PIN or full EMV path, and whether errors carry
     * type 5 or 4.
     */
    private boolean isGetCardNum = false;
    private String psamId = "";
    /**
     * Static, so the PSAM ID cached by one instance is seen by every instance; requestPosSignUp
     * compares against this copy.
     */
    private static String mPSAMId = "";
    private PinPad pinPad;
    private Display display;
    /**
     * Raw workFlag from checkCard: 0 shows the amount before magnetic PIN entry, and 0x31 makes
     * EMV reads a balance check instead of a purchase.
     */
    private byte tradeType = 0;
    /**
     * Decimal amount string from checkCard; the EMV paths parse it, so it must stay numeric while
     * a chip read is under way.
     */
    private String amoutStr = "0";

    /**
     * Passes the device info fetched by getDeviceTwentyOneInfo straight to the callback; it is the
     * last step of every completed card read.
     */
    OnGetDeviceKSNListener mOnGetDeviceKSNListener = new OnGetDeviceKSNListener() {
        @Override
        public void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity) {
            if (mICallBackPosListener != null) {
                mICallBackPosListener.onReceiveTwentyOneInfo(deviceTwentyOneEntity);
            }
        }
    };

    @Override
    public void setCallBack(ICallBackPosListener callBack) {
        mICallBackPosListener = callBack;
    }

    @Override
    public void initSDK(Context mContext) {
        // The component getters run before open, so each handle exists even if opening fails. Only
        // NullPointerException is caught here, so any other exception from the SDK reaches the
        // caller.
        try {
            context = mContext;
            communication = SdkProxy.getCommunication();
            terminal = communication.getTerminal();
            cardReader = communication.getCardReader();
            pinPad = communication.getPinPad();
            emvHandler = communication.getEmvHandler();
            display = communication.getDisplay();
            communication.open(Event.ConnectType.SPP, mContext);
            LogUtils.debug("mContext:{}", context);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unInitSDK() {
        // After this every field handle is null, and the later request methods catch the resulting
        // exceptions and only print them until initSDK runs again.
        try {
            context = null;
            communication.close();
            communication = null;
            cardReader = null;
            terminal = null;
            emvHandler = null;
            pinPad = null;
            display = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScanner() {
        try {
            // Each device found goes to scannerListener and then to onScannerResult; scan failures
            // produce no callback.
            communication.startScanner(scannerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopScanner() {
        try {
            communication.stopScanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestOpenDevice(int devType, String addr, int mDevId) {
        try {
            LogUtils.debug("mac地址:{}", addr);
            // Only addr is used. Success or loss of the link arrives through connectListener, and
            // only an exception thrown here is reported at once as error type 1.
            communication.startConnect(addr, connectListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (mICallBackPosListener != null) {
                mICallBackPosListener.onReceiveError("0x00", 1, "参数不正确");
            }
        }
    }

    @Override
    public boolean getConnectionStatus() {
        // Starts at false, so a missing communication handle or any exception reads as
        // disconnected.
        boolean isConnected = false;
        try {
            isConnected = communication.getConnectionStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    @Override
    public void requestCloseDevice() {
        try {
            communication.disConnect(connectListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestDeviceInfo(int reserved) {
        try {
            // The reply goes to terminalInfoListener, which caches the PSAM ID that
            // requestPosSignUp checks, so this call must finish before sign-up.
            terminal.getTerminalInfo(terminalInfoListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestResetPos() {
        try {
            terminal.resetTerminal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestPosSignUp(final String inPsamId, final String workKey, int reserved) {
        try {
            // Needs the PSAM ID from requestDeviceInfo and at least 120 hex characters, read as
            // three 40-character blocks of a 32-character key and an 8-character check value. For
            // example, characters 0–31 are the PIN key and 32–39 its check value, 40–71 and 72–79
            // are the MAC key, and 80–111 and 112–119 the track data key. Characters past 120 are
            // ignored.
            if (mPSAMId.equals(inPsamId) && !TextUtils.isEmpty(workKey) && workKey.length() >= 120) {
                LogUtils.debug("call updateWorkingKey().");
                List<WorkingKeyEntity> mUIWorkingKeys = new ArrayList<>();

                String pinKey = workKey.substring(0, 32);
                byte[] bPinkey = ByteUtils.hexString2ByteArray(pinKey);
                String pinKeyCV = workKey.substring(32, 40);
                byte[] bPinKeyCV = ByteUtils.hexString2ByteArray(pinKeyCV);
                WorkingKeyEntity pinKeyEntity = new WorkingKeyEntity(WorkKeyTypeEnum.PINKEY, DesAlgorithmModeEnum.TDES,
                        bPinkey, bPinKeyCV);
                mUIWorkingKeys.add(pinKeyEntity);

                String macKey = workKey.substring(40, 72);
                byte[] bMacKey = ByteUtils.hexString2ByteArray(macKey);
                String macKeyCV = workKey.substring(72, 80);
                byte[] bMacKeyCV = ByteUtils.hexString2ByteArray(macKeyCV);
                WorkingKeyEntity macKeyEntity = new WorkingKeyEntity(WorkKeyTypeEnum.MACKEY, DesAlgorithmModeEnum.TDES,
                        bMacKey, bMacKeyCV);
                mUIWorkingKeys.add(macKeyEntity);

                String tdKey = workKey.substring(80, 112);
                byte[] bTDKey = ByteUtils.hexString2ByteArray(tdKey);
                String tdKeyCV = workKey.substring(112, 120);
                byte[] bTDKeyCV = ByteUtils.hexString2ByteArray(tdKeyCV);
                WorkingKeyEntity tdKeyEntity = new WorkingKeyEntity(WorkKeyTypeEnum.TDKEY, DesAlgorithmModeEnum.TDES, bTDKey,
                        bTDKeyCV);
                mUIWorkingKeys.add(tdKeyEntity);
                // Loads all three keys in one call at key index 0; pinPadListener.onLoadWorkingKey
                // turns the result into onReceiveSignUp.
                pinPad.loadWorkingKey(0, mUIWorkingKeys, pinPadListener);
            } else {
                if (mICallBackPosListener != null) {
                    // A PSAM mismatch, an empty key string or one shorter than 120 characters
                    // gives error 0x03 and sends nothing to the pin pad.
                    mICallBackPosListener.onReceiveError("0x03", 3, "参数不正确");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mICallBackPosListener != null) {
                // Any exception here, such as one from hex parsing, is reported as a sign-up
                // failure with code 0x04.
                mICallBackPosListener.onReceiveError("0x04", 3, "签到失败,其它错误");
            }
        }
    }

    @Override
    public void checkCard(int sType, String amount, String orderId, byte workFlag) {
        try {
            // These values are kept for the callbacks that follow: the amount and trade type steer
            // the PIN screen and EMV setup, and the random value is returned with the card data.
            amoutStr = amount;
            tradeType = workFlag;
            randomNum = RandomHexUtils.randomHex(16);
            LogUtils.error("strRandomNum:{}", randomNum);
            // Clearing the flag selects the full path, with PIN entry or a full EMV flow and error
            // type 4.
            isGetCardNum = false;
            String varString = "FFFFFFFFFFFFFFFF";
            String encVar = ByteUtils.byteArray2HexString(ByteUtils.xor8(ByteUtils.hexString2ByteArray(randomNum),
                    ByteUtils.hexString2ByteArray(varString)));
            // The random data sent to the reader is randomNum followed by its xor8 result with an
            // all-F string, both as hex.
            String randomData = randomNum + encVar;
            LogUtils.error("randomString:{}", randomData);

            List<DisplayContentEntity> list = new ArrayList<>();
            list.add(new DisplayContentEntity(2, DisplayModeEnum.POSITIVE_DISPLAY,
                    DisplayDirectEnum.ALIGN_CENTER_DISPLAY, "请刷卡/插卡/挥卡"));
            DisPlayContentList disPlayContentList = new DisPlayContentList(30, list);
            // The prompt goes to display row 2 before the search starts, so it shows while the
            // reader waits.
            display.displayOnMultiLine(disPlayContentList);
            // Gives a 50 ms pause after the display command before the card search command is
            // sent.
            SystemClock.sleep(50);
            // Waits for magnetic, contact or contactless cards with a fixed 30 here; the search
            // result or failure reaches cardReaderListener.
            CardReaderEntity cardReaderEntity = new CardReaderEntity(CardReaderTypeEnum.WAIT_MAG_IC_RF_CARD, 30,
                    TrackAlgorithmModeEnum.DISPERSED_BY_RANDOM);
            cardReaderEntity.setKeyIndex(0);
            cardReaderEntity.setOrderId(new byte[0]);
            cardReaderEntity.setRandomData(ByteUtils.hexString2ByteArray(randomData));
            cardReader.startSearch(cardReaderEntity, cardReaderListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (mICallBackPosListener != null) {
                mICallBackPosListener.onReceiveError("0x00", 4, "参数错误");
            }
        }
    }

    @Override
    public void requestGetCardCode(int sType, int sTime) {
        try {
            // Card-number-only mode: a magnetic card goes straight to onReceiveCardCode, chip
            // cards run the simple EMV flow without PIN, and failures carry type 5.
            isGetCardNum = true;
            List<DisplayContentEntity> list = new ArrayList<>();
            list.add(new DisplayContentEntity(2, DisplayModeEnum.POSITIVE_DISPLAY,
                    DisplayDirectEnum.ALIGN_CENTER_DISPLAY, "请刷卡/插卡/挥卡"));
            DisPlayContentList disPlayContentList = new DisPlayContentList(30, list);
            display.displayOnMultiLine(disPlayContentList);
            SystemClock.sleep(50);
            // Unlike checkCard, the wait value comes from the caller's sTime.
            CardReaderEntity cardReaderEntity = new CardReaderEntity(CardReaderTypeEnum.WAIT_MAG_IC_RF_CARD, sTime,
                    TrackAlgorithmModeEnum.DISPERSED_BY_RANDOM);
            cardReaderEntity.setKeyIndex(0);
            cardReaderEntity.setOrderId(new byte[0]);
            // No random data is sent in this mode, and randomNum keeps the value from the last
            // checkCard.
            cardReaderEntity.setRandomData(new byte[0]);
            cardReader.startSearch(cardReaderEntity, cardReaderListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestMacDataEnc(byte[] macData, int index) {
        try {
            if (macData != null) {
                // Always uses key index 0 in ECB mode; the result or failure arrives in
                // macListener. A null macData does nothing and gives no callback.
                pinPad.calculateMAC(0, MacTypeEnum.ECB, macData, macListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void emvUpdateParam(int transType, int contentType, byte[] data, int length) {
        try {
            if (data != null) {
                // Code 0 adds one AID and 1 adds one CA public key; any other code, like null
                // data, is ignored with no callback. Both results arrive through
                // emvAttributeListener.
                switch (contentType) {
                    case 0:
                        emvHandler.loadAID(OperateCodeEnum.ADD_ONE, data, emvAttributeListener);
                        break;
                    case 1:
                        emvHandler.loadPublicKey(OperateCodeEnum.ADD_ONE, data, emvAttributeListener);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDeviceTwentyOneInfo(String cardnumber) {
        try {
            // The card number given is forwarded unchanged; the reply comes back through
            // mOnGetDeviceKSNListener.
            pinPad.getDeviceTwentyOneInfo(cardnumber, mOnGetDeviceKSNListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns link events into onReceiveOpenDevice true or false. The same listener goes to
     * disConnect, so a requested close also ends in onReceiveOpenDevice(false) if the SDK reports
     * it.
     */
    OnDeviceConnectListener connectListener = new OnDeviceConnectListener() {

        @Override
        public void onDeviceConnected() {

            if (mICallBackPosListener != null) {
                mICallBackPosListener.onReceiveOpenDevice(true);
            }
        }

        @Override
        public void onDeviceDisConnected() {
            if (mICallBackPosListener != null) {
                mICallBackPosListener.onReceiveOpenDevice(false);
            }

        }
    };

    /**
     * Forwards each device found. Scan failures are dropped, so a caller sees a failed scan only
     * as no results.
     */
    OnDeviceScannerListener scannerListener = new OnDeviceScannerListener() {
        @Override
        public void onScannerResult(BluetoothDevice bluetoothDevice) {
            if (mICallBackPosListener != null) {
                mICallBackPosListener.onScannerResult(bluetoothDevice);
            }
        }

        @Override
        public void onScanFailed(ScanFailEnum scanFailEnum) {

        }
    };

    OnGetTerminalInfoListener terminalInfoListener = new OnGetTerminalInfoListener() {
        @Override
        public void onGetTerminalInfo(TerminalInfoEntity arg0) {
            // The ID is cached only when a callback is set, so setCallBack must come before
            // requestDeviceInfo or sign-up will fail the PSAM check.
            if (arg0 != null && mICallBackPosListener != null) {
                mPSAMId = arg0.getPsamId();
                psamId = arg0.getPsamId();
                // The same PSAM value is passed as both arguments, since the static and instance
                // copies are set from one getter.
                mICallBackPosListener.onReceiveDeviceInfo(mPSAMId, psamId);

            }
        }

        @Override
        public void onGetTerminalTime(DateTimeEntity arg0) {

        }

        @Override
        public void onReceiveBatteryState(boolean batteryStates) {
        }
    };

    OnPinPadListener pinPadListener = new OnPinPadListener() {
        @Override
        public void onLoadEncryptMKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {

        }

        @Override
        public void onLoadMasterKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {
            LogUtils.debug("onReceive onLoadMasterKey result:{}", onLoadKeyResultEnum);
        }

        @Override
        public void onLoadWorkingKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {
            LogUtils.debug("onReceive onLoadWorkingKey result:{}", onLoadKeyResultEnum);
            // Only SUCCESS counts as a good sign-up; every other result, whatever its cause, gives
            // onReceiveSignUp(false).
            switch (onLoadKeyResultEnum) {
                case SUCCESS:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveSignUp(true);
                    }
                    break;
                default:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveSignUp(false);
                    }
                    break;
            }
        }
    };

    OnLoadEmvAttributeListener emvAttributeListener = new OnLoadEmvAttributeListener() {
        @Override
        public void onSetTlv(LoadEmvAttributeEnum loadEmvAttributeEnum) {

        }

        @Override
        public void onGetTlv(LoadEmvAttributeEnum loadEmvAttributeEnum, byte[] bytes) {

        }

        @Override
        public void onUpdateAID(LoadEmvAttributeEnum loadEmvAttributeEnum, byte[] bytes) {
            LogUtils.debug("onReceive onLoadAID() result:{}", loadEmvAttributeEnum);

            // AID and public-key loads both end in onReceiveUpdateParam, so the caller cannot tell
            // from the callback which load finished.
            switch (loadEmvAttributeEnum) {
                case SUCCESS:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveUpdateParam(true);
                    }
                    break;
                default:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveUpdateParam(false);
                    }
                    break;
            }
        }

        @Override
        public void onUpdatePublicKey(LoadEmvAttributeEnum loadEmvAttributeEnum, byte[] bytes) {

            LogUtils.debug("onReceive onLoadPublicKey() result:{}", loadEmvAttributeEnum);
            switch (loadEmvAttributeEnum) {
                case SUCCESS:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveUpdateParam(true);
                    }
                    break;
                default:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveUpdateParam(false);
                    }
                    break;
            }
        }
    };

    OnCalculatMACListener macListener = new OnCalculatMACListener() {

        @Override
        public void onCalculatMACSuccess(CalculationMacEntity result) {
            // The MAC comes back as hex together with randomNum from the last checkCard; a null
            // result sends nothing.
            if (result != null && mICallBackPosListener != null) {
                mICallBackPosListener.onReceiveMacDataEnc(ByteUtils.byteArray2HexString(result.getMacData()),
                        randomNum);
            }
        }

        @Override
        public void onCalculationMacFail(CaclMacFailEnum caclMacFailEnum) {

            LogUtils.debug("onReceive onCalculationMacFail().");
            String strErrorCode = "";
            String strErrorMsg = "";
            // Maps each MAC failure to a code with error type 6. Any failure not listed here is
            // sent with an empty code and message.
            switch (caclMacFailEnum) {

                case ALGORITHM_NOTSUPPORT:
                    strErrorCode = "0x01";
                    strErrorMsg = "mac算法不支持";
                    break;
                case KEY_NOT_EXIST:
                    strErrorCode = "0x02";
                    strErrorMsg = "mac密钥不存在";
                    break;
                case OTHER_ERROR:
                    strErrorCode = "0x04";
                    strErrorMsg = "其它错误";
                    break;

                default:
                    break;
            }

            if (mICallBackPosListener != null) {
                mICallBackPosListener.onReceiveError(strErrorCode, 6, strErrorMsg);
            }

        }
    };

    /**
     * Card-read state shared by the card reader, PIN and EMV callbacks. Each card found clears
     * track1, track3, icData and serials; other fields are overwritten only by the path that sets
     * them, so unset ones keep their previous values.
     */
    private EmvAttributeEntity emvAttributeEntity = null;
    /**
     * Set to 1 for magnetic, 2 for contact and 3 for contactless; callbacks send it with a leading
     * "0", so 2 becomes "02".
     */
    private int cardType = 1;
    private String cardNumber = "";
    private String track1 = "";
    private String track2 = "";
    private String track3 = "";
    private String expiryDate = "";
    private String pinData = "";
    private String icData = "";
    private String serials = "";

    OnCardReaderListener cardReaderListener = new OnCardReaderListener() {
        @Override
        public void onSearchFail(CardReaderFailEnum cardReaderFailEnum) {
            LogUtils.debug("onReceive onSearchFail()");
            String strErrorMsg = "";
            String strErrorCode = "";
            switch (cardReaderFailEnum) {
                case CANCEL_READ_CARD:
                    strErrorCode = "0x00";
                    strErrorMsg = "取消读卡";
                    break;
                case READ_CARD_TIMEOUT:
                    strErrorCode = "0x10";
                    strErrorMsg = "读卡超时";
                    break;
                case READ_CARD_ERROR:
                    strErrorCode = "0x11";
                    strErrorMsg = "读卡错误";
                    break;
                default:
                    strErrorCode = "0x31";
                    strErrorMsg = "其它错误";
                    break;
            }
            if (mICallBackPosListener != null) {
                // The same failure is tagged type 5 in card-number-only mode and type 4 in
                // checkCard mode.
                mICallBackPosListener.onReceiveError(strErrorCode, isGetCardNum ? 5 : 4, strErrorMsg);
            }
        }

        @Override
        public void onSearchResult(CardInfoEntity cardInfoEntity) {
            LogUtils.debug("onReceive onSearchResult()");
            // Waits 50 ms before acting on the result and sending new commands to the device.
            SystemClock.sleep(50);
            if (cardInfoEntity != null) {
                // These four are cleared for each card found, so magnetic data never leaks into a
                // chip result or the reverse. track2, cardNumber, expiryDate and pinData are
                // always overwritten by the path that runs.
                track1 = "";
                track3 = "";
                icData = "";
                serials = "";
                switch (cardInfoEntity.getCardType()) {
                    // Magnetic card
                    case 0x01:
                    // Reader types 0x01 and 0x21 are both handled as magnetic swipes.
                    case 0x21:
                        cardType = 1;
                        cardNumber = cardInfoEntity.getCardNumber();
                        track1 = cardInfoEntity.getTrack1();
                        track2 = cardInfoEntity.getTrack2();
                        track3 = cardInfoEntity.getTrack3();
                        expiryDate = cardInfoEntity.getExpiryDate();
                        LogUtils.debug("isGetCardNum:{},mICallBackPosListener:{}", isGetCardNum,
                                mICallBackPosListener);
                        if (isGetCardNum) {
                            if (mICallBackPosListener != null) {
                                // The number is trimmed only on this magnetic path; the EMV path
                                // returns it as read.
                                mICallBackPosListener.onReceiveCardCode(cardNumber.trim());
                            }
                        } else {
                            List<DisplayContentEntity> mUiContents0;
                            int index = 2;
                            // With trade type 0 the amount fills rows 1 and 2 and the PIN prompt
                            // moves to row 3. Any other type resets the terminal and keeps the
                            // prompt on row 2.
                            if (tradeType == 0) {
                                mUiContents0 = new ArrayList<>();
                                mUiContents0.add(new DisplayContentEntity(
                                        1, DisplayModeEnum.POSITIVE_DISPLAY,
                                        DisplayDirectEnum.ALIGN_LEFT_DISPLAY, "金额:"));
                                mUiContents0.add(new DisplayContentEntity(
                                        2, DisplayModeEnum.POSITIVE_DISPLAY,
                                        DisplayDirectEnum.ALIGN_RIGHT_DISPLAY, "" + amoutStr));
                                DisPlayContentList disPlayContentList = new DisPlayContentList(30, mUiContents0);
                                display.displayOnMultiLine(disPlayContentList);
                                index = 3;
                            } else {
                                terminal.resetTerminal();
                                SystemClock.sleep(50);
                            }
                            PinPadEntity pinPadEntity = new PinPadEntity(
                                    30, index, DisplayModeEnum.POSITIVE_DISPLAY);
                            pinPadEntity.setTpkType(0);
                            // Uses PIN key type 0 with the card number; the PIN or failure goes to
                            // inputPinListener, which sends the card data.
                            pinPad.inputPin(pinPadEntity, 0, cardNumber, inputPinListener);
                        }
                        break;
                    case 0x02:
                        cardType = 2;
                        LogUtils.debug("Card typ：IC card");
                        emvAttributeEntity = new EmvAttributeEntity();
                        // The amount is converted to minor units and zero-padded to 12 digits, so
                        // "12.34" gives 1234, sent as "000000001234". The conversion truncates toward
                        // zero, and a non-numeric amount throws inside this callback.
                        emvAttributeEntity.setAuthAccount(String.format("%012d", BigDecimal.valueOf(Double.valueOf(amoutStr)).movePointRight(2).longValue()));
                        // Card-number-only mode runs the simple flow without PIN, and checkCard
                        // mode runs the full flow with PIN; both force online.
                        emvAttributeEntity.setEmvProcess(isGetCardNum ? EmvTransFlowEnum.SIMPLE : EmvTransFlowEnum.FULL);
                        // Only workFlag 0x31 gives a balance check; any other value, 0 included,
                        // gives a purchase.
                        emvAttributeEntity.setTradeType(tradeType == 0x31 ? TradeTypeEnum.CHECK_BALANCE : TradeTypeEnum.CONSUME);
                        emvAttributeEntity.setForceOnLine(true);
                        emvAttributeEntity.setNeedInputPin(isGetCardNum ? false : true);
                        emvAttributeEntity.setIsRf(false);
                        byte[] tek2 = new byte[16];
                        Arrays.fill(tek2, (byte) 0x31);
                        // Only the contact path sets this TEK2 text; the contactless branch below
                        // leaves it unset.
                        emvAttributeEntity.setTEK2_TEXT(tek2);
                        emvHandler.startEmvProcess(emvAttributeEntity, emvProcessListener);
                        break;
                    case 0x04:
                        cardType = 3;
                        LogUtils.debug("Card typ：Contactless card");
                        emvAttributeEntity = new EmvAttributeEntity();
                        // Same setup as the contact branch apart from the RF flag and the missing
                        // TEK2 text. Its result also ends in
                        // emvProcessListener.onEmvProcessResult.
                        emvAttributeEntity.setAuthAccount(String.format("%012d", BigDecimal.valueOf(Double.valueOf(amoutStr)).movePointRight(2).longValue()));
                        emvAttributeEntity.setEmvProcess(isGetCardNum ? EmvTransFlowEnum.SIMPLE : EmvTransFlowEnum.FULL);
                        emvAttributeEntity.setTradeType(tradeType == 0x31 ? TradeTypeEnum.CHECK_BALANCE : TradeTypeEnum.CONSUME);
                        emvAttributeEntity.setForceOnLine(true);
                        emvAttributeEntity.setNeedInputPin(isGetCardNum ? false : true);
                        emvAttributeEntity.setIsRf(true);
                        emvHandler.startEmvProcess(emvAttributeEntity, emvProcessListener);
                        break;
                    case 0x41:
                        // Reader type 0x41 ends the read with error "0x41", and no PIN or EMV step
                        // starts. Unknown card types end with no callback at all.
                        if (mICallBackPosListener != null) {
                            mICallBackPosListener.onReceiveError("0x41", isGetCardNum ? 5 : 4, "IC不能降级使用");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    OnInputPinListener inputPinListener = new OnInputPinListener() {
        @Override
        public void onInputPinFail(InputPinFailEnum inputPinFailEnum) {
            LogUtils.debug("onReceive onInputPinFail() :{}", inputPinFailEnum);
            // The terminal is reset before the failure is reported, so the PIN screen is cleared
            // however entry ended.
            terminal.resetTerminal();
            switch (inputPinFailEnum) {
                case CANCEL_INPUT:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveError("0x01", 4, "取消输入密码");
                    }
                    break;
                case OTHER_ERROR:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveError("0x03", 4, "其它错误");
                    }
                    break;
                case PINKEY_NOT_EXIST:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveError("0x04", 4, "密钥不存在");
                    }
                    break;
                case INPUT_TIMEOUT:
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveError("0x10", 4, "输入超时");
                    }
                    break;
                case ENTER_BYPASS:
                    // A bypassed PIN is sent as sixteen F characters, the same value the EMV path
                    // uses when the card gives no PIN string.
                    pinData = "FFFFFFFFFFFFFFFF".toUpperCase();
                    if (mICallBackPosListener != null) {
                        // Sends the magnetic card data with empty serials and icData, which were
                        // cleared when the card was found.
                        mICallBackPosListener.onReceiveCardInfo("0" + cardType, mPSAMId, psamId, track1, track2, track3,
                                pinData.toUpperCase(), randomNum, cardNumber, expiryDate, "", serials, icData);
                        SystemClock.sleep(50);
                        // Asks for device info keyed by the last six characters of the card
                        // number, so "6222001234567890" sends "567890". The card number must have
                        // at least six characters.
                        getDeviceTwentyOneInfo(cardNumber.substring(cardNumber.length() - 6, cardNumber.length()));
                    }
                default:
                    break;
            }
        }

        @Override
        public void onInputPinSuccess(InputPinEntity inputPinEntity) {
            LogUtils.debug("onReceive onInputPinSuccess()");
            terminal.resetTerminal();
            // The encrypted PIN block from the pin pad is stored as hex and upper-cased when sent.
            pinData = "" + ByteUtils.byteArray2HexString(inputPinEntity.getData());
            if (mICallBackPosListener != null) {
                // Follows the same path as the bypass case: card info first, then the device-info
                // request 50 ms later.
                mICallBackPosListener.onReceiveCardInfo("0" + cardType, mPSAMId, psamId, track1, track2, track3,
                        pinData.toUpperCase(), randomNum, cardNumber, expiryDate, "", serials, icData);
                SystemClock.sleep(50);
                getDeviceTwentyOneInfo(cardNumber.substring(cardNumber.length() - 6, cardNumber.length()));
            }
        }
    };
    OnEmvProcessListener emvProcessListener = new OnEmvProcessListener() {
        @Override
        public void onSelApp(List<String> list, boolean b) {

        }

        @Override
        public void onConfirmCardNo(String cardNo) {

        }

        @Override
        public void onCardHolderInputPin(boolean isOnlinePin, int leftTime) {

        }

        @Override
        public void onCertVerify(String certType, String certInfo) {

        }

        @Override
        public void onEmvProcessResult(ICCardEntity iccEntity) {
            LogUtils.debug("onReceive onEmvProcessResult().");
            // Resets the terminal before the result is checked, so the device screen is cleared on
            // success and on failure.
            terminal.resetTerminal();
            if (null != iccEntity) {
                // A terminal result of 1 is a failed read; the card fields are left untouched and
                // only an error is sent.
                if (iccEntity.getTerminalDealResult() == 1) {
                    if (mICallBackPosListener != null) {
                        mICallBackPosListener.onReceiveError("0x05", isGetCardNum ? 5 : 4, "读卡失败");
                    }
                } else {
                    icData = iccEntity.getIcData();
                    cardNumber = iccEntity.getCardNumber();
                    track2 = iccEntity.getTrack2();
                    // The PIN string from the EMV result replaces any earlier value, and an empty
                    // one is replaced with sixteen F characters.
                    pinData = iccEntity.getPinString();
                    if (TextUtils.isEmpty(pinData)) {
                        pinData = "FFFFFFFFFFFFFFFF".toUpperCase();
                    }
                    expiryDate = iccEntity.getExpiryDate();
                    serials = iccEntity.getSerials();
                    // A completed flow with no card number is still reported as read failure 0x05.
                    if (TextUtils.isEmpty(cardNumber)) {
                        if (mICallBackPosListener != null) {
                            mICallBackPosListener.onReceiveError("0x05", isGetCardNum ? 5 : 4, "读卡失败");
                        }
                    } else {
                        if (isGetCardNum) {
                            if (mICallBackPosListener != null) {
                                mICallBackPosListener.onReceiveCardCode(cardNumber);
                            }
                        } else {
                            if (mICallBackPosListener != null) {
                                // track1 and track3 are empty here because onSearchResult cleared
                                // them and the EMV result does not set them.
                                mICallBackPosListener.onReceiveCardInfo("0" + cardType, mPSAMId, psamId, track1,
                                        track2, track3, pinData.toUpperCase(), randomNum, cardNumber,
                                        expiryDate, "", serials, icData);
                                SystemClock.sleep(50);
                                // Ends the chip read like the magnetic one, with a device-info
                                // request keyed by the last six characters of the card number.
                                getDeviceTwentyOneInfo(cardNumber.substring(cardNumber.length() - 6, cardNumber.length()));
                            }
                        }
                    }
                }
            }
        }
    };
}
