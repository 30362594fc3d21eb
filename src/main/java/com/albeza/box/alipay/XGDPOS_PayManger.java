/*
 * Drives a Bluetooth card reader through the SDK interface that APIProxy supplies. A single
 * instance is kept per device name; it sets up the SDK once, with an inner listener, and then
 * sends open, device-info, sign-up, card-read, reset and MAC requests to the reader. Results come
 * back asynchronously through that listener, which passes them to the base class as numeric
 * callback codes with a message or payload. State is shared between calls: the md5 stored by
 * swiperCard is read when card data arrives, and the card map built then is extended when the MAC
 * result arrives.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;
import com.synerio.yllib.APIProxy;
import com.synerio.yllib.api.ICallBackPosListener;
import com.synerio.yllib.api.RequestXGDPosInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 新国都交易管理者
 */
public class XGDPOS_PayManger extends PayManger {
    /**
     * Cached instance; getInstance replaces it whenever a device name other than the one recorded
     * in tempRecordDeviceName is requested.
     */
    private static volatile XGDPOS_PayManger instance = null;
    boolean isIC = false;
    private RequestXGDPosInterface posInterface;
    private ICallBackPosListener callBackPos;
    String strMoney = "100";
    private boolean isSign = false;
    private int intTimeOut = 3000;
    /**
     * Taken from the "md5" key in swiperCard and joined into the transMac source string in
     * onReceiveCardInfo, so it holds whatever the most recent swiperCard call supplied.
     */
    String strMd5;
    String tradeTime;
    /**
     * Recreated on every onReceiveCardInfo; onReceiveMacDataEnc writes into it, so a MAC result
     * relies on a card read having created the map first.
     */
    Map<String, String> cardInfo;
    /**
     * Chip code from the most recent device-info reply, stored even when it is empty.
     */
    private String tempKsn;


    private String deviceName;
    protected static long startTime;
    /**
     * Device name of the current instance; it starts empty, so the first call with any name that
     * is not empty builds a new instance.
     */
    static String tempRecordDeviceName = "";

    private XGDPOS_PayManger(String deviceName) {
        this.deviceName = deviceName;
        // The context must be assigned before init, because initSDK receives it.
        mContext = CustomApplcation.getInstance();
        init();
    }

    /**
     * Returns the cached instance only when the requested name equals the recorded one. For
     * example, getInstance("A") twice returns the same object, while a later getInstance("B")
     * builds and caches a new one.
     */
    public static XGDPOS_PayManger getInstance(String tempDeviceName) {
        if (instance == null || !tempDeviceName.equals((tempRecordDeviceName))) {
            synchronized (XGDPOS_PayManger.class) {
                tempRecordDeviceName = tempDeviceName;
                instance = new XGDPOS_PayManger(tempDeviceName);
            }
        }
        return instance;
    }

    @Override
    public void init() {
        // The null check makes setup happen once per instance; destroy clears posInterface, so a
        // later init would set it up again.
        if (posInterface == null) {
            posInterface = APIProxy.getXGDPosInterface();
            callBackPos = new CallBackPos();
            posInterface.setCallBack(callBackPos);
            posInterface.initSDK(mContext);
            printLog("初始新国都设备");
        }
    }

    @Override
    public String getDeviceNames() {
        /*
        * 获取设备名称
        * */
        return deviceName;
    }

    @Override
    public void getSKN() {
        printLog("获取SKN");
        try {
            // The reply arrives in onReceiveDeviceInfo; if the request itself throws, code 10 is
            // reported instead.
            posInterface.requestDeviceInfo(3000);
        } catch (Exception e) {
            callback(10, "获取设备信息异常");
        }
    }

