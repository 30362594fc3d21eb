/*
 * Wraps a BlueManager and turns app requests to a card reader into device commands, reporting
 * every outcome through DCSwiperControllerListener callbacks. Short operations (device info,
 * APDUs, power on/off, key import, MAC, PIN encryption, RFID init/APDU/power) block the calling
 * thread, with isTransfering set around the call so that a second request meanwhile is refused.
 * Long operations (card read, PIN entry, QR display, card search) run on a new thread, store the
 * reply in the shared resMap field and post a message to mHandler, which clears the flag and
 * parses the reply. A card read has two stages: startSwiper's reply names the card kind, and
 * dealOpenDevice then posts the message that starts the matching read. Replies are string maps
 * whose "0000" entry carries a status, and the parsers treat "0001" as failure and "0002" as
 * timeout. The expected order is construct, startScan, connectDevice, then card operations;
 * resetSwiperController releases the manager and ends the object's use.
 */
package com.zaldalia.p27.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.model.BlueManager;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.DCPackageOrder;
import com.zaldalia.p27.lib.util.DcConstant;
import com.zaldalia.p27.lib.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Must be constructed on a thread that has a Looper, such as the main thread, because both Handler
 * fields are created with the no-argument constructor during construction and then deliver every
 * asynchronous callback on that thread.
 */
public class CDCSwiperController {
    /**
     * These values are passed to onError; errorHandler also uses a message's what field directly
     * as one of these codes, so the values double as message identifiers there.
     */
    public final static int DCSWIPER_ERROR_OK = 0;
    public final static int DCSWIPER_ERROR_READ_CARDNUMBER = 1002;  //读取卡号错误
    public final static int DCSWIPER_ERROR_READ_TRACK1 = 1003;      //读取1磁道错误
    public final static int DCSWIPER_ERROR_READ_TRACK2 = 1004;      //读取2磁道错误
    public final static int DCSWIPER_ERROR_READ_TRACK3 = 1005;      //读取3磁道错误
    public final static int DCSWIPER_ERROR_SWIPER_IC = 1006;        //刷的是IC卡
    public final static int DCSWIPER_ERROR_TRANSMITING = 1007;      //上一个指令正在处理中，如果想做其它操作，请先停止当前指令，然后再进行其它操作
    public final static int DCSWIPER_ERROR_OPERATE_CARD = 1008;     //打开或操作卡出错
    public final static int DCSWIPER_ERROR_NEED_SWIPER = 1010;      //参数错误，未刷磁条卡
    public final static int DCSWIPER_ERROR_TRANS_REFUSE = 2000;     //交易被拒绝
    public final static int DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW = 2001;   //服务不允许
    public final static int DCSWIPER_ERROR_TRANS_EXCEPTION = 2002;          //交易异常
    public final static int DCSWIPER_ERROR_BLT_SERVICE_DONT_USE = 2003;     //蓝牙服务不可用
    public final static int DCSWIPER_ERROR_FAILED = 10001;          //操作失败


    /**
     * Keys of the maps handed to onReturnCardInfo, onReturnDeviceInfo and onReturnAPDUInfo; the
     * values are strings copied from device replies. TAG59 is also written into resMap by the
     * worker threads before the reply is parsed.
     */
    public final static String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";
    public final static String DCSWIPER_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    public final static String DCSWIPER_RETURN_MAP_KEY_TRACK1 = "TRACK1";
    public final static String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";
    public final static String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    public final static String DCSWIPER_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";
    public final static String DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
    public final static String DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
    public final static String DCSWIPER_RETURN_MAP_KEY_KSN = "KSN";
    public final static String DCSWIPER_RETURN_MAP_KEY_RANDOM = "RANDOM";
    public final static String DCSWIPER_RETURN_MAP_KEY_CRDSQN = "CRDSQN";
    public final static String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";
    public final static String DCSWIPER_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";		//字符串内容为“00”表示不需要输入密码，“01”表示需要输入密码
    public final static String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";
    public final static String DCSWIPER_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
    public final static String DCSWIPER_RETURN_MAP_KEY_APDURSULT = "APDURSULT";
    public final static String DCSWIPER_RETURN_MAP_KEY_TAG59 = "TAG59";


    private static final String TAG = "CDCSwiperController";
    private Context m_ctx = null;
    private DCSwiperControllerListener m_swiperControllerListener = null;



    /**
     * Owned by this controller: created in the constructor with listener as its event sink and
     * destroyed, then set to null, in resetSwiperController.
     */
    private BlueManager m_blueManager = null;
    /**
     * BluetoothAdapter.getDefaultAdapter returns null when the phone has no Bluetooth; startScan
     * then returns without any callback, while connectDevice reports
     * DCSWIPER_ERROR_BLT_SERVICE_DONT_USE.
     */
    private BluetoothAdapter m_bluetoothAdapter = null;
    /**
     * Refilled by changeList on each scan hit and passed to onDeviceListRefresh; the listener
     * receives this same list object, so its contents are replaced on the next hit.
     */
    private List<DcBleDevice> list = new ArrayList<DcBleDevice>();
    /**
     * Written by the worker threads and read on the handler thread after their message arrives;
     * card reads, PIN entry, QR display and card search all share this one field, which is why
     * they must not overlap.
     */
    private Map<String, String> resMap = null;				//接收SDK调用结果
    /**
     * Last parsed card result; it becomes null when the parser reported a failure.
     */
    private Map<String, String> cardInfos = null;
    /**
     * While true, public operations report DCSWIPER_ERROR_TRANSMITING instead of starting
     * (showQRCode just returns); it is set before a request starts and cleared when its reply is
     * handled or the link drops.
     */
    private boolean isTransfering = false;					//蓝牙指令执行状态
    /**
     * Only setSwiperParameters(1, …) changes it; it is sent with the swipe, PBOC, contactless and
     * PIN-block requests, and getPinBlock accepts only 2 or 4.
     */
    private int m_transType = 0;							//交易类型
    /**
     * startSwiper fills it, substituting "0.01" for a null or empty amount, and the later PBOC,
     * contactless and PIN-block requests reuse it.
     */
    private String m_amount = ""; 					//交易金额（例：0.01）
    /**
     * startSwiper resets it to 0x03 before each read and the handler sets it to the kind actually
     * read; encryptPin picks its key type from it.
     */
    private char m_cardType = 0X03;							//01 磁条卡  02 IC卡  03 RFID卡
    /**
     * Card number from the most recent successful parse, with every 'F' removed.
     */
    private String m_cardNumber="";
    /**
     * Refreshed by _getDeviceInfo from reply entry "06" at every startSwiper and copied into the
     * KSN key of each card result.
     */
    private String m_KSN="";

