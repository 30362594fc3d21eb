/*
 * Drives an audio-jack card reader through the EmvSwipeController library, as a lazily created
 * singleton PayManger. init builds the controller with the inner listener, starts audio, and
 * applies any auto-config text saved on external storage. getSKN and swiperCard each re-run init
 * and then start a BbposInitThread, which waits 2.5 seconds and asks the controller for the key
 * serial numbers or to check for a card. Results arrive asynchronously through the listener. It
 * turns them into callback codes (104 device number, 8 card data map, 9 progress text, 10 failure
 * text) and usually tears the controller down with stopConnectionDevice. That teardown nulls the
 * shared controller field, so every new operation must go through init again.
 */
package com.albeza.box.alipay;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.emvswipe.EmvSwipeController.AutoConfigError;
import com.bbpos.emvswipe.EmvSwipeController.BatteryStatus;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardMode;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.DisplayText;
import com.bbpos.emvswipe.EmvSwipeController.EmvOption;
import com.bbpos.emvswipe.EmvSwipeController.EmvSwipeControllerListener;
import com.bbpos.emvswipe.EmvSwipeController.Error;
import com.bbpos.emvswipe.EmvSwipeController.NfcDataExchangeStatus;
import com.bbpos.emvswipe.EmvSwipeController.StartEmvResult;
import com.bbpos.emvswipe.EmvSwipeController.TerminalSettingStatus;
import com.bbpos.emvswipe.EmvSwipeController.TransactionResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/*
 * 超级刷各家设备通讯
 * */
public class CJS_PayManger extends PayManger {
    /**
     * Double-checked locking holder; volatile makes a fully constructed instance visible to other
     * threads that skip the synchronized block.
     */
    private static volatile CJS_PayManger instance = null;
    /**
     * Shared by init, the listener callbacks and BbposInitThread; set to null by
     * stopConnectionDevice, so every user checks or tolerates null before calling it.
     */
    EmvSwipeController emvSwipeController;
    MyEmvSwipeControllerListener mMyEmvSwipeControllerListener;
    /**
     * Written only in the magnetic-stripe branch of onReturnCheckCardResult, where it receives the
     * combined encTracks value rather than the encTrack2 value placed in the card map.
     */
    private String trackMsg;


    /**
     * The first call constructs the instance, which also runs init; later calls return the same
     * object until destroy clears it.
     */
    public static CJS_PayManger getInstance() {
        if (instance == null) {
            synchronized (CJS_PayManger.class) {
                if (instance == null) {
                    instance = new CJS_PayManger();
                }
            }
        }
        return instance;
    }

    /**
     * mContext must be set before init, because init passes it to EmvSwipeController.getInstance.
     */
    private CJS_PayManger() {
        mContext = CustomApplcation.getInstance();
        init();
    }

    @Override
    public void init() {
        // A failure here is only logged, so emvSwipeController can stay null; BbposInitThread then
        // reports the null controller through callback 10.
        try {
            mMyEmvSwipeControllerListener = new MyEmvSwipeControllerListener();
            emvSwipeController = EmvSwipeController.getInstance(mContext, mMyEmvSwipeControllerListener);
            emvSwipeController.startAudio();
        } catch (Exception e) {
            e.printStackTrace();
            printLog("初始化设备失败，请关闭其他录音程序");
        }
        try {
            // Same directory and file name that onAutoConfigCompleted writes, so a saved
            // auto-config result is reapplied each time init runs.
            String filename = "settings.txt";
            String inputDirectory = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.bbpos.emvswipe.ui/";


            // A missing file throws, which lands in the catch below and just logs, leaving the
            // controller on its own settings.
            FileInputStream fis = new FileInputStream(inputDirectory + filename);
            // The buffer is sized from available() and filled by a single read call, so the whole
            // file is taken as one config string.
            byte[] temp = new byte[fis.available()];
            fis.read(temp);
            fis.close();

            // An empty file is skipped so that setAutoConfig is only given non-empty text.
            if (!TextUtils.isEmpty(new String(temp))) {
                emvSwipeController.setAutoConfig(new String(temp));
            }
        } catch (Exception e) {
            printLog("读settings.txt失败");
            e.printStackTrace();
        }
    }

    @Override
    public String getDeviceNames() {
        // The same label is written as diviDevice in every card map this class sends.
        return "spos";
    }

