/*
 * Adapts an asynchronous card-reader driver to a request-and-callback interface. Each request
 * builds parameters and calls one BasicReader operation. That operation's listener then either
 * starts the next operation or reports to the single ICallBackPosInteface. Multi-step flows, such
 * as key loading and card reading, chain nested listeners, so each step starts only after the
 * previous one succeeds and the first failure ends the chain through onReceiveError. One shared
 * instance from getInstance holds the reader and the callback, and setCallBack must run before any
 * request whose listeners report through that callback. Each error carries a code string, a small
 * integer that every failure of the same request shares, and a message.
 */
package com.landicorp.android.mpos.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.mpos.newReader.MposCardInfo;
import com.landicorp.android.mpos.newReader.MposLibUtils;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.commonClass.LoadKeyParameter;
import com.landicorp.mpos.commonClass.MPosDeviceInfo;
import com.landicorp.mpos.commonClass.MPosEMVCompleteResult;
import com.landicorp.mpos.commonClass.MPosEMVContinueTradeResult;
import com.landicorp.mpos.commonClass.MPosEMVProcessResult;
import com.landicorp.mpos.commonClass.MPosEMVStartParameter;
import com.landicorp.mpos.commonClass.MPosInputPinDataIn;
import com.landicorp.mpos.commonClass.MPosSelectApplicationResult;
import com.landicorp.mpos.commonClass.MPosTrackParameter;
import com.landicorp.mpos.readerBase.BasicReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.mpos.readerBase.BasicReaderListeners.CardType;
import com.landicorp.mpos.readerBase.BasicReaderListeners.QpbocStartTrade;
import com.landicorp.mpos.readerBase.BasicReaderListeners.WaitCardType;
import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.CardHolderValidationStep;
import com.landicorp.mpos.readerBase.basicCommand.MPocCalculateMacDataIn;
import com.landicorp.mpos.readerBase.basicCommand.MPosCardHolderValidResult;
import com.landicorp.mpos.readerBase.basicCommand.MPosPBOCOnlineData;
import com.landicorp.mpos.readerBase.basicCommand.MPosPrintLine;
import com.landicorp.mpos.readerBase.basicCommand.MPosPrintLine.AlignPosition;
import com.landicorp.mpos.readerBase.basicCommand.MPosPrintLine.Font;
import com.landicorp.mpos.readerBase.basicCommand.MPosPrintTextLine;
import com.landicorp.mpos.readerBase.basicCommand.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.readerBase.basicCommand.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.utils.ByteUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Results never come back as return values, except from isConnected; they arrive later through
 * iPosCallBack. The constructor is private, so all use goes through getInstance.
 */
public class RequestPos implements IRequestPosInteface {

    /**
     * Index 0, used as both the master key index and the key ID when requestPosSignUp loads its
     * three working keys.
     */
    private static final byte LOAD_KEY_INDEX = 0x00;
    /**
     * Driver for the connected device, created once in the constructor with the Context first
     * passed to getInstance. Every device operation in this class goes through this one object.
     */
    protected BasicReader basicReader;
    /**
     * The only receiver of results. The listeners read this field when they fire rather than
     * capturing it, so a later setCallBack also redirects results of requests still in progress.
     */
    protected ICallBackPosInteface iPosCallBack;
    /**
     * Timeout value 0x3C (60), passed to the reader for card waiting and for PIN entry on every
     * checkCard path.
     */
    private static final byte DEFAULT_TIMEOUT = 0x3C;
    /**
     * Shared instance; it stays null until a constructor call succeeds.
     */
    private static RequestPos mBasicSimpleReader = null;

    /**
     * The Context is used only to build the BasicReader; this class keeps no other reference to
     * it.
     */
    private RequestPos(Context context) {
        this.basicReader = new BasicReader(context);
    }

    /**
     * Synchronized lazy singleton. The first successful call fixes the Context, and later calls
     * return the cached instance and ignore their argument. If construction throws, the exception
     * is swallowed and null is returned, so callers must handle null. The next call then tries to
     * construct again.
     */
    public static synchronized RequestPos getInstance(Context context) {
        if (mBasicSimpleReader != null) return mBasicSimpleReader;
        try {
            mBasicSimpleReader = new RequestPos(
                    context);
        } catch (Exception ex) {
            mBasicSimpleReader = null;
        }
        return mBasicSimpleReader;
    }

    /**
     * Turns the reader's logging on or off by passing the flag through unchanged.
     */
    public void setLogCtrl(boolean isOpen) {
        this.basicReader.setLogCtrl(isOpen);
    }

    /**
     * Opens the link asynchronously. The outcome arrives as onReceiveOpenDevice, and a failure
     * also raises onReceiveError with group 1.
     */
    @Override
    public void requestOpenDevice(int intCommunicationMode, String strParamValue, int intTimeOut) {
        DeviceInfo info = new DeviceInfo();
        info.setIdentifier(strParamValue);
        info.setName("");
        // Mode 0 selects the audio jack channel. Any other value selects Bluetooth, not only 1;
        // for example, 2 or -1 both mean Bluetooth.
        info.setDevChannel(intCommunicationMode == 0 ?
                CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK :
                CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);

        this.basicReader.openDevice(info, new BasicReaderListeners.OpenDeviceListener() {
            @Override
            public void openSucc() {
                iPosCallBack.onReceiveOpenDevice(true);
            }

            @Override
            public void openFail() {
                // A failure is reported twice: first as a false open result, then as error 99 with
                // group 1. Code that listens to either callback therefore sees it.
                iPosCallBack.onReceiveOpenDevice(false);
                iPosCallBack.onReceiveError("99", 1, "打开设备失败!");
            }
        });
    }