    /**
     * 构造函数
     * @param ctx				Android上下文
     * @param cswiperControllerListener		CDCSwiperController回调接口
     */
    public CDCSwiperController(Context ctx, DCSwiperControllerListener cswiperControllerListener){

        m_ctx = ctx;
        m_swiperControllerListener = cswiperControllerListener;
        // BlueManager reports scan and connection events to listener, which forwards them to
        // mHandler; both are field initializers, so they already exist when this line runs.
        m_blueManager = BlueManager.creatBlueManager(m_ctx, listener);
        // The adapter is fetched after the manager, so a null adapter still leaves a manager in
        // place for the null-checked methods.
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 重置CSWIPER控制器
     */
    public void resetSwiperController(){

        // Clears the transaction state and destroys the manager. Afterwards only stopScan,
        // disconnectDevice, cancleTrans and isConnected check m_blueManager for null, so every
        // other method dereferences a null manager and the instance should not be used again.
        isTransfering = false;
        list.clear();
        resMap = null;
        cardInfos = null;
        m_transType = 0;
        m_amount = "";
        m_cardType = 0X03;
        m_cardNumber = "";
        m_blueManager.onDestroy();
        m_blueManager = null;
        m_bluetoothAdapter = null;
        m_ctx = null;
    }

    /**
     * 开始扫描POS设备<br>
     * @param filterName 匹配蓝牙名称（例:String btName[] = {"AU_620","DCSWIPER","ZZ"};）
     * @param timeout	超时时间(秒)
     */
    public void startScan(String filterName[], long timeout){
        DCCharUtils.showLogD(TAG, "enter startScan ......");
        List<String> btNameFilter = null;

        // Without an adapter the call ends here with no callback at all.
        if (m_bluetoothAdapter == null){
            return;
        }
        if (!m_bluetoothAdapter.isEnabled()) { //未打开蓝牙
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
        }else{
            // A null or empty array leaves btNameFilter null, and that null is passed on as-is to
            // setNameFilter.
            if (filterName != null && filterName.length != 0){
                btNameFilter = new ArrayList<String>();
                for (int i = 0; i < filterName.length; i++){
                    btNameFilter.add(filterName[i]);
                }
            }
            // onDeviceScanning fires before discovery begins; found devices arrive later through
            // listener.scanDeviceState, changeList and message 1063, and the end of the scan
            // through message 1064.
            m_swiperControllerListener.onDeviceScanning();
            m_blueManager.setNameFilter(btNameFilter);
            // The timeout is given in seconds and converted to milliseconds, e.g. 10 becomes
            // 10000.
            m_blueManager.startDiscovery(1000*timeout);
        }

    }

    /**
     * 停止扫描POS设备
     */
    public void stopScan(){
        DCCharUtils.showLogD(TAG, "enter stopScan ......");
        // Null-checked, so it may still be called after resetSwiperController.
        if (m_blueManager != null){
            m_blueManager.stopDiscovery();
        }
    }

    /**
     * 连接设备<br>
     * @param devAddress 蓝牙设备地址
     * @param timeout  超时时间(秒)
     */
    public void connectDevice(String devAddress, long timeout){
        DCCharUtils.showLogD(TAG, "enter connectDevice ......");
        // The outcome arrives later through conDeviceState: state 1 leads to onDeviceConnected, 0
        // to onDeviceConnectedFailed, anything else to onDeviceDisconnected.
        if(m_bluetoothAdapter == null || !m_bluetoothAdapter.isEnabled()){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
        }else{
            // Seconds are converted to milliseconds, as in startScan.
            m_blueManager.startConnect(devAddress , 1000*timeout);
        }
    }

    /**
     * 断开与设备的连接
     */
    public void disconnectDevice(){
        DCCharUtils.showLogD(TAG, "enter disconnectDevice ......");
        if (m_blueManager != null){
            // Any running transaction is cancelled before the link is closed.
            m_blueManager.cancleTrans();
            m_blueManager.disconnectDevice();
        }
    }

    /**
     * 取消当前交易
     */
    public void cancleTrans(){
        if (m_blueManager != null){
            m_blueManager.cancleTrans();
        }
    }

    /**
     * 判定当前是否已连接设备
     */
    public boolean isConnected(){
        // Returns false once the manager has been released by resetSwiperController.
        boolean bResult = false;
        if (m_blueManager != null){
            bResult = m_blueManager.isConnected();
        }
        return bResult;
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo(){
        DCCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
        // Runs on the caller's thread; the flag brackets the blocking call so a concurrent request
        // is refused with DCSWIPER_ERROR_TRANSMITING.
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            isTransfering = true;
            Map<String, String> devinfos = m_blueManager.getDeviceInfo();
            isTransfering = false;
            if(devinfos == null){
                DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            }else{
                // Status "0001" is a failure and "0002" a timeout; any other status, including a
                // missing one, is treated as success.
                String state = devinfos.get("0000");
                if("0001".equals(state)){
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                }else if("0002".equals(state)){
                    m_swiperControllerListener.onTimeout();
                }else{
                    Map<String, String> returnDevinfos = new HashMap<String, String>();
                    // Reply entry "01" becomes TERMINALSN and "06" becomes KSN; an absent entry is
                    // stored as a null value.
                    returnDevinfos.put(DCSWIPER_RETURN_MAP_KEY_TERMINALSN, devinfos.get("01"));
                    returnDevinfos.put(DCSWIPER_RETURN_MAP_KEY_KSN, devinfos.get("06"));
                    m_swiperControllerListener.onReturnDeviceInfo(returnDevinfos);
                }
            }
        }
    }

    /**
     * 向IC卡发送APDU指令
     */
    public void ICSendApdu(String apdustr){
        DCCharUtils.showLogD(TAG, "enter SendICApdu ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            isTransfering = true;
            // The APDU arrives as a hex string, two characters per byte, and is sent as bytes.
            Map<String, String> apduinfos = m_blueManager.SendICApdu(DCCharUtils.hexString2ByteArray(apdustr));
            isTransfering = false;
            // A null reply produces no callback.
            if(apduinfos != null){
                // Status "0000" returns the response from entry "01" through onReturnAPDUInfo,
                // "0006" is reported as onReturnICState(false), and every other status as
                // DCSWIPER_ERROR_FAILED.
                if(apduinfos.get("0000").equals("0000")){

                    Map<String, String> returnapduinfos = new HashMap<String, String>();
                    returnapduinfos.put(DCSWIPER_RETURN_MAP_KEY_APDURSULT, apduinfos.get("01"));
                    m_swiperControllerListener.onReturnAPDUInfo(returnapduinfos);

                }else if(apduinfos.get("0000").equals("0006")){
                    m_swiperControllerListener.onReturnICState(false);
                }else{
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                }
            }
        }
    }

    /**
     * 获取IC卡状态
     */
    public void GetICState(){
        DCCharUtils.showLogD(TAG, "enter GetICState ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            isTransfering = true;
            Map<String, String> apduinfos = m_blueManager.GetICState();
            isTransfering = false;
            // Only status "0000" (reported as true) and "0006" (false) produce a callback; a null
            // reply or another status gives none.
            if(apduinfos != null){
                if(apduinfos.get("0000").equals("0000")){
                    m_swiperControllerListener.onReturnICState(true);
                }else if(apduinfos.get("0000").equals("0006")){
                    m_swiperControllerListener.onReturnICState(false);
                }
            }
        }
    }

    /**
     * IC卡上电，返回ATR
     */
    public String ICPowerOn(){
        String AtrStr = null;
        DCCharUtils.showLogD(TAG, "enter ICPowerOn ......");
        // The ATR from entry "01" is returned only when the status is outside "0001", "0002" and
        // "0006"; every other path returns null after the callback it triggers, "0006" being
        // reported as onNeedInsertICCard.
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            isTransfering = true;
            Map<String, String> macResMap = m_blueManager.ICPowerOn();
            isTransfering = false;
            if(macResMap == null){
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                return AtrStr;
            }
            String state =  macResMap.get("0000");
            if("0001".equals(state)){
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            }else if("0002".equals(state)){
                m_swiperControllerListener.onTimeout();
            }else if("0006".equals(state)){
                m_swiperControllerListener.onNeedInsertICCard();
            }else{
                AtrStr = macResMap.get("01");
                DCCharUtils.showLogD(TAG, "AtrStr..."+AtrStr);
                return AtrStr;
            }
        }
        return AtrStr;
    }