    @Override
    public void getSKN() {
        // On devices reporting that one manufacturer name, the music stream is forced to maximum
        // before the reader is driven over audio.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            setMaxVolume(mContext);
        }
        // init is needed again because a previous operation's stopConnectionDevice left the
        // controller null.
        init();
        // Type 0 makes the thread call getKsn; the answer comes back in onReturnKsn, which reports
        // the device number and stops the reader.
        new BbposInitThread(0).start();
    }

    @Override
    public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
    }

    @Override
    public void connectionDevice(Object t) {
    }

    @Override
    public void stopConnectionDevice() {
        // The null guard makes repeat calls harmless, which matters because several listener paths
        // call this more than once or after an earlier stop.
        if (emvSwipeController != null) {
            emvSwipeController.stopAudio();
            emvSwipeController.resetEmvSwipeController();
            emvSwipeController = null;
            printLog("关闭超级刷");
        }
    }

    @Override
    public void cancelswiperCard() {
        // Cancels a pending card check only while a controller exists;
        // onReturnCancelCheckCardResult ignores the outcome.
        if (emvSwipeController != null) {
            emvSwipeController.cancelCheckCard();
        }
    }

    @Override
    public void destroy() {
        // Only the singleton reference is dropped; the controller is not stopped here. The next
        // getInstance builds a new manager and runs init again.
        instance = null;
    }

    /**
     * Every reader event is delivered here. The handled ones report through callback and mostly
     * end with stopConnectionDevice; the many empty overrides are events this class ignores.
     */
    class MyEmvSwipeControllerListener implements EmvSwipeControllerListener {
        @Override
        public void onWaitingForCard(CheckCardMode checkCardMode) {
            // Code 9 carries progress text for the caller to show while the reader waits.
            callback(9, "请插卡或刷卡..");
        }

        @Override
        public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
            // Each card-check outcome except ICC ends the session with stopConnectionDevice; ICC
            // keeps the controller alive for the chip flow.
            if (checkCardResult == CheckCardResult.NONE) {
                callback(10, "未检测到卡");
                stopConnectionDevice();
            } else if (checkCardResult == CheckCardResult.ICC) {
                // Starts the chip flow. The controller then asks for amount, PIN and online result
                // through the onRequest callbacks below, and the card data arrives in
                // onReturnBatchData.
                emvSwipeController.startEmv(EmvOption.START);
            } else if (checkCardResult == CheckCardResult.NOT_ICC) {
                callback(10, "不是正确的IC卡");
                stopConnectionDevice();
            } else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
                callback(10, "刷卡不良好");
                stopConnectionDevice();
            } else if (checkCardResult == CheckCardResult.MCR) {
                // Swiped card: decodeData is expected to hold these keys. ksn must be at least 16
                // characters, because substring(0, 16) is taken from it twice below.
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");// 卡号
                String PAN = decodeData.get("PAN");// 解密后的完整卡号
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                String randomNumber = decodeData.get("randomNumber");
                StringBuffer strb = new StringBuffer();

                strb.append("formatID:" + formatID + "\n");
                strb.append("ksn:" + ksn.substring(0, 16) + "\n");
                strb.append("track1Length :" + track1Length + "\n");
                strb.append("track2Length:" + track2Length + "\n");
                strb.append("track3Length:" + track3Length + "\n");
                strb.append("encTracks:" + encTracks + "\n");
                strb.append("randomNumber: " + randomNumber + "\n");
                strb.append("maskedPAN :" + maskedPAN + "\n");
                strb.append("expiryDate:" + expiryDate + "\n");
                strb.append("cardHolderName : " + cardHolderName + "\n");
                strb.append("cardHolderName : " + getTradeTime());

                trackMsg = encTracks;

                HashMap<String, String> cardInfo = new HashMap<>();
                // divNo keeps only the first 16 characters of ksn; a 20-character ksn loses its
                // last 4.
                cardInfo.put("divNo", ksn.substring(0, 16));
                cardInfo.put("track1Length", track1Length + "");
                cardInfo.put("track2Length", track2Length + "");
                cardInfo.put("track3Length", track3Length + "");
                // The map's trackMsg carries encTrack2, not the combined encTracks kept in the
                // trackMsg field.
                cardInfo.put("trackMsg", encTrack2);//二三磁道加密数据
                cardInfo.put("Div_random", randomNumber);
                cardInfo.put("cardNo", maskedPAN);
                cardInfo.put("expiryDate", expiryDate);
                cardInfo.put("transTime", getTradeTime());
                // isICcard "No" and readCardType "track" mark swiped data, while onReturnBatchData
                // sends "Yes" and "ic" for chip data.
                cardInfo.put("isICcard", "No");
                cardInfo.put("readCardType", "track");
                cardInfo.put("diviDevice", "spos");
                printLog("--------------------cardInfo--------------------" + cardInfo.toString());
                // Code 8 hands the card map to the caller; the reader is stopped right after, so
                // one swipe yields one map.
                callback(8, cardInfo);

                stopConnectionDevice();

            } else if (checkCardResult == CheckCardResult.NO_RESPONSE) {
                callback(10, "刷卡或插卡不正常");
                stopConnectionDevice();
            } else if (checkCardResult == CheckCardResult.TRACK2_ONLY) {
                // Track-2-only data is read from decodeData but reported to the caller as a
                // failure with code 10.
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String PAN = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                callback(10, "磁条卡异常");
                stopConnectionDevice();
            } else if (checkCardResult == CheckCardResult.NFC_TRACK2) {
                // Contactless track data is likewise decoded and then treated as a failure.
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String PAN = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                callback(10, "卡异常");
                stopConnectionDevice();
            } else if (checkCardResult == CheckCardResult.USE_ICC_CARD) {
                callback(10, "请使用IC卡");
                stopConnectionDevice();
            } else {
                callback(10, "卡异常");
                stopConnectionDevice();
            }

        }

        @Override
        public void onBatteryLow(BatteryStatus batteryStatus) {
        }

        @Override
        public void onError(Error errorState) {
            // The reader is stopped before the message is chosen, so any error ends the session.
            stopConnectionDevice();
            String tempStr = "设备未知错误";
            // The enum value is mapped to a message; an error not listed keeps the default text.
            if (errorState == Error.CMD_NOT_AVAILABLE)
                tempStr = "命令不可用";
            else if (errorState == Error.TIMEOUT)
                tempStr = "设备无应答";
            else if (errorState == Error.DEVICE_RESET)
                tempStr = "设备已重置";
            else if (errorState == Error.UNKNOWN)
                tempStr = "未知的错误";
            else if (errorState == Error.DEVICE_BUSY)
                tempStr = "设备忙碌";
            else if (errorState == Error.INPUT_OUT_OF_RANGE)
                tempStr = "超出范围的输入";
            else if (errorState == Error.INPUT_INVALID_FORMAT)
                tempStr = "输入格式无效";
            else if (errorState == Error.INPUT_ZERO_VALUES)
                tempStr = "输入是零值";
            else if (errorState == Error.INPUT_INVALID)
                tempStr = "输入无效";
            else if (errorState == Error.CASHBACK_NOT_SUPPORTED)
                tempStr = "不支持提款";
            else if (errorState == Error.CRC_ERROR)
                tempStr = "CRC错误";
            else if (errorState == Error.COMM_ERROR)
                tempStr = "通讯错误";
            callback(10, tempStr);
        }

        @Override
        public void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData) {
            // The session is stopped for every result. APPROVED sends no callback here, because
            // for chip cards the data map reaches the caller through onReturnBatchData.
            stopConnectionDevice();
            if (transactionResult == TransactionResult.APPROVED) {
                // Do nothing
            } else {
                String message = "设备未知错误";
                // Each non-approved result becomes one message sent with code 10; results not
                // listed keep the default text.
                if (transactionResult == TransactionResult.TERMINATED)
                    message = "设备终止";
                else if (transactionResult == TransactionResult.DECLINED)
                    message = "读取不成功";
                else if (transactionResult == TransactionResult.CANCEL)
                    message = "设备取消";
                else if (transactionResult == TransactionResult.CAPK_FAIL)
                    message = "不成功〔CAPK失败〕";
                else if (transactionResult == TransactionResult.NOT_ICC)
                    message = "不是IC卡";
                else if (transactionResult == TransactionResult.CARD_BLOCKED)
                    message = "卡被锁";
                else if (transactionResult == TransactionResult.DEVICE_ERROR)
                    message = "设备错误";
                else if (transactionResult == TransactionResult.CARD_NOT_SUPPORTED)
                    message = "不支持的卡";
                else if (transactionResult == TransactionResult.MISSING_MANDATORY_DATA)
                    message = "缺少必要的数据";
                else if (transactionResult == TransactionResult.NO_EMV_APPS)
                    message = "无EMV应用程序";
                else if (transactionResult == TransactionResult.INVALID_ICC_DATA)
                    message = "无效的ICC数据";
                else if (transactionResult == TransactionResult.CONDITION_NOT_SATISFIED)
                    message = "条件未符合";
                else if (transactionResult == TransactionResult.APPLICATION_BLOCKED)
                    message = "应用程序被锁";
                else if (transactionResult == TransactionResult.ICC_CARD_REMOVED)
                    message = "卡已被拔出";
                callback(10, message);
            }
        }

        @Override
        public void onReturnReversalData(String tlv) {
        }


        @Override
        public void onReturnBatchData(String tlv) {
            String content = "";
            // The TLV string is decoded into a tag-to-value table, from which both the log text
            // and the card map are built.
            Hashtable<String, String> decodeData = EmvSwipeController.decodeTlv(tlv);
            {

                // Keys are sorted so the logged dump lists tags in a stable order.
                Object[] keys = decodeData.keySet().toArray();
                Arrays.sort(keys);
                for (Object key : keys) {
                    String value = decodeData.get(key);
                    content += key + ": " + value + "\n";
                }
                printLog("BBPOS onReturnBatchData =" + content);

                String track2Data = decodeData.get("encTrack2Eq");
                String encPan = decodeData.get("encPAN");
                String dynamicKeyData = decodeData.get("encTrack2EqRandomNumber");
                String encBatchMessage = decodeData.get("encBatchMessage");
                // The card sequence number gets a leading "0"; for example "01" becomes "001", and
                // a missing tag gives "".
                String seq = decodeData.get("5f34") == null ? "" : "0" + decodeData.get("5f34");//卡序列号
                String field99 = decodeData.get("99");
                String maskedPAN = decodeData.get("maskedPAN");// 卡号掩码

                HashMap<String, String> cardInfo = new HashMap<>();
                cardInfo.put("maskedPAN", decodeData.get("maskedPAN"));// 卡号掩码
                // batchKsn must be present with at least 16 characters; only its first 16 are sent
                // as divNo.
                cardInfo.put("divNo", decodeData.get("batchKsn").substring(0, 16));//分散计算密钥索引
                cardInfo.put("trackMsg", track2Data);//二三磁道加密数据
                cardInfo.put("Div_random", dynamicKeyData);
                cardInfo.put("BBData", encBatchMessage);//五十五域数据
                cardInfo.put("seq", seq);
                cardInfo.put("cardNo", maskedPAN);
                cardInfo.put("transTime", getTradeTime());//终端传入时间
                cardInfo.put("isICcard", "Yes");
                cardInfo.put("readCardType", "ic");
                cardInfo.put("diviDevice", "spos");

                // Chip card data goes out with the same code 8 as swiped data, told apart by
                // isICcard and readCardType.
                callback(8, cardInfo);

            }
            // Stops the reader once the chip data has been handed over.
            stopConnectionDevice();
        }


        @Override
        public void onReturnCancelCheckCardResult(boolean isSuccess) {
        }

        @Override
        public void onReturnEmvCardNumber(String cardNumber) {
        }

        @Override
        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data) {
        }

        @Override
        public void onReturnViposExchangeApduResult(String response) {
        }

        @Override
        public void onReturnNfcDataResult(NfcDataExchangeStatus status, String response, int tagType) {
        }

        @Override
        public void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int tagType) {
        }

        @Override
        public void onReturnPowerOffNfcResult(boolean isSuccess) {
        }

        @Override
        public void onReturnPowerOnIccResult(boolean isSuccess, String atr, String atrWarningMessage, int cardType) {
        }

        @Override
        public void onReturnPowerOffIccResult(boolean isSuccess) {
        }

        @Override
        public void onReturnApduResult(boolean isSuccess, String result, int length) {
        }

        @Override
        public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String result) {
        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> decodeData) {

        }

        @Override
        public void onDevicePlugged() {
        }

        @Override
        public void onDeviceUnplugged() {
        }

        @Override
        public void onReturnEncryptPinResult(Hashtable<String, String> result) {
        }

        @Override
        public void onReturnEncryptDataResult(String result, String encryptedData) {
        }

        @Override
        @Deprecated
        public void onReturnStartEmvResult(StartEmvResult result, String hexStringTags) {
        }

        @Override
        public void onReturnUpdateCAPKResult(boolean isSuccess) {
        }

        @Override
        public void onReturnCAPKList(List<CAPK> list) {
        }

        @Override
        public void onReturnCAPKDetail(CAPK capk) {
        }

        @Override
        public void onReturnCAPKLocation(String info) {
        }

        @Override
        public void onReturnEmvReportList(Hashtable<String, String> data) {
        }

        @Override
        public void onReturnEmvReport(String data) {
        }

        @Override
        public void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String data) {
        }

        @Override
        public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
        }

        @Override
        public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {
        }

        @Override
        public void onReturnEmvCardBalance(boolean isSuccess, String balance) {
        }

        @Override
        public void onReturnEmvLoadLog(String[] emvLoadLog) {
        }

        @Override
        public void onRequestSetAmount() {
            printLog("--------------------onRequestSetAmount--------------------");
            // The amount request is answered with fixed values, not with anything from
            // swiperCard's data map, so the EMV flow can proceed.
            emvSwipeController.setAmount("10", "", "840", EmvSwipeController.TransactionType.GOODS);
            callback(9, "正在读取中..");
        }

        @Override
        public void onRequestPinEntry() {
            printLog("--------------------onRequestPinEntry--------------------");
            // A fixed PIN result is sent so the chip flow moves on without asking the user.
            emvSwipeController.sendPinEntryResult("000000");
            callback(9, "读取中..");
        }

        @Override
        public void onBatchDataDetected() {
        }

        @Override
        public void onRequestOnlineProcess(String tlv) {
            printLog("--------------------onRequestOnlineProcess--------------------");
            // A fixed online-process result string is returned without contacting any server,
            // letting the card flow continue toward the batch data.
            emvSwipeController.sendOnlineProcessResult("8A023030");
            callback(9, "马上就好..");
        }

        @Override
        public void onOnlineProcessDataDetected() {
        }

        @Override
        @Deprecated
        public void onReturnTransactionResult(TransactionResult transactionResult) {

        }

        @Override
        public void onReversalDataDetected() {
        }


        @Override
        public void onAutoConfigError(AutoConfigError autoConfigError) {
            // A failed auto-config ends the session and is shown only as a toast, not through
            // callback.
            stopConnectionDevice();
            printLog("设备配置：onAutoConfigError 自动配置失败");
            Toast.makeText(mContext, "自动配置失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAutoConfigProgressUpdate(double percentage) {
        }

        @Override
        public void onAutoConfigCompleted(boolean isDefaultSettings, String data) {
            // Stops the reader, then keeps settings.txt in step with the result: defaults delete
            // the file, while custom data is written there for init to reapply later.
            stopConnectionDevice();
            String content = "配置结果：" + isDefaultSettings;
            String filename = "settings.txt";
            String outputDirectory = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.bbpos.emvswipe.ui/";
            if (isDefaultSettings) {
                // Deleting the file stops init from reapplying an older custom config once
                // defaults are in use.
                new File(outputDirectory + filename).delete();
                Toast.makeText(mContext, "配置成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "自动配置完成", Toast.LENGTH_SHORT).show();
                content += "\n配置：" + data;
                FileOutputStream fos = null;
                try {
                    File d = new File(outputDirectory);
                    // Creates the directory path if missing, so the FileOutputStream below can
                    // open the file.
                    if (!d.isDirectory()) {
                        d.mkdirs();
                    }
                    // The append flag false overwrites any earlier config instead of appending to
                    // it.
                    fos = new FileOutputStream(outputDirectory
                            + filename, false);
                    fos.write(data.getBytes());
                    fos.flush();
                    fos.close();

                    content += "\n设置写入到外部存储";
                } catch (Exception e) {
                    printLog("设备配置：onAutoConfigError 写文件异常");
                } finally {
                    // Closes the stream on the path where write or flush threw before the close in
                    // the try block.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        @Override
        public void onRequestDisplayText(DisplayText displayText) {
        }

        @Override
        public void onNoDeviceDetected() {
        }

        @Override
        public void onRequestFinalConfirm() {
            // Answers the final confirmation with true so the chip flow finishes without user
            // input.
            emvSwipeController.sendFinalConfirmResult(true);
        }

        @Override
        public void onDeviceHere(boolean isHere) {
        }

        @Override
        public void onRequestCheckServerConnectivity() {
        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> appList) {
        }

        @Override
        @Deprecated
        public void onReturnTransactionLog(String tlv) {
        }

        @Override
        public void onReturnEmvTransactionLog(String[] tlv) {
        }

        @Override
        public void onPowerDown() {
        }

        @Override
        public void onRequestReferProcess(String tlv) {
        }

        @Override
        public void onRequestClearDisplay() {
        }

        @Override
        @Deprecated
        public void onRequestAdviceProcess(String tlv) {
        }

        @Override
        public void onRequestVerifyID(String info) {
        }

        @Override
        public void onReturnKsn(Hashtable<String, String> dataKsn) {
            // Each missing key becomes "", so the length test below never meets null.
            String pinKsn = dataKsn.get("pinKsn") == null ? "" : dataKsn.get("pinKsn");//pinksn
            String trackKsn = dataKsn.get("trackKsn") == null ? "" : dataKsn.get("trackKsn");//trackksn
            String emvKsn = dataKsn.get("emvKsn") == null ? "" : dataKsn.get("emvKsn");
            String uid = dataKsn.get("uid") == null ? "" : dataKsn.get("uid");
            String csn = dataKsn.get("csn") == null ? "" : dataKsn.get("csn");//设备序列号

            printLog("emvKsn=" + emvKsn + "\n" + "uid=" + uid + "\n" + "csn=" + csn + "\n");

            // Only a 32-character csn is accepted. Its first 16 characters become ksn, the reader
            // is marked connected and the value is sent with code 104; any other length or an
            // empty csn gives code 10.
            if (!TextUtils.isEmpty(csn) && csn.length() == 32) {
                ksn = csn.substring(0, 16);
                deviceConnected = true;
                callback(104, ksn);
            } else {
                callback(10, "返回设备编号有误");
            }

            // Runs on both outcomes, so each getSKN request ends with the reader stopped.
            stopConnectionDevice();

        }

        @Override
        public void onRequestTerminalTime() {
        }
    }

    /**
     * Sets the music stream to its maximum level, with the sound flag.
     */
    private void setMaxVolume(Context ctx) {
        AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Delays the command issued after init, then sends one controller command chosen by the type
     * passed in.
     */
    class BbposInitThread extends Thread {
        int tempType;

        public BbposInitThread(int type) {
            this.tempType = type;
        }

        @Override
        public void run() {
            // The 2.5-second pause gives the audio channel opened in init time to start before a
            // command is sent.
            SystemClock.sleep(2500);
            // A local copy is taken so that a concurrent stopConnectionDevice nulling the field
            // cannot break the check-then-call below.
            EmvSwipeController controller = emvSwipeController;
            if (controller == null) {
                callback(10, "初始化设备异常");
                return;
            }
            // getSKN passes 0 and swiperCard passes 1; 2 starts auto-config, whose results arrive
            // in onAutoConfigCompleted or onAutoConfigError.
            switch (tempType) {
                case 0: //pinSn
                    controller.getKsn();
                    break;
                case 1: //检测卡，刷卡或插卡
                    controller.checkCard();

                    break;
                case 2: //自动配置
                    controller.startAutoConfig();
                    break;
                default:
                    // An unknown type stops the reader and reports code 10.
                    stopConnectionDevice();
                    callback(10, "初始化设备异常");
            }

        }
    }

    @Override
    public void swiperCard(HashMap<String, String> data) {
        // The data map is not read; the amount sent later comes from onRequestSetAmount.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            setMaxVolume(mContext);
        }

        // init restores the controller that the previous session's stop nulled, before the thread
        // issues checkCard.
        init();
        // Type 1 calls checkCard; the outcome arrives in onReturnCheckCardResult.
        new BbposInitThread(1).start();

    }

    /**
     * This reader has no display, so the QR request does nothing.
     */
    @Override
    public void showQRCode(String type, String content) {

    }
}
