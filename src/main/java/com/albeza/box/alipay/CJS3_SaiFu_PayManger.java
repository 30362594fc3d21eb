/*
 * Drives a card reader through a CDCSwiperController for the device name it was built with ("P27",
 * "P84" or "WM31"), and turns the controller's events into numbered callbacks. A caller connects
 * over Bluetooth, then imports working keys through requestPosSignUp, then starts a swipe with
 * swiperCard. Every controller result arrives asynchronously in the inner CallBackPos listener.
 * That listener shares the cardInfo map and the inherited ksn field with the outer class. Card
 * data is either reported at once or held in cardInfo until onReturnPinBlock adds the PIN and
 * reports it. Calling destroy drops the controller and the singleton, so the next getInstance call
 * builds a fresh one.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CJS3_SaiFu_PayManger extends PayManger {
    /**
     * Holds a single shared instance, but it is replaced whenever a different device name is
     * requested.
     */
    private static volatile CJS3_SaiFu_PayManger instance = null;
    private CDCSwiperController cdcSwiperController;
    /**
     * Stays null until the first onReturnCardInfo call. A new map is created on each card read,
     * and onReturnPinBlock later completes it.
     */
    private Map<String, String> cardInfo;
    private DCSwiperControllerListener callBackPos;
    private String deviceName;
    /**
     * Remembers the device name of the last instance built, so getInstance can tell when to
     * rebuild.
     */
    static String tempRecordDeviceName = "";

    /**
     * Returns the existing instance only when one exists and the name matches the recorded one.
     * Otherwise it records the name and builds a new instance with its own controller. For
     * example, getInstance("P27") followed by getInstance("P84") creates two instances, and a
     * second getInstance("P84") returns the second one.
     */
    public static CJS3_SaiFu_PayManger getInstance(String tempDeviceName) {
        if (instance == null || !tempDeviceName.equals(tempRecordDeviceName)) {
            synchronized (CJS3_Newland_PayManger.class) {
                tempRecordDeviceName=tempDeviceName;
                instance = new CJS3_SaiFu_PayManger(tempDeviceName);
            }
        }
        return instance;
    }

    private CJS3_SaiFu_PayManger(String deviceName) {
        this.deviceName = deviceName;
        // The application context must be set before init, because init passes mContext to the
        // controller constructor.
        mContext = CustomApplcation.getInstance();
        init();
    }

    @Override
    public void init() {
        // Creates the controller only once per instance, with CallBackPos as its listener, so
        // every controller event for this instance goes through that inner class.
        if (cdcSwiperController == null) {
            this.callBackPos = new CallBackPos();
            cdcSwiperController = new CDCSwiperController(mContext, callBackPos);
            printLog("初始P27设备对象");
        }
    }

    @Override
    public String getDeviceNames() {
        return deviceName;
    }

    @Override
    public void getSKN() {
        // Queries the device on a background thread. The result returns through
        // onReturnDeviceInfo, which stores KSN in ksn and reports it with callback 6.
        new Thread() {
            @Override
            public void run() {
                printLog("获取SKN");
                cdcSwiperController.getDeviceInfo();
            }
        }.start();


    }

    @Override
    public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
        printLog("requestPosSignUp 更新工作密钥---进行签到!");
        // Expects exactly 120 characters, split into three 40-character parts: [0,40) is strPin,
        // [40,80) is strTrack and [80,120) is strDes. Any other length, or an empty string,
        // reports callback 16 without touching the device.
        if (TextUtils.isEmpty(strEncData) || strEncData.length() != 120) {
            printLog("------------------------写入密钥----no--------------------");
            callback(16, "");
        } else {
            printLog("------------------------写入密钥----yes--------------------");
            String strPin = strEncData.substring(0, 40);
            String strTrack = strEncData.substring(40, 80);
            String strDes = strEncData.substring(80);
            boolean bret = false;
            // "P27" imports only the third part. "P84" and "WM31" import the first and third
            // parts. Any other name leaves bret false and takes the failure path.
            if ("P27".equals(deviceName)) {
                bret = cdcSwiperController.importWorkingKey("", "", strDes);
            } else if ("P84".equals(deviceName)) {
                bret = cdcSwiperController.importWorkingKey(strPin, "", strDes);
            } else if ("WM31".equals(deviceName)) {
                bret = cdcSwiperController.importWorkingKey(strPin, "", strDes);
            }
            if (bret) {
                printLog("签到成功");
                callback(104, null);
            } else {
                //写入工作密钥失败，断开连接设备，通知写入密钥失败
                printLog("签到失败");
                // On a failed key import, the device is disconnected before failure code 16 is
                // reported, so the caller must reconnect before retrying.
                if (isDeviceConnected()) {
                    stopConnectionDevice();
                }
                callback(16, null);
            }
        }
    }

    @Override
    public void connectionDevice(Object t) {
        // The argument must be a BluetoothDevice or the cast throws. The name is stored in
        // tempBlueName even when it is empty.
        BluetoothDevice bluetooth = (BluetoothDevice) t;
        tempBlueName = bluetooth.getName();
        if (TextUtils.isEmpty(bluetooth.getName())) {
            callback(10, "连接设备异常");
            printLog("没有蓝牙设备，连接失败");
            return;
        }
        printLog("蓝牙设备连接");
        // Returns immediately; the outcome arrives later in onDeviceConnected or
        // onDeviceConnectedFailed.
        cdcSwiperController.connectDevice(bluetooth.getAddress(), 20L);
    }

    @Override
    public void stopConnectionDevice() {
        printLog("断开蓝牙设备连接");
        cdcSwiperController.disconnectDevice();
    }

    @Override
    public void cancelswiperCard() {
        cdcSwiperController.cancleTrans();
    }

    /**
     * Asks the reader for a PIN within a 30 value passed to the controller. The entered PIN comes
     * back through onReturnPinBlock, which attaches it to cardInfo.
     */
    private void getPinBlock() {
        if (cdcSwiperController != null) {
            cdcSwiperController.getPinBlock(30);
        } else {
            callback(10, "device_error");
        }
    }

    @Override
    public void destroy() {
        // Only clears references and does not disconnect. Because instance becomes null, the next
        // getInstance call builds a new controller even for the same name.
        cdcSwiperController = null;
        instance = null;
        printLog("销毁刷卡对象");
    }


    /**
     * Listener for all controller events, and it reads and writes the outer instance's fields.
     * Most failures and cancellations are reported as callback 10 with a message.
     */
    class CallBackPos implements DCSwiperControllerListener {

        @Override
        public void onReturnDeviceInfo(Map<String, String> map) {
            printLog(" 返回设备信息 onReturnDeviceInfo....");
            printLog("\tTERMINALSN: " + map.get("TERMINALSN"));
            printLog("\tKSN: " + map.get("KSN"));
            ksn = map.get("KSN");
            callback(6, ksn);
        }

        @Override
        public void onReturnFindCardData(Map<String, String> map) {

        }

        @Override
        public void onReturnICState(boolean b) {

        }

        @Override
        public void onReturnAPDUInfo(Map<String, String> map) {

        }

        @Override
        public void onDeviceScanStopped() {
            printLog(" 扫描结束 ");
        }

        @Override
        public void onDeviceScanning() {
            printLog(" 扫描设备中 ");
        }

        @Override
        public void onDeviceDisconnected() {
            printLog(" 设备断开连接 ");
            // A disconnect is reported with the same code 10 as other errors, so a caller can only
            // tell them apart by the message text.
            callback(10, "设备断开连接");
        }

        @Override
        public void onDeviceConnectedFailed() {
            printLog(" 设备连接失败 ");
            callback(10, "device_error");
        }

        @Override
        public void onDeviceConnected() {
            printLog(" ");
            // Uses code 13, the same code onReceiveGenerateQRCode uses for a successful display.
            callback(13, "打开设备成功");
        }

        @Override
        public void onDeviceListRefresh(List<DcBleDevice> bleDeviceList) {
            printLog(" 扫描到设备返回设备列表  ");
        }

        @Override
        public void onDetectedCard() {
            printLog(" ");
        }

        /**
         * Maps the listed codes to messages. For example, 1006 gives "请刷IC卡". Any unlisted code
         * keeps the default "异常错误", and every path ends in callback 10.
         */
        @Override
        public void onError(int i) {
            printLog("出现错误 ---》  " + i + "");
            StringBuffer sb = new StringBuffer();
            sb.append("状态码:" + i + "\n");
            String errMsg = "异常错误";
            if (i == 10001) {
                errMsg = "异常错误";
            } else if (i == 1002) {
                errMsg = "读卡号错误";
            } else if (i == 1003) {
                errMsg = "读卡号错误";
            } else if (i == 1004) {
                errMsg = "读卡号错误";

            } else if (i == 1005) {
                errMsg = "读卡号错误";

            } else if (i == 1006) {
                errMsg = "请刷IC卡";

            } else if (i == 1007) {
                errMsg = "设备正在通信中";
            } else if (i == 1008) {
                errMsg = "卡操作错误";

            } else if (i == 2000) {
                errMsg = "交易拒绝";
            } else if (i == 2001) {
                errMsg = "服务不允许";
            } else if (i == 2002) {
                errMsg = "交易异常";
            } else if (i == 2003) {
                errMsg = "蓝牙没有打开";
            }

            callback(10, errMsg);
        }

        @Override
        public void onNeedInsertICCard() {
            printLog(" 请插入IC卡，刷带磁条的IC卡时得到这个事件通知 ");
            // The prompt depends on the device name, and an unrecognised name produces no callback
            // at all.
            if ("P27".equals(deviceName)) {
                callback(10, "请插卡交易");
            } else if ("P84".equals(deviceName)) {
                callback(10, "请插卡或拍卡交易");
            } else if ("WM31".equals(deviceName)) {
                callback(10, "请插卡或拍卡交易");
            }
        }

        @Override
        public void onPressCancleKey() {
            callback(10, "取消刷卡");
        }

        @Override
        public void onReturnPinBlock(String s) {
            // cardInfo is null if no card has been read since this instance was created, and then
            // code 10 is reported instead of card data.
            if (cardInfo != null) {
                cardInfo.put("cardPwd", s);
                callback(8, cardInfo);
            } else {
                callback(10, "加密异常");
            }
        }

        @Override
        public void onReturnCardInfo(Map<String, String> cardInfos) {
            printLog(" 返回卡片信息 onReturnCardInfo....");
            // A fresh map is made per read, so fields from an earlier card never leak into this
            // one.
            cardInfo = new HashMap<String, String>();
            String isIC = cardInfos.get("ICCARDFLAG");
            printLog(" track2length :" + cardInfos.get("TRACK2LENGTH"));
            printLog(" track3length :" + cardInfos.get("TRACK3LENGTH"));
            printLog(" needpin :" + cardInfos.get("NEEDPIN"));
            printLog(" random :" + cardInfos.get("RANDOM"));

            String strPAN = cardInfos.get("CARDNUMBER");
            String strChipCode = cardInfos.get("KSN");
            String strEncTracks2 = cardInfos.get("TRACK2");
            String s = cardInfos.get("TRACK3");
            String needpin = cardInfos.get("NEEDPIN");
            String strRandomNum = cardInfos.get("RANDOM");
            // Timestamp of the read as twelve digits, two each for year, month, day, hour, minute
            // and second.
            String tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            // 卡的到期日，截取前4位 YYMM
            String tempValidDate = cardInfos.get("EXPIRED");
            // Keeps only the first four characters. For example, a six-character "ABCDEF" becomes
            // "ABCD", while values of four characters or fewer pass through unchanged.
            if (tempValidDate.length() > 4) {
                tempValidDate = tempValidDate.substring(0, 4);
            }
            String strValidDate = tempValidDate;
            //获取卡片序列号
            String strCardSequence = cardInfos.get("CRDSQN");
            String resultBytes = cardInfos.get("ICDATA");
            StringBuffer sb = new StringBuffer();
            sb.append("安全芯片号:\n" + strChipCode + "\n").append("终端号：\n" + strChipCode + "\n").append("等效二磁道加密数据:\n" + strEncTracks2 + "\n").append("加密的pin:\n" + needpin + "\n").append("生成的随机数:\n" + strRandomNum + "\n").append("卡号明文:\n" + strPAN + "\n").append("23域卡片序列号:\n" + strCardSequence + "\n").append("55域数据:\n" + resultBytes);
            // A flag of "02" or "03" takes the chip path. Any other value, including a missing
            // flag, is treated as magnetic stripe.
            if (isIC != null && (isIC.equals("02") || isIC.equals("03"))) {
                printLog("前为IC卡");
                cardInfo = new HashMap<>();
                cardInfo.put("cardNo", strPAN);
                cardInfo.put("divNo", strChipCode);
                cardInfo.put("trackMsgTwo", strEncTracks2);
                cardInfo.put("transTime", tradeTime);
                cardInfo.put("expiryDate", strValidDate);
                cardInfo.put("Div_random", strRandomNum);
                // Pads a two-character sequence to three characters, so "01" becomes "001". Other
                // lengths are stored as they are.
                if (strCardSequence.length() == 2) {
                    strCardSequence = "0" + strCardSequence;
                }
                cardInfo.put("seq", strCardSequence);
                cardInfo.put("icMsg", resultBytes);
                // "P27" reports the card at once with callback 8. "P84" and "WM31" first request a
                // PIN, and the card is reported from onReturnPinBlock with cardPwd added. For any
                // other name the map is filled but nothing is reported.
                if ("P27".equals(deviceName)) {
                    if (isIC.equals("02")) {
                        //ic卡
                        cardInfo.put("isICcard", "Yes");//是否IC卡
                        cardInfo.put("readCardType", "ic");
                        cardInfo.put("diviDevice", "P27");
                    } else if (isIC.equals("03")) {
                        //闪付
                        cardInfo.put("isICcard", "Yes");//是否IC卡
                        cardInfo.put("readCardType", "quickPass");
                        cardInfo.put("diviDevice", "P27");
                    }
                    callback(8, cardInfo);
                } else if ("P84".equals(deviceName)) {
                    if (isIC.equals("02")) {
                        //ic卡
                        cardInfo.put("isICcard", "Yes");//是否IC卡
                        cardInfo.put("readCardType", "ic");
                        cardInfo.put("diviDevice", "P84");
                    } else if (isIC.equals("03")) {
                        //闪付
                        cardInfo.put("isICcard", "Yes");//是否IC卡
                        cardInfo.put("readCardType", "quickPass");
                        cardInfo.put("diviDevice", "P84");
                    }
                    getPinBlock();
                } else if ("WM31".equals(deviceName)) {
                    if (isIC.equals("02")) {
                        //ic卡
                        cardInfo.put("isICcard", "Yes");//是否IC卡
                        cardInfo.put("readCardType", "ic");
                        cardInfo.put("diviDevice", "WM31");
                    } else if (isIC.equals("03")) {
                        //闪付
                        cardInfo.put("isICcard", "Yes");//是否IC卡
                        cardInfo.put("readCardType", "quickPass");
                        cardInfo.put("diviDevice", "WM31");
                    }
                    getPinBlock();
                }

            } else {
                printLog("当前为磁条卡");

                // Uses the map created at the start of this method. Unlike the chip path, it
                // stores no seq or icMsg.
                cardInfo.put("cardNo", strPAN);
                cardInfo.put("divNo", strChipCode);
                cardInfo.put("trackMsgTwo", strEncTracks2);
                cardInfo.put("Div_random", strRandomNum);
                cardInfo.put("transTime", tradeTime);
                cardInfo.put("expiryDate", strValidDate);
                cardInfo.put("isICcard", "No");//是否IC卡
                cardInfo.put("readCardType", "track");
                // The per-device split matches the chip path: "P27" reports immediately, while
                // "P84" and "WM31" wait for the PIN block.
                if ("P27".equals(deviceName)) {
                    cardInfo.put("diviDevice", "P27");
                    callback(8, cardInfo);
                } else if ("P84".equals(deviceName)) {
                    cardInfo.put("diviDevice", "P84");
                    getPinBlock();
                } else if ("WM31".equals(deviceName)) {
                    cardInfo.put("diviDevice", "WM31");
                    getPinBlock();
                }
            }
            printLog("onReturnCardInfo..end.");
        }

        @Override
        public void onTimeout() {
            printLog(" 刷卡超时 ");
            callback(10, "刷卡超时");
        }

        @Override
        public void onWaitingForCardSwipe() {
            printLog("已经检测到刷卡器，进入等待刷卡或者其他指令状态  onWaitingForCardSwipe()");
            callback(9, "马上就好..");
        }

        @Override
        public void onWaitingForDevice() {
            printLog(" 等待插入刷卡器 设备未插入时启动刷卡器会得到这个事件通知  ");
        }

        @Override
        public void onReceiveGenerateQRCode(boolean result) {
            if (result) {
                printLog("二维码显示成功");
                callback(13, "二维码显示成功");
            } else {
                printLog("二维码显示失败");
                callback(10, "二维码显示失败");
            }

        }
    }

    @Override
    public void swiperCard(HashMap<String, String> data) {
        //生成随机数
        StringChange.randomByte(3);
        // Starts a swipe only when the inherited connection flag is set. The amount comes from the
        // "money" entry, and the card data later arrives in onReturnCardInfo.
        if (deviceConnected) {
            cdcSwiperController.setSwiperParameters(1, new Integer(2));
            cdcSwiperController.startSwiper(data.get("money"), 30L);
        } else {
            //请连接刷卡器
            callback(15, mContext.getString(R.string.no_device));
        }
    }

    @Override
    public void showQRCode(String type, String content) {
        // The controller takes the content before the type, which is the reverse of this method's
        // parameter order. The display result comes back through onReceiveGenerateQRCode.
        cdcSwiperController.showQRCode(content, type, 60);
    }
}