    /**
     * IC卡下电
     */
    public boolean ICPowerOff(){
        boolean bRet = false;
        DCCharUtils.showLogD(TAG, "enter ICPowerOff ......");
        // Returns false after the matching callback when the device is not connected or busy,
        // otherwise the manager's result; no callback reports success.
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            isTransfering = true;
            bRet = m_blueManager.ICPowerOff();
            isTransfering = false;
        }
        return bRet;
    }

    /**
     * Called by startSwiper to refresh m_KSN from reply entry "06" before a card read; success is
     * not reported to the listener, while failures and timeouts are reported as in getDeviceInfo.
     */
    private void _getDeviceInfo(){
        DCCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            isTransfering = true;
            Map<String, String> devinfos = m_blueManager.getDeviceInfo();
            isTransfering = false;
            if(devinfos == null){
                DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            }else{
                String state = devinfos.get("0000");
                if("0001".equals(state)){
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                }else if("0002".equals(state)){
                    m_swiperControllerListener.onTimeout();
                }else{
                    Map<String, String> returnDevinfos = new HashMap<String, String>();
                    m_KSN = devinfos.get("06");
                }
            }
        }
    }


    /**
     * 设置刷卡参数，type为1时设置交易类型
     * @param type
     * @param data
     */
    public void setSwiperParameters(int type, Object data){
        DCCharUtils.showLogD(TAG, "enter setSwiperParameters ......");
        switch (type)
        {
            case 1:
                // data may be an Integer or a numeric String, since it is converted through its
                // string form; a non-numeric value makes parseInt throw NumberFormatException.
                // Types other than 1 are ignored.
                m_transType = Integer.parseInt(String.valueOf(data));
                break;

            default:
                break;
        }
    }

    /**
     * BlueManager calls these methods on its own thread, so each event is turned into a message
     * for mHandler rather than calling the app listener directly.
     */
    private BlueStateListener listener = new BlueStateListener(){
        @Override
        public void scanDeviceState(int state, DcBleDevice devices) {
            DCCharUtils.showLogD(TAG, "state::"+state);
            // State 1 copies the manager's list first, so onDeviceListRefresh (message 1063) sees
            // the new devices; state 0 leads to onDeviceScanStopped (1064); other states are
            // ignored.
            if(state == 1){
                changeList();
                if(mHandler != null){
                    mHandler.sendEmptyMessage(1063);
                }
            }else if(state == 0){
                if(mHandler != null){
                    mHandler.sendEmptyMessage(1064);
                }
            }
        }

        @Override
        public void conDeviceState(int state, DcBleDevice device) {

            DCCharUtils.showLogD(TAG, "state::"+state);
            // 0 maps to message 1002 (onDeviceConnectedFailed), 1 to 1001 (onDeviceConnected) and
            // any other value to 1004 (onDeviceDisconnected).
            if(state == 0){
                if(mHandler != null){
                    mHandler.sendEmptyMessage(1002);
                }
            }else if(state == 1){
                if(mHandler != null){
                    mHandler.sendEmptyMessage(1001);
                }
            }else{
                if(mHandler != null){
                    mHandler.sendEmptyMessage(1004);
                }
            }

        }

        @Override
        public void deviceNoConnect() {
            if(mHandler != null){
                mHandler.sendEmptyMessage(1003);
            }
        }

    };

    /**
     * 开始刷卡交易
     * @param amount 交易金额，为空时使用0.01
     * @param timeout 超时时间
     */
    public void startSwiper(String amount,long timeout){
        DCCharUtils.showLogD(TAG, "enter startSwiper ......");
        // Starts the first stage of a card read: the manager waits for any card, its reply is
        // posted as message 1014, and dealOpenDevice then starts the read that matches the card
        // kind.
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            if(amount == null || "".equals(amount)){
                m_amount = "0.01";
            }else{
                m_amount = amount;
            }
            // Runs before isTransfering is set, because _getDeviceInfo refuses to run while the
            // flag is true; it refreshes m_KSN for the card result and blocks the caller until it
            // returns.
            _getDeviceInfo();

            // The flag is set before onWaitingForCardSwipe and the thread start, so a request made
            // from inside that callback is already refused.
            isTransfering = true;
            m_swiperControllerListener.onWaitingForCardSwipe();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset to 0x03 so that encryptPin fails with DCSWIPER_ERROR_OPERATE_CARD
                    // until this read completes as a magnetic-stripe or IC card.
                    m_cardType = 0X03;
                    if(m_blueManager != null){
                        // The long timeout is narrowed to int and passed without conversion,
                        // unlike startScan and connectDevice, which multiply by 1000.
                        resMap = m_blueManager.startCSwiper(m_transType, m_amount, m_cardType, (int)timeout);
                        DCCharUtils.showLogD(TAG, "startCSwiper end......");
                        // Posting to mHandler moves the handling to the handler thread, where
                        // resMap is read once this thread has written it.
                        mHandler.sendEmptyMessage(1014);	//刷卡结束
                    }else{
                        DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
                    }
                }
            }).start();
        }
    }

    /**
     * 导入PIN、MAC、DES工作密钥
     * @param strPin PIN密钥（16进制字符串）
     * @param strMac MAC密钥（16进制字符串）
     * @param strDes DES密钥（16进制字符串）
     * @return 是否导入成功
     */
    public boolean importWorkingKey(String strPin,String strMac,String strDes){
        boolean bRet = false;
        DCCharUtils.showLogD(TAG, "enter importWorkingKey ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            byte[] pinKey = new byte[0];
            byte[] macKey = new byte[0];
            byte[] desKey = new byte[0];

            int pinLen = 0;
            int macLen = 0;
            int desLen = 0;

            if(strPin != null){
                pinLen = strPin.length();
                pinKey = DCCharUtils.hexString2ByteArray(strPin);
            }
            if(strMac != null){
                macLen = strMac.length();
                macKey = DCCharUtils.hexString2ByteArray(strMac);
            }
            if(strDes != null){
                desLen = strDes.length();
                desKey = DCCharUtils.hexString2ByteArray(strDes);
            }
            // At least one key must be given; if all three are null or empty the call reports
            // DCSWIPER_ERROR_FAILED and returns false.
            if(desLen == 0 && pinLen == 0 && macLen == 0){
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            }else{

                // Lengths are counted in hex characters, so each key takes half as many bytes. For
                // example, three 32-character keys give a 48-byte buffer laid out as PIN, MAC,
                // DES. A null key takes no room.
                byte[] data = new byte[pinLen/2+macLen/2+desLen/2];
                System.arraycopy(pinKey, 0, data, 0, pinKey.length);
                System.arraycopy(macKey, 0, data, pinKey.length, macKey.length);
                System.arraycopy(desKey, 0, data, pinKey.length + macKey.length, desKey.length);

                isTransfering = true;
                // The combined buffer goes out in one loadWorkKey call; its result is the return
                // value and no listener callback follows success.
                bRet = m_blueManager.loadWorkKey(1, data, null);
                isTransfering = false;
            }
        }
        return bRet;
    }

    /**
     * 计算MAC
     * @param macData 需要计算MAC的数据，16进制字符串，两个字符表示一个Byte，长度须为偶数
     * @return MAC的16进制字符串
     */
    public String calcMac(String macData){
        String s = null;
        DCCharUtils.showLogD(TAG, "enter calcMac ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else if(macData == null || macData.length() == 0 || macData.length()%2 != 0){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        }else{
            isTransfering = true;
            Map<String, String> macResMap = m_blueManager.calcMac(1, DCCharUtils.hexString2ByteArray(macData), true);
            isTransfering = false;
            // dealMacTLV reports failures and timeouts to the listener and returns the converted
            // MAC, or null.
            s = dealMacTLV(macResMap);
        }

        return s;
    }

    /**
     * 加密PIN
     * @param strPin 需要加密的PIN
     * @return 加密后的PIN
     */
    public String encryptPin(String strPin){
        String s = null;
        DCCharUtils.showLogD(TAG, "enter encryptPin ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else{
            // The key type follows the last card read: 1 after a magnetic-stripe read (0x01), 0
            // after an IC read (0x02). After a contactless read, or before any read has finished,
            // the type is 0x03 and the call fails with DCSWIPER_ERROR_OPERATE_CARD.
            int type = 1;
            if(m_cardType == 0X01){
                type = 1;
            }else if(m_cardType == 0X02){
                type = 0;
            }else{
                m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
                return s;
            }
            // DCPackageOrder.getPinBlockNoPan formats the PIN into a hex block, which is sent as
            // bytes.
            String pinBlockStr = DCPackageOrder.getPinBlockNoPan(strPin);
            isTransfering = true;
            // This local map shadows the resMap field, so a result stored by an asynchronous
            // operation is left untouched.
            Map<String, String> resMap = m_blueManager.getPinBlock(DCCharUtils.hexString2ByteArray(pinBlockStr), type);
            isTransfering = false;
            s = dealPinBlock(resMap);
        }
        return s;

    }

    /**
     * 获取PinBlock
     * @param timeout
     */
    public void getPinBlock(int timeout){
        DCCharUtils.showLogD(TAG, "enter getPinBlock ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
        }else if(isTransfering){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        }else if(m_cardType != 0X01 && m_cardType != 0X02 && m_cardType != 0X03){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
        }else if(m_transType != 2 && m_transType != 4){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
        }else if(m_amount == null || m_amount.length() == 0){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
        }else{
            isTransfering = true;
            // PIN entry runs on a worker thread; its reply goes through message 1032 to
            // dealPinBlockForListener, which reports onReturnPinBlock, onPressCancleKey, onTimeout
            // or an error.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(m_blueManager != null){
                        resMap = m_blueManager.getPinBlock(timeout,m_cardType, m_transType, m_amount);
                        mHandler.sendEmptyMessage(1032);
                    }else{
                        DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
                    }
                }
            }).start();

        }
    }

    /**
     * 显示二维码
     * @param content 二维码内容
     * @param timeout 超时时间，为0时使用30
     */
    public void showQRCode(String content, String type, int timeout){
        DCCharUtils.showLogD(TAG, "enter showQRCode ......");
        // Failures here are reported only through onReceiveGenerateQRCode(false), never onError;
        // while another operation runs, the call is dropped without any callback.
        if(!m_blueManager.isConnected()){
            DCCharUtils.showLogD(TAG, "enter 无蓝牙连接 ......");
            m_swiperControllerListener.onReceiveGenerateQRCode(false);
        }else if(isTransfering){
            //正在执行指令时不处理
        }else{
            if(content == null || content.length() == 0){
                DCCharUtils.showLogD(TAG, "enter 数据错误11 ......");
                m_swiperControllerListener.onReceiveGenerateQRCode(false);
                return;
            }
            try{
                // The content is encoded as GBK bytes and converted by showResult16Str into the
                // string sent to the device; if the encoding throws, the original text is kept
                // unchanged.
                byte[] databytes = content.getBytes("GBK");
                content = DCCharUtils.showResult16Str(databytes);
            }catch(Exception e){

            }
            // The limit applies to the converted string, so more than 200 characters after
            // conversion is rejected.
            if (TextUtils.isEmpty(content) || content.length() > 200){
                DCCharUtils.showLogD(TAG, "enter 数据错误22 ......");
                m_swiperControllerListener.onReceiveGenerateQRCode(false);
                return;
            }
            final String data = content;
            // A timeout of 0 becomes 30; any other value is passed through unchanged.
            if(timeout == 0){
                timeout = 30;
            }
            // type is left-padded with zeros to two characters, e.g. "5" becomes "05"; a type of
            // two or more characters is left as it is.
            int count = 2-type.length();
            for(int i = 0; i < count; i++){
                type = "0" + type;
            }
            // Final copies are needed because the Runnable can only capture effectively final
            // locals, and content, type and timeout were all reassigned above.
            final String typeTwo = type;
            final int timeoutTwo = timeout;

            isTransfering = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(m_blueManager != null){
                        // The reply posts message 1071, which reports true only when the reply
                        // status is "0000".
                        resMap = m_blueManager.showQRCode(data, typeTwo, timeoutTwo);
                        mHandler.sendEmptyMessage(1071);
                    }else{
                        // The flag is cleared here because no message will be posted to clear it.
                        isTransfering = false;
                        DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
                    }
                }
            }).start();

        }
    }


    /**
     * Called from scanDeviceState before message 1063 is posted, so the handler hands over the
     * list with the new contents; the address of each device is logged.
     */
    private void changeList(){
        list.clear();
        List<DcBleDevice> t_list = m_blueManager.getDeviceList();
        Iterator<DcBleDevice> its = t_list.iterator();
        while(its.hasNext()){
            DcBleDevice t_device = its.next();
            DCCharUtils.showLogE(TAG, "address::"+t_device.getAddress());
            list.add(t_device);
        }
    }

    /**
     * Every result of an asynchronous operation and every Bluetooth event reaches the app listener
     * through this handler, on the thread that constructed the controller.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1001:	//连接成功
                    m_swiperControllerListener.onDeviceConnected();
                    break;
                case 1002:	//连接失败
                    // Connection failure, disconnection and waiting-for-device all clear
                    // isTransfering, so a request cut off by a dropped link does not block later
                    // calls.
                    isTransfering = false;
                    m_swiperControllerListener.onDeviceConnectedFailed();
                    break;
                case 1004:			//断开连接
                    isTransfering = false;
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_DISCONNECTED");
                    m_swiperControllerListener.onDeviceDisconnected();
                    break;
                case 1003:	//等待设备连接
                    isTransfering = false;
                    m_swiperControllerListener.onWaitingForDevice();
                    break;
                case 1014:									//操作设备
                    // The flag is cleared before dealOpenDevice, because dealOpenDevice posts the
                    // second-stage message only while the flag is false.
                    isTransfering = false;
                    dealOpenDevice(resMap);
                    break;
                case 1021:									//刷磁条卡
                    // Magnetic-stripe stage: the card data is read on a worker thread, and the
                    // TAG59 string from get59 is added before message 1022 is posted.
                    isTransfering = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = m_blueManager.getCardNumber();
                            if(resMap != null){
                                resMap.put(DCSWIPER_RETURN_MAP_KEY_TAG59, get59());
                            }
                            mHandler.sendEmptyMessage(1022);
                        }
                    }).start();
                    break;
                case 1022:									//返回磁条卡信息
                    isTransfering = false;
                    // getTrackInfoTLV has already called the listener when it returns null, so
                    // nothing more is reported here.
                    cardInfos = getTrackInfoTLV(resMap);
                    if(cardInfos != null){
                        // The card type is recorded only on success; encryptPin then uses key type
                        // 1.
                        m_cardType = 0X01;
                        cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG,"01");
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }
                    break;
                case 1025:									//插卡
                    // IC stage: the manager runs a PBOC transaction with the stored transaction
                    // type and amount, TAG59 is added, and message 1026 handles the reply.
                    isTransfering = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DCCharUtils.showLogD(TAG, "dealPBOCStandTrans before..."+String.valueOf(m_transType));
                            resMap = m_blueManager.dealPBOCStandTrans(m_transType, m_amount);
                            if(resMap != null){
                                resMap.put(DCSWIPER_RETURN_MAP_KEY_TAG59, get59());
                            }
                            mHandler.sendEmptyMessage(1026);
                        }
                    }).start();
                    break;
                case 1026:									//返回IC卡信息
                    isTransfering = false;
                    // IC and contactless replies share dealPBOCTransTLV; only the recorded card
                    // type and the ICCARDFLAG value ("02" or "03") differ.
                    cardInfos = dealPBOCTransTLV(resMap);
                    if(cardInfos != null){
                        m_cardType = 0X02;
                        cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG,"02");
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }

                    break;
                case 1032:									//获取PinBlock
                    isTransfering = false;
                    dealPinBlockForListener(resMap);
                    break;

                case 1063:									//设备搜索到配对列表
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_SUCCESS");
                    // list was refreshed by changeList just before this message was posted.
                    m_swiperControllerListener.onDeviceListRefresh(list);
                    break;
                case 1064:									//设备搜索结束
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_OVER");
                    m_swiperControllerListener.onDeviceScanStopped();
                    break;
                case 1066:									//挥卡
                    // Contactless stage: same flow as the IC stage but through getPBOCRFIDTrans,
                    // ending in message 1067.
                    isTransfering = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = m_blueManager.getPBOCRFIDTrans(m_transType, m_amount);
                            if(resMap != null){
                                resMap.put(DCSWIPER_RETURN_MAP_KEY_TAG59, get59());
                            }
                            mHandler.sendEmptyMessage(1067);
                        }
                    }).start();
                    break;
                case 1067:									//返回非接卡信息
                    isTransfering = false;
                    cardInfos = dealPBOCTransTLV(resMap);
                    if(cardInfos != null){
                        m_cardType = 0X03;
                        cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG,"03");
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }

                    break;
                case 1068:							//返回寻卡结果
                    isTransfering = false;
                    // Card-search reply from onRFIDFindCard, converted by onReturnFindCard.
                    onReturnFindCard(resMap);
                    break;
                case 1071:
                    isTransfering = false;
                    // A null reply counts as failure instead of throwing.
                    String state =  resMap == null ? null : resMap.get("0000");
                    if("0000".equals(state)){
                        m_swiperControllerListener.onReceiveGenerateQRCode(true);
                    }else{
                        m_swiperControllerListener.onReceiveGenerateQRCode(false);
                    }
                    break;
            }
        };
    };

    /**
     * Routes the first-stage reply of startSwiper; "0001" becomes DCSWIPER_ERROR_FAILED and "0002"
     * onTimeout, as in the other parsers.
     */
    private void dealOpenDevice(Map<String, String> tMap){
        DCCharUtils.showLogD(TAG, "dealOpenDevice...");
        if(resMap == null){
            DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        }else{
            String state = tMap.get("0000");
            if("0001".equals(state)){
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            }else if("0002".equals(state)){
                m_swiperControllerListener.onTimeout();
            }else{
                // The first char of entry "01" is compared with the raw code values 0x01 to 0x04,
                // not the digits '1' to '4'. 0x02 posts 1025 (IC read), 0x01 posts 1021 (magnetic
                // stripe), 0x03 posts 1066 (contactless), and 0x04 ends the transaction through
                // onPressCancleKey.
                String tag01 = tMap.get("01");
                if(tag01 != null){
                    if(tag01.charAt(0) == 0X02){
                        if(!isTransfering){
                            mHandler.sendEmptyMessage(1025);
                        }
                    }else if(tag01.charAt(0) == 0X01){
                        if(!isTransfering){
                            mHandler.sendEmptyMessage(1021);
                        }
                    }else if(tag01.charAt(0) == 0X03){
                        if(!isTransfering){
                            mHandler.sendEmptyMessage(1066);
                        }
                    }else if(tag01.charAt(0) == 0X04){
                        if(!isTransfering){
                            isTransfering = false;
                            m_swiperControllerListener.onPressCancleKey();
                            return;
                        }
                    }

                    // Runs right after the message is queued, so the app hears onDetectedCard
                    // before the second-stage read starts on the handler; for a first char outside
                    // 0x01 to 0x04 it is the only callback.
                    m_swiperControllerListener.onDetectedCard();
                }
                String tag02 = tMap.get("02");
                if (tag02 != null){
                    // Entry "02", when present, is stored in the static DcConstant.MACKey, which
                    // is shared by all instances.
                    DcConstant.MACKey = tag02;
                }
            }
        }
    }

    /**
     * Builds the result map for a magnetic-stripe read; every failure calls the listener itself
     * and returns null, so the caller acts only on a non-null map.
     */
    private Map<String, String> getTrackInfoTLV(Map<String, String> tMap) {
        Map<String, String> upcardinfo = new HashMap<String, String>();
        DCCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        if(tMap == null){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }
        String state = tMap.get("0000");
        if("0001".equals(state)){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }else if("0002".equals(state)){
            m_swiperControllerListener.onTimeout();
            return null;
        }else if("0003".equals(state)){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        }else if("0005".equals(state)){
            m_swiperControllerListener.onNeedInsertICCard();
            return null;
        }else{

            String tag01 = tMap.get("01");
            // Entry "01" must be missing or "00"; any other value is reported as
            // DCSWIPER_ERROR_READ_CARDNUMBER.
            if(tag01==null || "00".equals(tag01)){

                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_KSN, m_KSN);

                String tag04 = tMap.get("04");
                if(tag04 != null){
                    if(m_cardNumber == null){
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                        return null;
                    }
                    upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_RANDOM, tag04);
                }

                String tag05 = tMap.get("05");
                if(tag05 != null){
                    // Every 'F' is removed, e.g. "6222021234567890FFF" becomes "6222021234567890".
                    m_cardNumber = tag05.replaceAll("F", "");
                    if(m_cardNumber == null){
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                        return null;
                    }
                    upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
                }
                // The expiry in entry "06" is required; without it the read fails with
                // DCSWIPER_ERROR_READ_CARDNUMBER.
                String tag06 = tMap.get("06");
                if(tag06 != null){
                    upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, tag06);

                }else{
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                    return null;
                }

                String tag0 = tMap.get("08");
                // An entry "08" equal to "00" or "FF" is reported as a track-2 read failure.
                if(tag0 != null
                        && (tag0 == null
                        || "00".equals(tag0)
                        || "FF".equals(tag0))){
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
                    return null;
                }
            }else{
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                return null;
            }

            //取2磁道信息
            String tag1 = tMap.get("09");
            if(tag1 != null
                    && !(tag1 == null
                    || "00".equals(tag1)
                    || "FF".equals(tag1))){
            }
            // Track 2 comes from entry "0A" and track 3 from "0B"; each is added with its length
            // in characters, e.g. a 37-character track gives "37", and empty or missing tracks are
            // left out.
            String tag2 = tMap.get("0A");
            if(tag2 != null && tag2.length() > 0){
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, tag2);
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf(tag2.length()));

            }

            //取3磁道信息
            String tag3 = tMap.get("0B");
            if(tag3 != null && tag3.length() > 0){
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK3, tag3);
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH, String.valueOf(tag3.length()));
            }

            //读取参考号 59域
            if(Global.isEmpty(tMap.get(DCSWIPER_RETURN_MAP_KEY_TAG59))){
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TAG59, "");
            }else{
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TAG59, tMap.get(DCSWIPER_RETURN_MAP_KEY_TAG59));
            }

            // Magnetic-stripe results always ask for a PIN ("01").
            upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");
        }
        return upcardinfo;
    }

    /**
     * 59域 参考号
     *
     * @return
     */
    private String get59() {

        // Builds the TAG59 string from tagged parts, each written as its tag, then a length from
        // Global.strLenToBCDString with width 3, then its content.
        String tag59 = null;
        try {
            String dcTag01 = null;
            Map<String, String> tMap = new HashMap<String, String>();
            Map<String, String> deviceInfo = getDeviceInfoData();
            // An empty entry "0C" in the device info selects a value built here from the terminal
            // serial number (entry "01"); otherwise the device is asked through
            // m_blueManager.get59().
            if ("".equals(deviceInfo.get("0C"))) {
                dcTag01 = "0100203";

                String dcTag02 = "00003203HK" + deviceInfo.get("01");

                dcTag02 = "02" + Global.strLenToBCDString(dcTag02, 3) + dcTag02;

                String dcTag05 = "05008200200  ";

                String dcTag64 = dcTag01 + dcTag02 + dcTag05;

                // The outer length covers the three joined parts, so it is computed after they are
                // concatenated.
                dcTag64 = "A2" + Global.strLenToBCDString(dcTag64, 3) + dcTag64;

                tag59 = dcTag64;

            } else {
                DCCharUtils.showLogD(TAG, "get59 ......");
                tMap = m_blueManager.get59();
                String state = tMap.get("0000");
                if ("0000".equals(state)) {
                    tag59 = tMap.get("01");
                    if(tag59 != null){
                        dcTag01 = "0100203";

                        // Entries "01" to "03" of the device reply become parts 02 to 04, each
                        // with its own computed length.
                        String dcTag02 = "02"
                                + Global.strLenToBCDString(tMap.get("01"), 3)
                                + tMap.get("01");

                        String dcTag03 = "03"
                                + Global.strLenToBCDString(tMap.get("02"), 3)
                                + tMap.get("02");

                        String dcTag04 = "04"
                                + Global.strLenToBCDString(tMap.get("03"), 3)
                                + tMap.get("03");

                        String dcTag05 = "05008200200  ";

                        // Here the outer header is the fixed string "A2071" instead of a length
                        // computed as in the other branch.
                        tag59 = "A2071" + dcTag01 + dcTag02 + dcTag03 + dcTag04 + dcTag05;
                        DCCharUtils.showLogI("BlueManager", "59-------" + tag59);
                    }

                    // Only this branch passes the result through showResult16Str; the value built
                    // from the device info is returned as plain text.
                    tag59 = DCCharUtils.showResult16Str(tag59.getBytes());
                    DCCharUtils.showLogI("BlueManager", "59-------" + tag59);
                }else{
                    // A status other than "0000" gives an empty TAG59.
                    tag59 = "";
                }
            }
        } catch (Exception e) {
            // Any exception leaves TAG59 empty, so the card read still completes without it.
            e.printStackTrace();
            tag59 = "";
        }
        return tag59;
    }

    /**
     * 获取设备信息，状态异常时返回null
     * @return
     */
    private Map<String, String> getDeviceInfoData(){
        DCCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
        // Returns null on a null reply, after reporting DCSWIPER_ERROR_FAILED, or on any state
        // other than 0000.
        Map<String, String> devinfos = m_blueManager.getDeviceInfo();
        if(devinfos == null){
            DCCharUtils.showLogD(TAG, "getDeviceInfo...resMap is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }else{
            String state = devinfos.get("0000");
            if("0000".equals(state)){
                return devinfos;
            }else{
                return null;
            }
        }
    }

    /**
     * Maps a status to a follow-up: "0001" and "0003" go to errorHandler as error codes, "0002"
     * posts 1068 and "0005" posts 1069 to mHandler; it returns true only for "0000".
     */
    private boolean checkError(String state) {
        boolean result = false;
        if("0001".equals(state)){
            errorHandler.sendEmptyMessage(DCSWIPER_ERROR_FAILED);
        }else if("0002".equals(state)){
            mHandler.sendEmptyMessage(1068);
        }else if("0003".equals(state)){
            errorHandler.sendEmptyMessage(DCSWIPER_ERROR_OPERATE_CARD);
        }else if("0005".equals(state)){
            mHandler.sendEmptyMessage(1069);
        }else if("0000".equals(state)){
            result = true;
        }
        return result;
    }

    /**
     * Uses the message's what value as the onError code; every code except
     * DCSWIPER_ERROR_TRANSMITING also clears isTransfering, so a busy refusal does not end the
     * operation that is still running.
     */
    private Handler errorHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(m_swiperControllerListener != null){
                m_swiperControllerListener.onError(msg.what);
            }
            if(msg.what != DCSWIPER_ERROR_TRANSMITING){
                isTransfering = false;
            }
        }

    };

    /**
     * Same value as DCSWIPER_ERROR_FAILED; the reply parsers below report failures with it.
     */
    private static final int CDCLIB_ERROR_FAILED = 10001;

    /**
     * Entry "01" equal to "00" is reported as onPressCancleKey; any other value means entry "02"
     * must hold the PIN block, else the call fails. A missing "01" produces no callback.
     */
    private void dealPinBlockForListener(Map<String, String> tMap){
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        if(tMap == null){
            m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
        }else{
            String state = tMap.get("0000");
            if("0001".equals(state)){
                m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
            }else if("0002".equals(state)){
                m_swiperControllerListener.onTimeout();
            }else{
                String tag01 = tMap.get("01");

                if(tag01 != null){
                    if(tag01.equals("00")){
                        m_swiperControllerListener.onPressCancleKey();
                    }else{
                        String pinBlock = tMap.get("02");
                        if(pinBlock == null){
                            m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
                        }else{
                            m_swiperControllerListener.onReturnPinBlock(pinBlock);
                        }
                    }
                }
            }

        }
    }

    /**
     * Copies only entries "01" to "03" into a new map for onReturnFindCardData; absent entries are
     * left out, so the map may be empty.
     */
    private void onReturnFindCard(Map<String, String> tMap){
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        if(tMap == null){
            m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
        }else{
            String state = tMap.get("0000");
            if("0001".equals(state)){
                m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
            }else if("0002".equals(state)){
                m_swiperControllerListener.onTimeout();
            }else{
                Map<String, String> map = new HashMap<String, String>();
                if(tMap.get("01") != null){
                    map.put("01", tMap.get("01"));
                }
                if(tMap.get("02") != null){
                    map.put("02", tMap.get("02"));
                }
                if(tMap.get("03") != null){
                    map.put("03", tMap.get("03"));
                }
                m_swiperControllerListener.onReturnFindCardData(map);
            }
        }
    }

    /**
     * Any status other than "0001" and "0002" is read as success, and entry "01" is converted with
     * showResult16Str before it is returned.
     */
    private String dealMacTLV(Map<String, String> tMap) {
        String s = null;
        DCCharUtils.showLogD(TAG, "dealMacTLV...");
        String state = tMap.get("0000");
        if("0001".equals(state)){
            m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
        }else if("0002".equals(state)){
            m_swiperControllerListener.onTimeout();
        }else{
            String strMac = tMap.get("01");
            s= DCCharUtils.showResult16Str(strMac.getBytes());
        }
        return s;
    }

    /**
     * Same status rules as dealMacTLV, but entry "01" is returned without conversion.
     */
    private String dealPinBlock(Map<String, String> tMap) {
        String s = null;
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        String state = tMap.get("0000");
        if("0001".equals(state)){
            m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
        }else if("0002".equals(state)){
            m_swiperControllerListener.onTimeout();
        }else{
            String strPin = tMap.get("01");
            s= strPin;
        }
        return s;
    }

    /**
     * 处理pboc标准交易
     * @param tMap
     * @return
     */
    private Map<String, String> dealPBOCTransTLV(Map<String, String> tMap) {

        DCCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        Map<String, String> iccardinfo = new HashMap<String, String>();
        if(tMap == null){
            m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
            return null;
        }
        String state = tMap.get("0000");
        if("0001".equals(state)){//读卡错误
            m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
            return null;
        }else if("0002".equals(state)){
            m_swiperControllerListener.onTimeout();
            return null;
        }else if("0003".equals(state)){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        }else{
            // m_KSN was refreshed by _getDeviceInfo at the start of this read.
            iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_KSN, m_KSN);

            //取随机数
            String str_random = tMap.get("random");
            if(str_random == null){
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                return null;
            }else{
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_RANDOM, str_random);
            }

            //取2磁道数据
            String v_57 = tMap.get("57");
            if(v_57 != null){
                String track2Info = v_57;
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf(track2Info.length()));
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, track2Info);

            }else{
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
                return null;
            }

            //取卡号
            String reg_55_5A = tMap.get("5A");
            if(reg_55_5A != null){
                // Every 'F' is removed, and a number left empty is reported as a read error.
                m_cardNumber = reg_55_5A.replaceAll("F", "");
                if(m_cardNumber == null || "".equals(m_cardNumber)){
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                    return null;
                }
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
            }

            //读取卡序列号
            String v_5F34 = tMap.get("5F34");
            if(v_5F34 != null && !"".equals(v_5F34)){

                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN, v_5F34);
            }else{
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN, "00");
            }

            //取失效日期
            String v_5F24 = tMap.get("5F24");
            if(v_5F24 != null && !"".equals(v_5F24)){
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, v_5F24);
            }else{
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, "00");
            }

            //读取DF75数据
            String v_DF75 = tMap.get("DF75");
            // DF75 decides the outcome: "09" returns entry "55" as ICDATA unchanged and asks for a
            // PIN, "03" returns it converted and asks for none, "02" and "05" are refused with
            // their own codes, and any other value is DCSWIPER_ERROR_TRANS_EXCEPTION. Without
            // DF75, ICDATA and NEEDPIN are absent.
            if(v_DF75 != null){
                if("09".equals(v_DF75)){
                    String region_55_Str = tMap.get("55");
                    DCCharUtils.showLogD(TAG, "region_55_Str::"+region_55_Str);
                    iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str);
                    iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");
                }else if("03".equals(v_DF75)){
                    String region_55_Str = tMap.get("55");
                    DCCharUtils.showLogD(TAG, "region_55_Str::"+region_55_Str);
                    // The hex string is turned into bytes by hexString2ByteArray, then into chars
                    // by ByteToCharArray, and the chars are joined into the ICDATA string.
                    region_55_Str = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(region_55_Str)));
                    iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str);
                    iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "00");
                }else if("02".equals(v_DF75)){
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_REFUSE);
                    return null;
                }else if("05".equals(v_DF75)){
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW);
                    return null;
                }else{
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_EXCEPTION);
                    return null;
                }
            }

            //读取参考号 59域
            if(Global.isEmpty(tMap.get(DCSWIPER_RETURN_MAP_KEY_TAG59))){
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_TAG59, "");
            }else{
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_TAG59, tMap.get(DCSWIPER_RETURN_MAP_KEY_TAG59));
            }
        }

        return iccardinfo;
    }


    /**
     * 非接卡寻卡
     */
    public void onRFIDFindCard(final int outTime) {
        // The card search runs on a worker thread with the given timeout; its reply goes through
        // message 1068 to onReturnFindCard.
        DCCharUtils.showLogD(TAG, "enter findCard ......");
        if (!m_blueManager.isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
        } else if (isTransfering) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        } else {
            isTransfering = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (m_blueManager != null) {
                        resMap = m_blueManager.onRFIDFindCard(outTime);
                        mHandler.sendEmptyMessage(1068);
                        isTransfering = false;
                    } else {
                        DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
                    }
                }
            }).start();

        }
    }


    /**
     * RFID卡上电初始化
     *
     * @return
     */
    public boolean onRFIDInit() {
        // Runs on the caller's thread; returns false after a callback when the device is not
        // connected or busy, otherwise the manager's result.
        DCCharUtils.showLogD(TAG, "enter initCard ......");
        if (!m_blueManager.isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return false;
        } else if (isTransfering) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return false;
        } else {
            isTransfering = true;
            boolean result = m_blueManager.onRFIDInit();
            isTransfering = false;
            return result;
        }
    }

    /**
     * RFID卡APDU指令交易
     *
     * @param data 16进制的APDU指令
     * @return
     */
    public Map<String, String> onRFIDApduCommit(String data) {
        // Returns a map holding only entry "01" when the status is "0000"; every failure returns
        // null after its callback, and status "0002" is reported as onTimeout.
        DCCharUtils.showLogD(TAG, "enter penetrateCard ......");
        if (!m_blueManager.isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
        } else if (isTransfering) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
        } else {
            isTransfering = true;
            // This local map shadows the resMap field, so asynchronous results are left untouched.
            Map<String, String> resMap = m_blueManager.onRFIDApduCommit(data);
            isTransfering = false;
            if (resMap == null) {
                m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
            } else {
                String state = resMap.get("0000");
                if ("0001".equals(state)) {
                    m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
                } else if ("0002".equals(state)) {
                    m_swiperControllerListener.onTimeout();
                } else {
                    if ("0000".equals(state)) {
                        Map<String, String> map = new HashMap<String, String>();
                        if (resMap.get("01") != null) {
                            map.put("01", resMap.get("01"));
                        }
                        return map;
                    } else {
                        m_swiperControllerListener.onError(CDCLIB_ERROR_FAILED);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Runs on the caller's thread like onRFIDInit; returns false after onWaitingForDevice or the
     * busy error, otherwise the manager's result.
     */
    public boolean onRFIDPowerOn() {
        DCCharUtils.showLogD(TAG, "enter posPowerDown ......");
        if (!m_blueManager.isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return false;
        } else if (isTransfering) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return false;
        } else {
            isTransfering = true;
            boolean result = m_blueManager.onRFIDPowerOn();
            isTransfering = false;
            return result;
        }
    }

}