    @Override
    public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
        printLog("请求签到");
        posInterface.requestPosSignUp(strChipCode, strEncData, intTimeOut);
    }

    @Override
    public void connectionDevice(Object object) {
        // The argument must be a BluetoothDevice, or the cast throws ClassCastException.
        final BluetoothDevice bluetooth = (BluetoothDevice) object;
        tempBlueName = bluetooth.getName();
        if (tempBlueName != null && tempBlueName.length() > 0) {
            printLog("蓝牙设备连接");
            // Opening runs on a new thread so the caller returns at once; success or failure is
            // reported later through onReceiveOpenDevice.
            new Thread() {
                public void run() {
                    printLog("蓝牙设备连接");
                    try {
                        posInterface.requestOpenDevice(0, bluetooth.getAddress(), 3000);
                    } catch (Exception e) {
                        callback(10, "打开设备异常");
                    }
                }
            }.start();
        } else {
            printLog("没有蓝牙设备，连接失败");
        }
    }

    @Override
    public void stopConnectionDevice() {
        if (posInterface != null) {
            printLog("请求断开蓝牙设备连接");
            posInterface.requestCloseDevice();
        }
    }

    @Override
    public void cancelswiperCard() {
        /*
        * 取消新国都刷卡
        * */
        if (posInterface != null) {
            printLog("取消刷卡");
            posInterface.requestResetPos();
        }
    }

    @Override
    public void destroy() {
        callBackPos = null;
        // posInterface must still be non-null here. Clearing instance afterwards makes the next
        // getInstance build a fresh manager.
        posInterface.requestCloseDevice();
        posInterface.unInitSDK();
        posInterface = null;
        instance = null;
        printLog("销毁刷卡对象");
    }

    @Override
    public void swiperCard(HashMap<String, String> data) {
        /*
        * 新国都刷卡
        * */
        strMd5 = data.get("md5");
        if (deviceConnected) {
            int posType = 0;
            byte transType = 0;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
            // Twelve-digit local timestamp, two-digit year through seconds.
            String terminalTime = simpleDateFormat.format(new Date());
            printLog("启动刷卡");
            try {
                // Card data comes back through onReceiveCardInfo; reader failures come back
                // through onReceiveError.
                posInterface.checkCard(posType, data.get("money"), terminalTime, transType);
            } catch (Exception e) {
                callback(10, "刷卡异常");
            }
        } else {
            // Code 15 signals that no device is connected, in contrast to code 10 for failed
            // operations.
            callback(15,mContext.getString(R.string.no_device) );
        }
    }

    @Override
    public void showQRCode(String type, String content) {

    }

    //请求使用MD5加密
    public void requestMacDataEnc(String bytArrRandom, String bytArrMacData, int intTimeOut) {
        printLog("md之前数据：" + bytArrMacData);
        // The MD5 hex string is converted to bytes and sent to the reader; the encrypted result
        // returns in onReceiveMacDataEnc.
        String MD5 = Md5.encode(bytArrMacData);
        printLog("md之后数据：" + MD5);
        byte[] bytArr = HexAscByteUtil.hexStr2ByteArr(bytArrRandom);
        byte[] bMacData = HexAscByteUtil.hexStr2ByteArr(MD5);
        posInterface.requestMacDataEnc(bMacData, intTimeOut);
    }

    //回调监听实现
    class CallBackPos implements ICallBackPosListener {


        @Override
        public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
            // Success is reported as code 13, failure as code 10.
            if (blnIsOpenSuc) {
                printLog("打开设备成功");
                callback(13, "打开设备成功");
                printLog( "SwipeConfig.open_device_ok, 打开设备成功");
            } else {
                printLog("打开设备失败");
                callback(10, "打开设备失败");
            }
        }

        @Override
        public void onScannerResult(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
            printLog("安全芯片卡号:" + strChipCode + " 终端号:" + strTerminalNum);
            tempKsn = strChipCode;
            // An empty or null chip code is reported as code 10; otherwise the chip code is sent
            // with code 6.
            if (TextUtils.isEmpty(tempKsn)) {
                callback(10, "返回设备信息错误");
            } else {
                callback(6, strChipCode);
            }
        }

        @Override
        public void onReceiveSignUp(boolean blnIsSignUpSuc) {
            if (blnIsSignUpSuc) {
                printLog("签到成功");
                // Success clears isSign and sends code 104 with no payload.
                isSign = false;
                callback(104, null);
            } else {
                printLog("签到失败");
                /*断开蓝牙连接*/
                if (isDeviceConnected()) {
                    stopConnectionDevice();
                }
                callback(16, null);
            }
        }

        @Override
        public void onReceiveCardCode(String strCardCode) {
            // Only logs the card number; nothing is forwarded.
            StringBuffer buffer = new StringBuffer();
            buffer.append("卡号：" + strCardCode);
            printLog("卡号：" + strCardCode);
        }

        @Override
        public void onReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum, String strEncTracks1,
                                      String strEncTracks2, String strEncTracks3, String strEncPin, String strRandomNum,
                                      String strPAN, String strValidDate, String strCardHolderName, String strCardSequence,
                                      String resultBytes) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("strFormatID:" + strFormatID + "\n")
                    .append("安全芯片号：" + strChipCode + "\n")
                    .append("终端号：" + strTerminalNum + "\n")
                    .append("加密的一磁道数据：" + strEncTracks1 + "\n")
                    .append("加密的二磁道数据：" + strEncTracks2 + "\n")
                    .append("加密的三磁道数据:" + strEncTracks3 + "\n")
                    .append("加密的pin：" + strEncPin + "\n")
                    .append("生成的随机数:" + strRandomNum + "\n")
                    .append("卡号：" + strPAN + "\n")
                    .append("卡片有效期:" + strValidDate + "\n")
                    .append("持卡人姓名:" + strCardHolderName + "\n")
                    .append("刷卡类型:" + strFormatID);
            printLog("onReceiveCardInfo 刷卡类型:" + strFormatID);
            cardInfo = new HashMap<String, String>();

            // Same twelve-digit format as swiperCard; it becomes the transTime entry and part of
            // the transMac source.
            tradeTime = new SimpleDateFormat("yyMMddHHmmss").
                    format(Calendar.getInstance().getTime());
            cardInfo.put("cardNo", strPAN);
            cardInfo.put("divNo", strChipCode);
            cardInfo.put("trackMsgOne", strEncTracks1);
            cardInfo.put("trackMsgTwo", strEncTracks2);
            cardInfo.put("trackMsgThree", strEncTracks3);
            // trackMsg repeats the second-track ciphertext.
            cardInfo.put("trackMsg", strEncTracks2);
            cardInfo.put("cardPwd", strEncPin);
            cardInfo.put("Div_random", strRandomNum);
            cardInfo.put("transTime", tradeTime);
            cardInfo.put("expiryDate", strValidDate);
            // 两位的卡序列号补足三位
            if (strCardSequence.length() == 2) {
                strCardSequence = "0" + strCardSequence;
            }
            cardInfo.put("seq", strCardSequence);
            cardInfo.put("icMsg", resultBytes);

            // Only format IDs "01", "02" and "03" set readCardType and isICcard; any other ID
            // leaves both keys absent.
            if ("01".equals(strFormatID)) {
                cardInfo.put("readCardType", "track");
                cardInfo.put("isICcard", "No");
            } else if ("02".equals(strFormatID)) {
                cardInfo.put("readCardType", "ic");
                cardInfo.put("isICcard", "Yes");
            } else if ("03".equals(strFormatID)) {
                cardInfo.put("readCardType", "quickPass");
                cardInfo.put("isICcard", "Yes");
            }
            cardInfo.put("diviDevice", deviceName);

            // Serial number made of a fourteen-digit timestamp followed by the result of
            // StringChange.get4Random().
            String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
            // transMac原串：安全芯片号+磁道密文1+磁道密文2+磁道密文3+交易密码密文+md5+交易时间+流水号
            String transMacBeforeStr = strChipCode + strEncTracks1 + strEncTracks2
                    + strEncTracks3 + strEncPin + strMd5 + tradeTime + mbsSeqNo;

            printLog("DEV_TAG 获取磁道信息 onReceiveCardInfo");

            printLog("devtag" + " " + "设备随机数：" + strRandomNum);

            // The map is sent with code 8 at this point, before any transMac exists; a later MAC
            // result sends the same map again with code 8, now with transMac added.
            cardInfo.put("newTransMacFlag", "yes");
            callback(8, cardInfo);
            printLog("刷卡成功");

        }

        @Override
        public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
            // Adds the device's encrypted MAC to the map from the last card read and sends it once
            // more with code 8.
            cardInfo.put("transMac", strEncMacData);
            cardInfo.put("newTransMacFlag", "yes");
            callback(8, cardInfo);
            printLog("刷卡成功");
        }

        @Override
        public void onReceiveUpdateParam(boolean blnIsUpdateOK) {
            printLog("onReceiveUpdateParam-->" + (blnIsUpdateOK ? "更新成功" : "更新失败"));
        }

        @Override
        public void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity) {
            // A null entity is ignored; otherwise the details are only logged.
            if (deviceTwentyOneEntity != null) {
                try {
                    String TwentyOneInfo = "设备序列号：" + deviceTwentyOneEntity.getDeviceSerialNum() + "\n" + "设备类型:" + deviceTwentyOneEntity.getDeviceType() + "\n" + "设备模型：" + deviceTwentyOneEntity.getDeviceModel() + "\n"
                            + "加密密文：" + deviceTwentyOneEntity.getDeviceEncryptNum();
                    printLog("TwentyOneInfo--> 设备信息：\n" + TwentyOneInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("状态码:" + strStatusCode + "\n");
            buffer.append("交易类型:" + intTradeType + "\n");
            buffer.append("交易信息：" + strMsgInfo);
            // Only the message is forwarded with code 10; the status code and trade type appear in
            // the log alone.
            callback(10, strMsgInfo);
            printLog( "刷卡错误:" + buffer.toString() + "--strMsgInfo-->" + strMsgInfo);
        }
    }
}