    /**
     * Reports a true close result as soon as disconnectLink returns, without waiting for any
     * confirmation from the device.
     */
    @Override
    public void requestCloseDevice() {
        this.basicReader.disconnectLink();
        this.iPosCallBack.onReceiveCloseDevice(true);
    }

    /**
     * Must run before the other requests, because their listeners call iPosCallBack without
     * checking it for null.
     */
    @Override
    public void setCallBack(ICallBackPosInteface callBack) {
        this.iPosCallBack = callBack;
    }

    /**
     * Queries the device and forwards only clientSN and userSoftVer. Failures use group 2, the
     * same group checkCard uses when its own device query fails.
     */
    @Override
    public void requestDeviceInfo(int intTimeOut) {
        this.basicReader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                iPosCallBack.onReceiveError(String.valueOf(errCode), 2, errDesc);
            }

            @Override
            public void onGetDeviceInfoSucc(MPosDeviceInfo mPosDeviceInfo) {
                // checkCard reads further fields of this same structure, namely deviceSN and
                // productModel.
                iPosCallBack.onReceiveDeviceInfo(mPosDeviceInfo.clientSN, mPosDeviceInfo.userSoftVer);
            }
        });
    }

    /**
     * Loads three working keys strictly in order: PIN, then MAC, then track. Each load starts from
     * the previous load's success listener. The first failure reports a false sign-up plus error
     * group 3, and no later key is loaded.
     */
    @Override
    public void requestPosSignUp(String strChipCode, String strEncData, int intTimeOut) {
        // PIN, MAC and track keys, 40 hex characters each
        if (TextUtils.isEmpty(strEncData) || strEncData.length() < 120) {
            // Input that is null, empty or shorter than 120 characters fails at once, before the
            // reader is touched. Anything after character 120 is ignored.
            iPosCallBack.onReceiveSignUp(false);
            iPosCallBack.onReceiveError("99", 3, "传入的工作密钥长度错误");
            return;
        }
        // Example: a 120-character string splits into characters 0-39, 40-79 and 80-119. Each
        // block is converted from hex text to bytes only when its own load step runs.
        String strPinKey = strEncData.substring(0, 40);
        // Declared final so the nested listeners can still read the later keys after this method
        // has returned.
        final String strMacKey = strEncData.substring(40, 80);
        final String strTrackKey = strEncData.substring(80, 120);
        // One parameter object is reused for all three loads. Only its key bytes change between
        // steps, so the master key index and key ID stay LOAD_KEY_INDEX throughout.
        final LoadKeyParameter loadKeyParameter = new LoadKeyParameter();
        loadKeyParameter.setKey(ByteUtils.hexString2ByteArray(strPinKey));
        loadKeyParameter.setMasterKeyIndex(LOAD_KEY_INDEX);
        loadKeyParameter.setKeyID(LOAD_KEY_INDEX);
        this.basicReader.loadPinKey(loadKeyParameter, new BasicReaderListeners.LoadPinKeyListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                iPosCallBack.onReceiveSignUp(false);
                iPosCallBack.onReceiveError(String.valueOf(errCode), 3, errDesc);
            }

            @Override
            public void onLoadPinKeySucc() {
                // Overwriting the shared object's key here relies on the PIN load having finished,
                // which holds because this listener runs only after that load reported success.
                loadKeyParameter.setKey(ByteUtils.hexString2ByteArray(strMacKey));
                basicReader.loadMacKey(loadKeyParameter, new BasicReaderListeners.LoadMacKeyListener() {
                    @Override
                    public void onError(final int errCode, final String errDesc) {
                        iPosCallBack.onReceiveSignUp(false);
                        iPosCallBack.onReceiveError(String.valueOf(errCode), 3, errDesc);
                    }

                    @Override
                    public void onLoadMacKeySucc() {
                        // The same reuse for the third key; this runs only after the MAC load
                        // reported success.
                        loadKeyParameter.setKey(ByteUtils.hexString2ByteArray(strTrackKey));
                        basicReader.loadTrackKey(loadKeyParameter,
                                new BasicReaderListeners.LoadTrackKeyListener() {
                                    @Override
                                    public void onError(int errCode, String errDesc) {
                                        iPosCallBack.onReceiveSignUp(false);
                                        iPosCallBack.onReceiveError(String.valueOf(errCode), 3, errDesc);
                                    }

                                    @Override
                                    public void onLoadTrackKeySucc() {
                                        // The only place sign-up reports success, after all three
                                        // loads have succeeded.
                                        iPosCallBack.onReceiveSignUp(true);
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Reads one card of any kind and reports its data through onReceiveCardInfo. The type code is
     * 01 for magnetic stripe, 02 for contact chip and 03 for contactless. The device info is
     * fetched first so that clientSN, deviceSN and productModel are available inside the nested
     * listeners. Every failure after that query reports error group 4.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void checkCard(int intPosType, final byte[] bytArrRandom, String strTradeCash, final String terminalTime, final byte transactionType) {
        //  M3 不用 intPosType

        //  strTradeCash 不足12位，前面补零
        final BigDecimal bd = new BigDecimal(strTradeCash);
        // The amount becomes twelve zero-padded digits, and longValue drops any fraction. For
        // example, "123" gives "000000000123" and "12.50" gives "000000000012". A null or
        // non-numeric string throws before any device call is made.
        final String amount = String.format("%012d", bd.longValue());
        // The device query comes first. Its result is captured as the final info parameter and
        // read by each branch's final callback.
        this.basicReader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {

            @Override
            public void onError(int errCode, String errDesc) {
                iPosCallBack.onReceiveError(String.valueOf(errCode), 2, errDesc);
            }

            @Override
            public void onGetDeviceInfoSucc(final MPosDeviceInfo info) {
                // Waits for a magnetic, contact or contactless card, passing the padded amount, a
                // prompt text and DEFAULT_TIMEOUT.
                basicReader.waitingCard(WaitCardType.MAGNETIC_IC_CARD_RFCARD,
                        amount, "交易", DEFAULT_TIMEOUT,
                        new BasicReaderListeners.WaitingCardListener() {

                            @Override
                            public void onProgressMsg(String s) {

                            }

                            @Override
                            public void onError(int errCode, String errDesc) {
                                iPosCallBack.onReceiveError(String.valueOf(errCode), 4, errDesc);
                            }

                            @Override
                            public void onWaitingCardSucc(CardType cardType) {
                                // compareTo(...) == 0 works here as an equality test on the enum.
                                // Each of the three branches runs its own chain of reader calls.
                                if (cardType.compareTo(CardType.MAGNETIC_CARD) == 0) { //  磁条卡
                                    // Magnetic path: plain PAN first, then encrypted tracks, then
                                    // PIN entry, each started from the previous step's success
                                    // listener.
                                    basicReader.getPANPlain(
                                            new BasicReaderListeners.GetPANListener() {
                                                @Override
                                                public void onError(
                                                        int errCode,
                                                        String errDesc) {
                                                    iPosCallBack.onReceiveError(
                                                            String.valueOf(errCode),
                                                            4,
                                                            errDesc);
                                                }

                                                @Override
                                                public void onGetPANSucc(final String PAN) {
                                                    // The caller's random bytes go into the track
                                                    // encryption request with manufacturer code 1. The
                                                    // reader returns a randomCode, which is passed on
                                                    // together with the tracks.
                                                    final MPosTrackParameter mposParameter = new MPosTrackParameter();
                                                    mposParameter.setManufacturerCode((byte) 1);
                                                    mposParameter.setRandom(bytArrRandom);
                                                    mposParameter.setTrackKeyIndex((byte) 0);
                                                    // Tracks are requested under track key index 0, the
                                                    // same value that sign-up uses as its key ID.
                                                    basicReader.getTrackDataCipherRandom(
                                                            mposParameter,
                                                            new BasicReaderListeners.GetTrackDataCipherRandomCodeListener() {
                                                                @Override
                                                                public void onError(
                                                                        int errCode,
                                                                        String errDesc) {
                                                                    iPosCallBack.onReceiveError(
                                                                            String.valueOf(errCode),
                                                                            4,
                                                                            errDesc);
                                                                }

                                                                @Override
                                                                public void onGetTrackDataCipherSucc(
                                                                        final String track1,
                                                                        final String track2,
                                                                        final String track3,
                                                                        final String cardExpireData,
                                                                        final String randomCode) {
                                                                    // PIN entry is bound to the PAN and to the amount
                                                                    // digits converted from hex text. For example,
                                                                    // "000000000123" becomes the six bytes 00 00 00 00
                                                                    // 01 23.
                                                                    MPosInputPinDataIn
                                                                            inputPinParameter
                                                                            = MposLibUtils.createMPosInputPinDataIn(
                                                                            (byte) 1,
                                                                            (byte) 0,
                                                                            DEFAULT_TIMEOUT,
                                                                            ByteUtils.hexString2ByteArray(
                                                                                    amount),
                                                                            PAN);
                                                                    // Only the PIN block is new at this step; every
                                                                    // other value in the result was captured by the
                                                                    // enclosing listeners.
                                                                    basicReader.inputPin(
                                                                            inputPinParameter,
                                                                            new BasicReaderListeners.InputPinListener() {

                                                                                @Override
                                                                                public void
                                                                                onError(
                                                                                        int errCode,
                                                                                        String
                                                                                                errDesc) {
                                                                                    iPosCallBack
                                                                                            .onReceiveError(
                                                                                                    String
                                                                                                            .valueOf(
                                                                                                                    errCode),
                                                                                                    4,
                                                                                                    errDesc);
                                                                                }

                                                                                @Override
                                                                                public void
                                                                                onInputPinSucc(
                                                                                        byte[]
                                                                                                pinblock) {
                                                                                    // Magnetic result: type 01, all three tracks, and
                                                                                    // the PIN block as hex. The last three fields are
                                                                                    // empty here; the chip paths use them for holder
                                                                                    // name, sequence number and field 55 data.
                                                                                    iPosCallBack
                                                                                            .onReceiveCardInfo(
                                                                                                    "01",
                                                                                                    info.clientSN,
                                                                                                    info.deviceSN,
                                                                                                    track1,
                                                                                                    track2,
                                                                                                    track3,
                                                                                                    ByteUtils
                                                                                                            .byteArray2HexString(
                                                                                                                    pinblock),
                                                                                                    randomCode,
                                                                                                    PAN,
                                                                                                    cardExpireData,
                                                                                                    "","","");
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                }
                                            });


                                } else if (cardType.compareTo(CardType.IC_CARD) == 0) {
                                    // Contact chip path: start the EMV transaction, run
                                    // processing, and continue with cardholder validation. Only
                                    // when the continue result asks to go online is the PIN
                                    // collected.
                                    final MPosEMVStartParameter
                                            startEMVParameter
                                            = new MPosEMVStartParameter();
                                    startEMVParameter.setAuthorizedAmount(amount);
                                    // terminalTime must hold at least twelve characters: the first
                                    // six are the date and the next six the time. A shorter string
                                    // throws StringIndexOutOfBoundsException inside the listener,
                                    // and no callback reports it.
                                    startEMVParameter.setDate(terminalTime.substring(0,6));
                                    startEMVParameter.setTime(terminalTime.substring(6,12));
                                    // The transaction is forced online, with a zero other amount
                                    // and PIN key index 0.
                                    startEMVParameter.setForceOnline(true);
                                    startEMVParameter.setOtherAmount("000000000000");
                                    startEMVParameter.setPinkeyIndex((byte) 0x00);
                                    startEMVParameter.setTransactionType(transactionType);
                                    // The transaction type comes straight from the caller and is
                                    // used unchanged by both chip paths.
                                    basicReader.startEMVTrade(startEMVParameter,
                                            new BasicReaderListeners.StartEmvTradeListener() {
                                                @Override
                                                public void onError(int errCode, String errDesc) {
                                                    iPosCallBack.onReceiveError(String.valueOf(errCode),
                                                            4, errDesc);
                                                }

                                                @Override
                                                public void onStartEmvTradeSucc(
                                                        final MPosSelectApplicationResult
                                                                startResult) {
                                                    // No parameter is passed to EMV processing. Its
                                                    // result supplies the PAN, holder name, sequence
                                                    // number and expiry used in the later steps.
                                                    basicReader.EMVProcess(
                                                            null,
                                                            new BasicReaderListeners.EMVProcessListener() {
                                                                @Override
                                                                public void onError(
                                                                        int errCode, String errDesc) {
                                                                    iPosCallBack.onReceiveError(
                                                                            String.valueOf(
                                                                                    errCode), 4,
                                                                            errDesc);
                                                                }

                                                                @Override
                                                                public void onEMVProcessSucc(
                                                                        final MPosEMVProcessResult
                                                                                emvProcessResult) {
                                                                    MPosCardHolderValidResult
                                                                            cardHolderRlt
                                                                            = new MPosCardHolderValidResult();
                                                                    // The validation step is marked COMPLETE before
                                                                    // continuing. The PIN is entered only after the
                                                                    // continue result arrives.
                                                                    cardHolderRlt.setStep(
                                                                            CardHolderValidationStep.COMPLETE);
                                                                    basicReader.EMVContinueTrade(
                                                                            cardHolderRlt,
                                                                            new BasicReaderListeners.EMVContinueTradeListener() {
                                                                                @Override
                                                                                public void onError(
                                                                                        int errCode,
                                                                                        String
                                                                                                errDesc) {
                                                                                    iPosCallBack
                                                                                            .onReceiveError(
                                                                                                    String
                                                                                                            .valueOf(
                                                                                                                    errCode),
                                                                                                    4,
                                                                                                    errDesc);
                                                                                }

                                                                                @Override
                                                                                public void
                                                                                onEMVContinueTradeSucc(
                                                                                        final MPosEMVContinueTradeResult
                                                                                                result) {
                                                                                    // Only ONLINE_REQUEST goes on to PIN entry. Any
                                                                                    // other option ends with error 99 and group 4.
                                                                                    if (result.getOption() == MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST) {
                                                                                        // Declared final so the PIN listener can add the
                                                                                        // encrypted PIN block to it once entry succeeds.
                                                                                        final MposCardInfo mposCardInfo = new MposCardInfo();
                                                                                        mposCardInfo.setAccount(
                                                                                                emvProcessResult.getPan());

                                                                                        mposCardInfo
                                                                                                .setCardHolderName(
                                                                                                        emvProcessResult
                                                                                                                .getCardHolderName());

                                                                                        mposCardInfo
                                                                                                .setTrack2Data(
                                                                                                        startResult
                                                                                                                .getTracke2Cipher());

                                                                                        mposCardInfo
                                                                                                .setIcCardSeqNumber(
                                                                                                        emvProcessResult
                                                                                                                .getPanSerial());

                                                                                        mposCardInfo
                                                                                                .setIcTag55Data(
                                                                                                        result.getDol());

                                                                                        mposCardInfo
                                                                                                .setCardType(
                                                                                                        CardType.IC_CARD);
                                                                                        mposCardInfo
                                                                                                .setCardExpDate(
                                                                                                        emvProcessResult
                                                                                                                .getExpireData());
                                                                                        // The chip PIN is bound to the PAN from EMV
                                                                                        // processing and to the same amount bytes the
                                                                                        // magnetic path uses.
                                                                                        MPosInputPinDataIn inputPinParameter = MposLibUtils.createMPosInputPinDataIn((byte)1,(byte)0,DEFAULT_TIMEOUT,ByteUtils.hexString2ByteArray(amount),emvProcessResult
                                                                                                .getPan());
                                                                                        basicReader.inputPin(inputPinParameter, new BasicReaderListeners.InputPinListener() {
                                                                                            @Override
                                                                                            public void onError(int i, String s) {
                                                                                                iPosCallBack.onReceiveError(String.valueOf(i), 4, s);
                                                                                            }

                                                                                            @Override
                                                                                            public void onInputPinSucc(byte[] pinblock) {
                                                                                                mposCardInfo.setEncrypPin(pinblock);
                                                                                                // Chip result: type 02 and no track 1 or track 3.
                                                                                                // The track 2 cipher and random code come from the
                                                                                                // start result, and the continue result's DOL is
                                                                                                // sent as hex in the last field.
                                                                                                iPosCallBack
                                                                                                        .onReceiveCardInfo(
                                                                                                                "02",
                                                                                                                info.clientSN,
                                                                                                                info.deviceSN,
                                                                                                                "",
                                                                                                                startResult
                                                                                                                        .getTracke2Cipher(),
                                                                                                                "",
                                                                                                                ByteUtils
                                                                                                                        .byteArray2HexString(pinblock),
                                                                                                                startResult
                                                                                                                        .getRandomCode(),
                                                                                                                emvProcessResult
                                                                                                                        .getPan(),
                                                                                                                emvProcessResult
                                                                                                                        .getExpireData(),
                                                                                                                emvProcessResult.getCardHolderName(),
                                                                                                                emvProcessResult.getPanSerial(),
                                                                                                                ByteUtils
                                                                                                                        .byteArray2HexString(result.getDol()));
                                                                                            }
                                                                                        });



                                                                                    } else {
                                                                                        iPosCallBack
                                                                                                .onReceiveError(
                                                                                                        "99",
                                                                                                        4,
                                                                                                        "交易拒绝");
                                                                                    }
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                }
                                            });
                                } else if (cardType.compareTo(CardType.RF_CARD) == 0) {
                                    // Contactless path: one qPBOC start call returns the PAN,
                                    // track data, sequence number, expiry, online DOL and random
                                    // code together.
                                    MPosQPBOCStartTradeParameter qpbocTradeData = new MPosQPBOCStartTradeParameter();
                                    qpbocTradeData.setTradeAmount(amount);
                                    qpbocTradeData.setOtherAmount("000000000000");
                                    qpbocTradeData.setTradeType(transactionType);
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                    // Here the date and time come from the local clock, not from
                                    // terminalTime. The yyyyMMddHHmmss text is cut so that
                                    // characters 2-7 give yyMMdd and characters 8-13 give HHmmss.
                                    String tradeStamp = df.format(new Date());
                                    qpbocTradeData.setDate(tradeStamp.substring(2,8));
                                    qpbocTradeData.setTime(tradeStamp.substring(8,14));
                                    // The online flag is set to 0x01. The flow continues only if
                                    // the card answers TURN_ONLINE.
                                    qpbocTradeData.setOnlineFlag((byte)0x01);
                                    basicReader.qpbocStartRandomTrade(qpbocTradeData, new BasicReaderListeners.QpbocStartRandomCodeListener() {
                                        @Override
                                        public void onError(int i, String s) {
                                            iPosCallBack.onReceiveError(String.valueOf(i), 4, s);
                                        }

                                        @Override
                                        public void onQpbocStartSucc(QpbocStartTrade qpbocStartTrade, String onlineDol, String pan, String track2, String panSer, String expData, String encTrack2, String randomCode) {
                                            // Any answer other than TURN_ONLINE is reported as
                                            // error 97 with group 4.
                                            if(qpbocStartTrade != QpbocStartTrade.TURN_ONLINE){
                                                iPosCallBack.onReceiveError("97", 4, "读卡失败");
                                            }else{
                                                final MposCardInfo mposCardInfo = new MposCardInfo();
                                                mposCardInfo.setAccount(pan);
                                                mposCardInfo.setTrack2Data(encTrack2);
                                                mposCardInfo.setIcCardSeqNumber(panSer);
                                                // onlineDol arrives as hex text and is stored here
                                                // as bytes. The callback below receives the original
                                                // hex string.
                                                mposCardInfo.setIcTag55Data(StringUtil.hexStr2Bytes(onlineDol));
                                                mposCardInfo.setCardType(CardType.RF_CARD);
                                                mposCardInfo.setCardExpDate(expData);
                                                // PIN entry and the card-info callback run only when
                                                // productModel starts with "M3", ignoring case.
                                                // productModel needs at least two characters, or
                                                // substring throws.
                                                if(info.productModel.substring(0,2).equalsIgnoreCase("M3")){
                                                    MPosInputPinDataIn inputPinParameter = MposLibUtils.createMPosInputPinDataIn((byte)1,(byte)0,DEFAULT_TIMEOUT,StringUtil.hexStr2Bytes(amount),pan);
                                                    basicReader.inputPin(inputPinParameter, new BasicReaderListeners.InputPinListener() {
                                                        @Override
                                                        public void onError(int i, String s) {
                                                            iPosCallBack.onReceiveError(String.valueOf(i), 4, s);
                                                        }

                                                        @Override
                                                        public void onInputPinSucc(byte[] pinblock) {
                                                            mposCardInfo.setEncrypPin(pinblock);
                                                            // Contactless result: type 03 and an empty holder
                                                            // name. onlineDol is passed on unchanged as the last
                                                            // field.
                                                            iPosCallBack.onReceiveCardInfo(
                                                                    "03",
                                                                    info.clientSN,
                                                                    info.deviceSN,
                                                                    "",
                                                                    encTrack2,
                                                                    "",
                                                                    ByteUtils.byteArray2HexString(pinblock),
                                                                    randomCode,
                                                                    pan,
                                                                    expData,
                                                                    "",
                                                                    panSer,
                                                                    onlineDol);

                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        });
    }

    /**
     * Reads only the plain PAN of a swiped, inserted or tapped card, passing a zero amount, an
     * empty prompt and the caller's timeout. Failures use group 5.
     */
    @Override
    public void requestGetCardCode(int intPosType, int intTimeOut) {
        basicReader.waitingCard(WaitCardType.MAGNETIC_IC_CARD_RFCARD,
                "000000000000", "", intTimeOut,
                new BasicReaderListeners.WaitingCardListener() {

                    @Override
                    public void onProgressMsg(String s) {

                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        RequestPos.this.iPosCallBack.onReceiveError(String.valueOf(errCode), 5, errDesc);
                    }

                    @Override
                    public void onWaitingCardSucc(CardType cardType) {
                        // The PAN read does not depend on cardType; the same call runs for all
                        // three kinds of card.
                        RequestPos.this.basicReader.getPANPlain(
                                new BasicReaderListeners.GetPANListener() {
                                    @Override
                                    public void onError(
                                            int errCode,
                                            String errDesc) {
                                        RequestPos.this.iPosCallBack.onReceiveError(
                                                String.valueOf(errCode), 5,
                                                errDesc);
                                    }

                                    @Override
                                    public void onGetPANSucc(final String PAN) {
                                        RequestPos.this.iPosCallBack.onReceiveCardCode(PAN);
                                    }
                                });
                    }
                });
    }

    /**
     * Computes a MAC over the caller's data with the caller's random bytes, using MAC key index 0
     * and manufacturer code 1, the same two values the magnetic track request uses. The MAC
     * arrives as hex together with the device's random code. Failures use group 5, as
     * requestGetCardCode does.
     */
    @Override
    public void requestMacDataEnc(byte[] bytArrRandom, byte[] bytArrMacData, int intTimeOut) {
        MPocCalculateMacDataIn macParameter = new MPocCalculateMacDataIn();
        macParameter.setMacDataIn(bytArrMacData);
        macParameter.setRandom(bytArrRandom);
        macParameter.setMacKeyIndex((byte) 0x00);
        macParameter.setManufacturerCode((byte) 1);
        this.basicReader.calculateMacRandomCode(macParameter,
                new BasicReaderListeners.CalcMacRandomCodeListener() {

                    @Override
                    public void onError(int errCode, String errDesc) {
                        RequestPos.this.iPosCallBack.onReceiveError(String.valueOf(errCode), 5, errDesc);
                    }

                    @Override
                    public void onCalcMacSucc(byte[] mac, String mRandomCode) {
                        RequestPos.this.iPosCallBack.onReceiveMacDataEnc(
                                ByteUtils.byteArray2HexString(mac),
                                mRandomCode);
                    }
                });
    }

    /**
     * Values for the first character of each print entry. They are public static but not final, so
     * other code can reassign them and change what requestPrintData matches.
     */
    public static int SLIP_ALL = 0;
    public static int SLIP_TITLE = 1;
    public static int SLIP_END = 2;
    /**
     * Values for the second character, which selects the slip. requestPrintData never compares
     * against these; it parses the character as a byte directly.
     */
    public static int ALL_SLIP = 0;
    public static int FIRST_SLIP = 1;
    public static int SECOND_SLIP = 2;
    /**
     * 打印要素说明:
     * 1.位格式:[1]+[1]+[strData]
     * 2.第一位说明:0-all slip ;1-print title;2-print end line
     * 3.第二位说明:0-print all slip;1-print first slip ;2-print second slip
     **/
    @Override
    public void requestPrintData(String[] strArrPrintContent, int intTimeOut) {
        // A null or empty array reports error 99 with group 7 and never calls the printer, so
        // onReceivePrintOver is not called in this case.
        if (strArrPrintContent == null || strArrPrintContent.length <= 0) {
            iPosCallBack.onReceiveError("99", 7, "打印数据为空！");
            return;
        }
        ArrayList<MPosPrintLine> printData = new ArrayList<>();
        for (int i = 0; i < strArrPrintContent.length; i++) {
            String printContent = strArrPrintContent[i];
            // Each entry needs at least two characters, or substring throws. For example,
            // "11Total" gives first "1", second "1" and content "Total". A null entry throws
            // NullPointerException.
            String first = printContent.substring(0, 1);
            String second = printContent.substring(1, 2);
            String content = printContent.substring(2);
            Font font = Font.ZOME1X2;
            AlignPosition alignPosition = AlignPosition.LEFT;
            // Each of the three matched values, and any other integer, gives LEFT alignment. The
            // first character must still be a decimal digit, or Integer.parseInt throws
            // NumberFormatException.
            if (Integer.parseInt(first) == SLIP_ALL) { //  0
                alignPosition = AlignPosition.LEFT;
            } else if (Integer.parseInt(first) == SLIP_TITLE) { //  1
                alignPosition = AlignPosition.LEFT;
            } else if (Integer.parseInt(first) == SLIP_END) { // 2
                alignPosition = AlignPosition.LEFT;
            }

            // The second character becomes the slip byte passed as the line's page. A non-digit
            // character throws NumberFormatException.
            byte page = Byte.parseByte(second);

            // Every line uses the ZOME1X2 font and the alignment chosen above.
            MPosPrintLine printLine = new MPosPrintTextLine(alignPosition, font, page, content);
            printData.add(printLine);
        }
        // The whole list is sent in one print call. Completion and failure both report
        // onReceivePrintOver, and a failure also raises error group 7.
        basicReader.print(2, printData, intTimeOut,
                new BasicReaderListeners.PrintListener() {
                    @Override
                    public void onError(int errCode, String errDesc) {
                        RequestPos.this.iPosCallBack.onReceivePrintOver(false);
                        RequestPos.this.iPosCallBack.onReceiveError(String.valueOf(errCode), 7, errDesc);
                    }

                    @Override
                    public void onPrintSucc() {
                        RequestPos.this.iPosCallBack.onReceivePrintOver(true);
                    }
                });
    }

    /**
     * intParamType 0 adds an AID from byteICParam, and 1 adds a public key from it. Any other
     * value starts nothing, so no callback fires. AID failures use group 8 and key failures use
     * group 9.
     */
    @Override
    public void emvUpdateParam(int intPosType, int intParamType, byte[] byteICParam, int intTimeout) {
        if (intParamType == 0) {
            basicReader.AddAid(byteICParam, new BasicReaderListeners.AddAidListener() {
                @Override
                public void onError(int errCode, String errDesc) {
                    iPosCallBack.onReceiveUpdateParam(false);
                    iPosCallBack.onReceiveError(String.valueOf(errCode), 8, errDesc);
                }

                @Override
                public void onAddAidSucc() {
                    iPosCallBack.onReceiveUpdateParam(true);
                }
            });
        }
        if (intParamType == 1) {
            basicReader.addPubKey(byteICParam, new BasicReaderListeners.AddPubKeyListener() {

                @Override
                public void onError(int errCode, String errDesc) {
                    iPosCallBack.onReceiveUpdateParam(false);
                    iPosCallBack.onReceiveError(String.valueOf(errCode), 9, errDesc);
                }

                @Override
                public void onAddPubKeySucc() {
                    iPosCallBack.onReceiveUpdateParam(true);
                }
            });
        }
    }

    /**
     * Finishes an EMV transaction using the host's reply in field 55. The reader receives a
     * response code, issuer authentication and scripts, then returns its decision. The EMV session
     * is stopped afterwards on every path that reaches EMVComplete.
     */
    @Override
    public void emvOnlineDataProcess(int intPosType, String strField55, int intTimeOut) {
        String responseCode="00";
        MPosPBOCOnlineData onlineData = new MPosPBOCOnlineData();
        if (responseCode == null || responseCode.length() != 2) {
            iPosCallBack.onReceiveError("99", 16, "EMV联机处理失败!");
        } else {
            // The default response code is the two ASCII bytes of "00". It stays in place when
            // field 55 is null or empty, or has no 8A tag.
            onlineData.setAuthorizationRespCode(responseCode.getBytes());
            if(strField55 != null && strField55.length() > 0){
                // Field 55 arrives as hex text. It is converted to bytes and parsed into a table
                // keyed by tag name.
                byte[] bytes = StringUtil.hexStr2Bytes(strField55);
                Hashtable<String , BERTLV> tlvs = TlvUtils.parseTLV(bytes);
                // Only tags 8A (the issuer's response code, in place of "00"), 91 (issuer
                // authentication), 71 and 72 (issuer scripts) are forwarded. A missing tag is
                // simply not set, and every other tag is ignored.
                BERTLV respCode = tlvs.get("8A");
                // Tag 8A replaces the default code only when the host actually sent it.
                if(respCode!=null){
                    onlineData.setAuthorizationRespCode(respCode.getValueBytes());
                }

                BERTLV t = tlvs.get("91");
                if(t!=null){
                   byte[] issuerAuth = t.getValueBytes();
                    onlineData.setIssuerAuthentication(issuerAuth);
                }

                BERTLV t1 = tlvs.get("71");
                if(t1!=null){
                    onlineData.setScript71(t1.getValueBytes());
                }

                BERTLV t2 = tlvs.get("72");
                if(t2!=null){
                    onlineData.setScript72(t2.getValueBytes());

                }

            }
            // Runs whether or not any field 55 data was supplied.
            basicReader.EMVComplete(onlineData, new BasicReaderListeners.EMVCompleteListener() {
                @Override
                public void onError(int errCode, String errDesc) {
                    // On failure the error is reported with group 16 and the session is stopped.
                    // The stop's own outcome is ignored.
                    iPosCallBack.onReceiveError(String.valueOf(errCode), 16, errDesc);
                    basicReader.EMVStop(new BasicReaderListeners.EMVStopListener() {
                        @Override
                        public void onError(int i, String s) {
                        }

                        @Override
                        public void onEMVStopSucc() {

                        }
                    });
                }

                @Override
                public void onEMVCompleteSucc(MPosEMVCompleteResult result) {
                    final MposCardInfo cardInfo = new MposCardInfo();
                    cardInfo.setIcTag55Data(result.getResponDOL());
                    // Only approval reports a result: the response DOL as hex, with null as the
                    // second argument. A denial gives 97 and a failed trade gives 96, both with
                    // group 16. Any other AC value reports nothing.
                    if(result.getAc() == MPosEMVCompleteResult.AC.AC_APPROVE){
                        iPosCallBack.onReceiveEMVOnlineDataProcessResult(ByteUtils.byteArray2HexString(result.getResponDOL()), null);
                    }else if(result.getAc() == MPosEMVCompleteResult.AC.AC_DENIAL){

                        iPosCallBack.onReceiveError("97", 16, "交易拒绝!");
                    }else if(result.getAc() == MPosEMVCompleteResult.AC.IC_TRADE_FAILED){
                        iPosCallBack.onReceiveError("96", 16, "交易失败!");
                    }
                    // EMVStop runs after every completion result, and its own outcome is ignored.
                    basicReader.EMVStop(new BasicReaderListeners.EMVStopListener() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onEMVStopSucc() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Stops the EMV session. Only a failure is reported, with group 17; success stays silent.
     */
    @Override
    public void emvStop() {
        this.basicReader.EMVStop(new BasicReaderListeners.EMVStopListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                RequestPos.this.iPosCallBack.onReceiveError(String.valueOf(errCode), 17, errDesc);
            }

            @Override
            public void onEMVStopSucc() {

            }
        });
    }

    /**
     * Asks the reader to cancel the current exchange. No callback is made from this method.
     */
    @Override
    public void cancelTrade() {
        this.basicReader.cancelExchange();
    }

    /**
     * Clears the stored AIDs. onClearAid carries the result, and a failure also raises group 19.
     */
    @Override
    public void clearAids() {
        this.basicReader.clearAids(new BasicReaderListeners.ClearAidsListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                iPosCallBack.onClearAid(false);
                iPosCallBack.onReceiveError(String.valueOf(errCode), 19, errDesc);
            }

            @Override
            public void onClearAidsSucc() {
                iPosCallBack.onClearAid(true);
            }
        });
    }

    /**
     * Clears public keys by calling clearPubKey with 0. onClearPupKey carries the result, and a
     * failure also raises group 20.
     */
    @Override
    public void clearPuks() {
        this.basicReader.clearPubKey((byte) 0, new BasicReaderListeners.ClearPubKeysListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                iPosCallBack.onClearPupKey(false);
                iPosCallBack.onReceiveError(String.valueOf(errCode), 20, errDesc);
            }

            @Override
            public void onClearPubKeysSucc() {
                iPosCallBack.onClearPupKey(true);
            }

        });
    }

    /**
     * Shows a QR code on the device. Failures use group 21, and success calls
     * onCreateQrCodeImageSuccess.
     */
    @Override
    public void craeteQrcodImage(String qrcode,int timeOut) {
        // timeOut is cut to its low eight bits before the cast: 30 stays 30, 300 becomes 44, and
        // 200 becomes the byte -56, whose unsigned value is 200.
        this.basicReader.craeteQrcodImage(qrcode, (byte) (timeOut & 0xFF), new BasicReaderListeners.CreateQrCodeImageListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                iPosCallBack.onReceiveError(String.valueOf(errCode), 21, errDesc);
            }

            @Override
            public void onCreateQrCodeImageSucc() {
                iPosCallBack.onCreateQrCodeImageSuccess();
            }
        });
    }

    /**
     * timeOut is multiplied by 1000 before it is passed on, so 10 becomes 10000. Search results go
     * straight to the given listener, not to iPosCallBack.
     */
    public void startSearchDev(int timeOut ,CommunicationManagerBase.DeviceSearchListener listener){
        basicReader.startSearchDev(listener, true, true, timeOut * 1000);
    }

    /**
     * Loads a master key at the given index. The outcome is only written to the log under tag
     * "xxx" and is never sent to iPosCallBack.
     */
    public void loadMasterKey(Byte masterKeyIndex,byte[] masterKeyData){
        final Byte index = masterKeyIndex;

        basicReader.loadMasterKey(index,masterKeyData,new BasicReaderListeners.LoadMasterKeyListener(){

            @Override
            public void onError(int errCode, String errDesc) {
                Log.d("xxx",errDesc);
            }

            @Override
            public void onLoadMasterKeySucc() {
                Log.d("xxx","成功");
            }
        });
    }

    /**
     * Two steps: enter update mode, then send the file at filePath. Progress reaches
     * onUpdateFirmwarePercent as done and total, and failures in either step use group 18.
     */
    @Override
    public void updateFirmware(final String filePath) {
        // No download starts until the device confirms that it has entered update mode.
        this.basicReader.enterFirmwareUpdateMode(new BasicReaderListeners.EnterFirmwareUpdateModeListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                iPosCallBack.onReceiveError(String.valueOf(errCode), 18, errDesc);
            }

            @Override
            public void onEnterFirmwareUpdateModeSucc() {
                basicReader.updateFirmware(filePath, new DownloadCallback() {
                    @Override
                    public void onDownloadProgress(int done, int total) {
                        iPosCallBack.onUpdateFirmwarePercent(done, total);
                    }

                    @Override
                    public void onDownloadError(int errCode) {
                        // Download errors carry only a code, so a fixed message is added before
                        // reporting.
                        iPosCallBack.onReceiveError(String.valueOf(errCode), 18, "固件升级失败！");
                    }

                    @Override
                    public void onDownloadComplete() {
                        iPosCallBack.onUpdateFirmwareSuccess();
                    }
                });
            }
        });
    }

    /**
     * Returns the reader's current link state at once; it is the only request here that returns
     * its result directly.
     */
    @Override
    public boolean isConnected() {
        return this.basicReader.isConnected();
    }
}
