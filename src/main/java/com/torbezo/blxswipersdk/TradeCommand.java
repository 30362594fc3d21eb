/*
 * Drives a Bluetooth card reader over a BluetoothSocket using one of two framings, BLX or ANF,
 * chosen by the COS version that checkCosVersion detects. Public entry points build a command,
 * write it to the socket and start ReceiveThreads on a new thread to wait for the reply. That
 * thread reads the reply, classifies it by its header and dispatches it on the shared currentOp
 * and swiperTag fields, which record the pending step. A handler may send the next command, so a
 * trade is a chain of send and receive cycles that ends with a listener callback. Until the probe
 * reply sets mCurrentCosVersion, it stays BlxCosVersionNone and every dispatching method takes the
 * BLX path.
 */
package com.torbezo.blxswipersdk;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks one exchange at a time, because every send overwrites the single currentOp and swiperTag
 * pair. currentOp is 1 main key, 2 working key, 3 MAC, 4 device info, 5 BLX trade and 6 serial
 * number for BLX; for ANF it is 48 trade, 49 IC read, 50 magnetic read, 51 terminal info, 53
 * working key, 54 version probe and 55 PIN block. In a BLX trade, swiperTag is 1 for card status,
 * 0 for serial, 2 for magnetic data, 7 for terminal serial, and 3 to 6 for the four IC steps.
 */
class TradeCommand {

    private static String TAG = "TradeCommand";
    /**
     * The same socket supplies the output stream for every send and the input stream read by each
     * receive thread.
     */
    private BluetoothSocket m_socket;            //蓝牙协议接口
    /**
     * Receives every result and error; almost every call site checks it for null first, so results
     * are dropped while it is unset.
     */
    BlxTradeCommandListener mListener = null;   //蓝牙协议接口
    /**
     * Holds the 12-character amount saved by blxStartTrade; getCard_Status (MPOS mode) and
     * SendConsumeCmdP100P200 later read it.
     */
    private String trans_money;         // 记录交易金额 付款
    /**
     * Holds the 12-character date-time saved by blxStartTrade and sent as the second half of the
     * first IC step command.
     */
    private String date_time;           // 交易日期时间

    //符合脚本工具的返回码
    private static final int ERROR_TIME_OUT = 8192;
    /**
     * The codes from 8192 to 16384 are reported as they are, except ERROR_PARA_Len_ERROR, which
     * returnError turns into 0x5006 on the paths that call it.
     */
    private static final int ERROR_RECIEVE_DATA_EXCEPTION = 8193;
    private static final int ERROR_RECIEVE_DATA_LEN = 8194;
    private static final int ERROR_PARA_Len_ERROR = 12288;
    private static final int ERROR_DES3_CAL = 16384;
    /**
     * Both success constants hold 0x9000, the status CheckSW builds from the last two reply bytes.
     */
    private static final int SCARD_S_SUCCESS = 0x9000;
    private static final int CARD_SUCCESS = 0x9000;
    private static final int SWIPER_TIMEOUT = 0x6E03;
    private static final int ERROR_GET_MEGCARD_DATA = 0x6E05;
    /**
     * Holds the same value as ERROR_GET_MEGCARD_DATA, so the listener receives 0x6E05 for both.
     */
    private static final int ERROR_GET_CARD_STATUS = 0x6E05;
    private static final int ICCARD_INSERTED = 0x6E04;      //接触性IC卡已插入
    private static final int CARD_TYPE_FJ = 0x6e0a;        //非接IC卡
    /**
     * Never reaches the listener as 1000, because returnError maps it to 0x5005.
     */
    private static final int ERROR_SEND_CMD = 1000;

    private static final int RECEIVE_TRADING_CANCEL_COMMAND = 0x6E07;     //接收到取消交易指令
    private static final int PIN_CANCEL = 0x6E0B;                 //pin 取消
    private static final int ICCARD_INTERFACE_EXIST = 0x6E08;
    /**
     * Holds the TLV map from the last successful ANF card read until anfGetPinBlockFlow adds a
     * "pinblock" entry and hands the map to the listener.
     */
    private Map<String, String> swiperMap;
    /**
     * These three values are what ReceiveThreads.checkCosVersion returns from a reply header;
     * mCurrentCosVersion keeps one of them.
     */
    public static final int BlxCosVersionNone = 64;
    public static final int BlxCosVersionBlx = 65;
    public static final int BlxCosVersionAnf = 66;

    /**
     * Serves as a 512-byte scratch buffer for some BLX commands; only the first dwSendLength bytes
     * are framed and sent.
     */
    private byte[] bSendBuffer = null;   //指令集
    /**
     * Set by checkAnfDevice from the version probe reply; it decides whether a successful ANF card
     * read is followed by a PIN block request (true) or delivered at once (false).
     */
    private boolean isAnfMpos = true;
    /**
     * Set to 0 for a magnetic card and 1 for an IC card by getCardStatusProcess; after the serial
     * reply, getSerialSwiperProcess picks the next step from it. It starts at 2, which matches
     * neither branch, so a serial read outside a trade stops after reporting.
     */
    private byte data_type;
    private int s_time_out = 3000;

    /**
     * Each map is keyed by TLV tag and stores tag + length + value as one hex string;
     * getCardStatusProcess clears the matching map when a new card is detected.
     */
    private Map g_ic_map;
    private Map g_meg_map;

    /**
     * The same Runnable instance backs every receive thread, so its time_out field is shared by
     * all of them.
     */
    private ReceiveThreads receiveThreads;

    /**
     * Nulled by every send, then set to the socket stream by a receive thread once it starts
     * waiting. A send made while an earlier thread is still polling can make that thread see null
     * and return without reading.
     */
    private InputStream m_istream = null;
    private InputStream is = null;
    /**
     * Holds the hex text of the last IC TLV payload parsed in swiperFlow; getTLVResult exposes it.
     */
    private String tlvStr = "";
    private byte bResult = 0;

    private byte[] sbuff = null;    //发送数据
    private byte[] rbuff = null;    //接收数据

    /**
     * Picks the P1 byte of the magnetic-data command in getMegCardData: 0x00 when true, 0x01 when
     * false.
     */
    private boolean isCardChiper;

    boolean isCancelTrade = false;

    // 当前设备的COS版本
    private int mCurrentCosVersion = BlxCosVersionNone;

    /**
     * Set to 1, 2 or 3 by anfSwiperFlow, depending on whether the card-type reply matched the mc,
     * ic or fj pattern. It picks the ANF read command and the PIN block result code, and is
     * written into the PIN block command.
     */
    private int mAnfCardType;

    /**
     * Set by anfTradeReadTermInfoFlow during an ANF trade; anfTradeIcFlow takes its last 8
     * characters, so it must be at least 8 characters long by then.
     */
    private String anfTermNo;

    /**
     * True only between anfStartTrade's terminal-info request and its reply; anfCancelTrade
     * refuses to send a cancel while it is set.
     */
    private boolean isTradeGetTerm = false;

    /**
     * Holds the 12-character ANF date-time; the first six characters and the last six are used as
     * separate TLV values.
     */
    private String mAnfDateTime;

    /**
     * Holds the ANF amount as hex text, inserted after a 06 length byte, so 12 hex digits (six
     * bytes) fit the framing.
     */
    private String mAnfMoney;

    // 当前操作
    private int currentOp = 0;
    // 刷卡的操作
    private int swiperTag = 0;
    // 记录当前交易时的操作
    private int lastOp;
    private int lastSwiperTag;

    /**
     * s_time_out and the ReceiveThreads argument start at 300, and data_type starts at 2, so no
     * trade branch runs until a card status reply sets it.
     */
    public TradeCommand(BluetoothSocket socket) {
        bSendBuffer = new byte[512];    //指令集
        sbuff = new byte[144];
        rbuff = new byte[1024];
        m_socket = socket;

        data_type = 2;
        s_time_out = 300;

        g_ic_map = new HashMap();
        g_meg_map = new HashMap();
        receiveThreads = new ReceiveThreads(s_time_out);
    }

    public void setListener(BlxTradeCommandListener listener) {
        mListener = listener;
    }

    public int getCurrentCosVersion() {
        return mCurrentCosVersion;
    }

    /************************判断 anf mpos和刷卡器****************************************************************************
     * 根据返回数据末尾的标记判断 anf 设备是 mpos 还是刷卡器
     * @param buffer
     */

    private void checkAnfDevice(byte[] buffer) {
        // Reads the four bytes just before the last two bytes of the probe reply; for a 20-byte
        // reply these are bytes 14 to 17. The reply must be at least six bytes long. Any value
        // other than the two known tags marks the device as a plain swiper rather than an MPOS.
        Log.d("checkAnfDevice", "解析 buffer");
        byte[] tagArray = new byte[4];
        System.arraycopy(buffer, buffer.length - 6, tagArray, 0, 4);
        Log.d("anf 返回的判断是否mpos数据：", BlxCharUtil.bytesToHexString(tagArray));
        if (!Arrays.equals(BlxConstants.ANF_MPOS_TAG_AF, tagArray) && !Arrays.equals(BlxConstants.ANF_MPOS_TAG_G30, tagArray)) {
            Log.d("区分anf pos和刷卡器：", "是刷卡器");
            isAnfMpos = false;
        } else {
            Log.d("区分anf pos和刷卡器：", "是mpos");
            isAnfMpos = true;
        }

    }

/******************************BLX 脚本部分****************************************************************************/
    //发送结果通知给SDK
    public void sendResCode(byte[] sw) {
        // Joins the first two payload bytes big-endian, so {0x90, 0x00} becomes 0x9000, and
        // reports the result with the current op. consumeRecvBlx only calls this when the payload
        // is at least two bytes long.
        int res = sw[0] & 0xFF;
        res = res << 8;
        res = res + (sw[1] & 0xFF);
        if (mListener != null)
            mListener.onDidResponse(res, currentOp);
    }

    public String getTLVResult() {
        return tlvStr;
    }

    public byte getProcessResult() {
        return bResult;
    }

//返回数据校验

    public boolean checkSYN(byte[] data) {
        // Arrays.copyOf pads data shorter than seven bytes with zeros; the header bytes are all
        // non-zero, so such data never matches.
        byte[] SYN = {0x42, 0x4C, 0x55, 0x45, 0x53, 0x59, 0x4E};
        byte[] tmp_data;
        tmp_data = Arrays.copyOf(data, 7);
        return Arrays.equals(SYN, tmp_data);
    }

    /**
     * Puts sw2 first and sw1 second, renders them as hex text and parses that in base 16. Callers
     * pass the last reply byte as sw1 and the one before it as sw2, so a reply ending 0x6E, 0x04
     * yields 0x6E04 (ICCARD_INSERTED).
     */
    public int CheckSW(byte sw1, byte sw2) {
        byte[] SW = new byte[2];
        SW[1] = sw1;
        SW[0] = sw2;
        return Integer.valueOf(BlxCharUtil.HexToAscii(SW, 2), 16);
    }

    /**
     * Puts len2 first and len1 second and parses them as one hex number. consumeRecvBlx calls
     * getLens(buffer[8], buffer[7]), so buffer[7] is the high byte: 0x01, 0x02 gives 258.
     */
    public int getLens(byte len1, byte len2) {//协议中低位在前

        byte[] len = new byte[2];
        len[0] = len2;
        len[1] = len1;
        return Integer.valueOf(BlxCharUtil.HexToAscii(len, 2), 16);
    }

    /**
     * Nulls m_istream before writing so that an older receive thread still polling stops, then
     * starts a fresh receive thread. The method returns at once; the reply is handled later on
     * that thread.
     */
    private void SCardTransmit(byte[] sendData, short sendLen, int time_out)      //发送指令给刷卡器
    {
        m_istream = null;
        s_time_out = time_out;

        blxTransmitData(sendData, sendLen);         //发送指令

        //等待刷卡器返回指令内容
        Thread thread = new Thread(receiveThreads);
        thread.start();

    }

    /**
     * Builds the frame as a seven-byte header, a two-byte big-endian length and the payload; for
     * sendLen 5, bytes 7 and 8 are 0x00, 0x05 and 14 bytes are written. The 512-byte buffer limits
     * the payload to 503 bytes.
     */
    private void blxTransmitData(byte[] sendData, short sendLen) {
        byte[] buffer = new byte[512];
        try {
            OutputStream m_ostream = m_socket.getOutputStream();

            buffer[0] = 0x42; //构造打包数据
            buffer[1] = 0x4C;
            buffer[2] = 0x55;
            buffer[3] = 0x45;
            buffer[4] = 0x53;
            buffer[5] = 0x59;
            buffer[6] = 0x4E;
            buffer[7] = (byte) ((sendLen >> 8) & 0xFF);
            buffer[8] = (byte) (sendLen & 0xFF);
            System.arraycopy(sendData, 0, buffer, 9, sendLen);
            m_ostream.write(buffer, 0, sendLen + 9);
            m_ostream.flush();
        } catch (IOException e) {
            LogUtils.e(TAG, "发送数据失败");
            if (mListener != null) {
                mListener.onDidResponse(0x5006, currentOp);
                currentOp = 0;
            }
        }
    }

    /**********************************************************************************
     * 读刷卡器序列号
     ************************************************************************************/
    public void SendReadTerminalInfoP100P100() {
        // Step 3 of the BLX IC chain; a 0x9000 reply, checked in swiperFlow, leads to
        // SendReadTerminalInfoP100P101. Replies reach swiperFlow only while currentOp is 5 or 7,
        // so this step has effect only inside a trade.
        swiperTag = 3;

        Arrays.fill(bSendBuffer, (byte) 0);

        bSendBuffer[0] = 0x7e;
        bSendBuffer[1] = 0x10;
        bSendBuffer[2] = (byte) (0x00);
        bSendBuffer[3] = (byte) (0x00);
        bSendBuffer[4] = 0x00;

        short dwSendLength = 5;
        SCardTransmit(bSendBuffer, dwSendLength, s_time_out);
    }


    /**********************************************************************************
     * 读刷卡器信息
     ************************************************************************************/
    private void SendReadTerminalInfoP100P101() {
        // Step 4 of the IC chain; on success swiperFlow sends SendConsumeCmdP100P200 with the
        // saved amount and date-time.
        swiperTag = 4;

        Arrays.fill(bSendBuffer, (byte) 0);

        bSendBuffer[0] = 0x7e;
        bSendBuffer[1] = 0x10;
        bSendBuffer[2] = (byte) (0x00);
        bSendBuffer[3] = (byte) (0x01);
        bSendBuffer[4] = 0x00;

        short dwSendLength = 5;
        SCardTransmit(bSendBuffer, dwSendLength, s_time_out);
    }

    /**********************************************************************************
     * IC 刷卡第一步指令
     ************************************************************************************/
    private void SendConsumeCmdP100P200(String Prices, String datetime) {
        // Step 5: the payload is six amount bytes followed by six date-time bytes, so the length
        // byte is 0x0C (12) and the frame is 5 + 12 = 17 bytes. Each 12-digit string becomes six
        // bytes, for example "000000000100" gives 00 00 00 00 01 00.
        swiperTag = 5;

        bSendBuffer[0] = 0x7e;
        bSendBuffer[1] = 0x41;
        bSendBuffer[2] = (byte) (0x00);
        bSendBuffer[3] = (byte) (0x00);
        bSendBuffer[4] = (byte) (0x0c);

        byte[] temp = BlxCharUtil.String2Hex(Prices);
        // Copies exactly six bytes, which relies on blxStartTrade having checked both strings are
        // 12 characters long.
        System.arraycopy(temp, 0, bSendBuffer, 5, 6);
        temp = BlxCharUtil.String2Hex(datetime);
        System.arraycopy(temp, 0, bSendBuffer, 11, 6);
        short dwSendLength = 17;
        SCardTransmit(bSendBuffer, dwSendLength, s_time_out);//IC卡交易
    }

    /**********************************************************************************
     * IC 刷卡第二步指令
     ************************************************************************************/
    private void SendConsumeCmdP100P201() {
        // Step 6 is the last IC step; swiperFlow merges its TLVs into g_ic_map and hands the map
        // to onDidSwiper with type 1.
        swiperTag = 6;

        bSendBuffer[0] = 0x7e;
        bSendBuffer[1] = 0x41;
        bSendBuffer[2] = (byte) (0x00);
        bSendBuffer[3] = (byte) (0x01);
        bSendBuffer[4] = (byte) (0x00);

        short dwSendLength = 5;
        SCardTransmit(bSendBuffer, dwSendLength, s_time_out);//IC卡交易
    }

    /*************************************************************************************************************************************************************
     *  功    能：导入主密钥
     *  输入参数： String   MainKey	主密钥明文
     *  输入约束： MainKey: 长度为40Byte，不足补0
     *  声    明： 加密算法为3des，密钥方案为双倍长
     *  返    回：  1、密钥参数解析和格式错误，返回码  0x3000;
     *                  2，密钥导入失败返回返回码    0x3001;
     *                  3,密钥导入成功，返回        0x9000;
     *************************************************************************************************************************************************************/
    public void ImportMainKey(String mkey) {
        // Requires exactly 40 hex characters, which String2Hex turns into 20 bytes; the length
        // byte 0x14 is 20 and the frame is 5 + 20 = 25 bytes. A wrong length is reported as 12288
        // because this path calls the listener directly rather than going through returnError.
        currentOp = 1;
        byte[] cmd = new byte[40];

        int len = mkey.length();
        if (len != 40) {
            if (mListener != null)
                mListener.onDidResponse(ERROR_PARA_Len_ERROR, currentOp);
        } else {
            byte[] temp = BlxCharUtil.String2Hex(mkey);

            cmd[0] = 0x7e;
            cmd[1] = 0x50;
            cmd[2] = (byte) 0x00;
            cmd[3] = (byte) 0x00;
            cmd[4] = (byte) (0x14);
            System.arraycopy(temp, 0, cmd, 5, len / 2);

            short dwSendLength = 25;
            SCardTransmit(cmd, dwSendLength, s_time_out);
        }
    }

    /**
     * Maps ERROR_SEND_CMD to 0x5005 and ERROR_PARA_Len_ERROR to 0x5006; any other code, such as
     * PIN_CANCEL (0x6E0B), passes through unchanged.
     */
    private void returnError(int error, int op) {
        LogUtils.logFunc(TAG);

        if(error == ERROR_SEND_CMD) {
            error = 0x5005;
        }

        if(error == ERROR_PARA_Len_ERROR) {
            error = 0x5006;
        }

        if (mListener != null) {
            mListener.onDidResponse(error, op);
        }
    }

    /*************************************************************************************************************************************************************
     *  功    能：导入工作密钥
     *  输入参数：   String   PinKey                   PIN KEY密文
     String   MccKey                  MAC KEY密文
     String   MacKey                 磁道KEY密文
     输入约束：PinKey、MccKey、MacKey 的长度均为40Byte，不足补0
     *  声    明：加密算法为3des，密钥方案为双倍长
     *  返    回：
     1、密钥参数解析和格式错误，返回码  0x3000;
     2，密钥导入失败返回返回码    0x3001;
     3,密钥导入成功，返回        0x9000;
     *************************************************************************************************************************************************************/
    public void ImportWorkingKeyChiper(String Pinkey, String MccKey, String MacKey) {

        // All three keys must be 40 characters. A length error is reported under whatever
        // currentOp the previous operation left, because the op code is only set inside the chosen
        // import method. The ANF call takes the MAC key before the MCC key.
        boolean keyFormat = true;
        keyFormat &= Pinkey.length() == 40;
        keyFormat &= MccKey.length() == 40;
        keyFormat &= MacKey.length() == 40;

        if (!keyFormat) {
            returnError(ERROR_PARA_Len_ERROR, currentOp);
        } else if (mCurrentCosVersion == BlxCosVersionAnf) {
            anfImportWorkKey(Pinkey, MacKey, MccKey);
        } else {
            blxImportWorkKey(Pinkey, MccKey, MacKey);
        }
    }

    /**
     * Three 20-byte key blocks make 60 bytes (0x3C), and with the five header bytes the frame is
     * 65 bytes.
     */
    private void blxImportWorkKey(String Pinkey, String MccKey, String MacKey) {
        currentOp = 2;
        byte[] cmd = new byte[128];

        byte[] pinChiper = BlxCharUtil.String2Hex(Pinkey);
        byte[] mccChiper = BlxCharUtil.String2Hex(MccKey);
        byte[] macChiper = BlxCharUtil.String2Hex(MacKey);

        cmd[0] = 0x7e;
        cmd[1] = 0x51;
        cmd[2] = (byte) 0x00;
        cmd[3] = (byte) 0x00;
        cmd[4] = (byte) (0x3c);

        System.arraycopy(pinChiper, 0, cmd, 5, 20);
        System.arraycopy(mccChiper, 0, cmd, 25, 20);
        System.arraycopy(macChiper, 0, cmd, 45, 20);
        System.out.print("loadWorking key Plain cmd = " + BlxCharUtil.HexToAscii(cmd, 65));

        short dwSendLength = 65;
        SCardTransmit(cmd, dwSendLength, s_time_out);
    }

    /**
     * Handles every BLX trade reply. The status word comes from the last two bytes, and a cancel
     * status ends the trade whatever the step. Otherwise swiperTag picks the step: 1 (card status)
     * leads to 0 (serial), then to 2 (magnetic data) or to 7, 3, 4, 5 and 6 for an IC card. Each
     * success branch sends the next command.
     */
    private void swiperFlow(byte[] response) {
        LogUtils.logFunc(TAG);

        byte sw1 = response[response.length - 1];
        byte sw2 = response[response.length - 2];
        int res = CheckSW(sw1, sw2);

        LogUtils.d(TAG, "res : " + String.format("%02x", res));
        LogUtils.d(TAG, "swiperTag : " + swiperTag);

        if (res == RECEIVE_TRADING_CANCEL_COMMAND) {
            if (mListener != null)
                mListener.onDidCanelSwiper(true);
            currentOp = 0;
            swiperTag = 0;
        } else if (swiperTag == 0) {//获取序列号
            LogUtils.i(TAG, "-- GET KSN");
            getSerialSwiperProcess(response, res);
        } else if (swiperTag == 1) {    //获取卡状态
            getCardStatusProcess(res);
        } else if (swiperTag == 2) {//获取刷卡数据
            getMcDataProcess(response, res);
        } else if (3 == swiperTag) {     //获取序列号
            if (res != SCARD_S_SUCCESS) {
                returnError(ERROR_SEND_CMD, currentOp);
            } else {
                if (mListener != null)
                    mListener.onDidProcessIc(0x5003);
                SendReadTerminalInfoP100P101(); //读取终端信息
            }
        } else if (4 == swiperTag) {     //获取终端信息
            if (res != SCARD_S_SUCCESS) {
                returnError(ERROR_SEND_CMD, currentOp);
            } else {
                String[] datas = {trans_money, date_time};
                SendConsumeCmdP100P200(datas[0], datas[1]);     //IC读卡流程  发前半部分
            }
        } else if (5 == swiperTag) {     //返回交易数据
            // Step 5 checks the raw last two bytes for 0x6E0B before the status compare, so a PIN
            // cancel is reported as PIN_CANCEL rather than as a send error.
            byte[] resCode = new byte[2];
            System.arraycopy(response, response.length - 2, resCode, 0, 2);

            if (resCode[0] == 0x6e && resCode[1] == 0x0b) {
                returnError(PIN_CANCEL, currentOp);
                currentOp = 0;
            } else if (res != SCARD_S_SUCCESS) {
                returnError(ERROR_SEND_CMD, currentOp);
            } else {
                // The TLV payload skips the first reply byte and the two status bytes. For a
                // 40-byte reply, bytes 1 to 38 are copied and bytes 1 to 37 are converted to hex
                // text. tlvbuff has at least 256 bytes.
                byte[] tlvbuff = new byte[Math.max(256, response.length - 2)];
                System.arraycopy(response, 1, tlvbuff, 0, response.length - 2);
                tlvStr = BlxCharUtil.HexToAscii(tlvbuff, response.length - 3);//取2进制
                List<String[]> tlvlist = TLVUtil.decodingTLV(tlvStr);//拆分TLV

                //填写tlv的map
                for (int i = 0; i < tlvlist.size(); i++) {
                    String[] tlv = tlvlist.get(i);
                    // Each value is tag + length + value, so a repeated tag keeps only its last
                    // occurrence.
                    g_ic_map.put(tlv[0], tlv[0] + tlv[1] + tlv[2]);
                }

                if (mListener != null)
                    mListener.onDidProcessIc(0x5004);

                SendConsumeCmdP100P201();   //IC卡交易 发后半部分
            }
        } else if (6 == swiperTag) {     //返回交易数据
            if (res != SCARD_S_SUCCESS) {
                returnError(ERROR_SEND_CMD, currentOp);
            } else {
                // Unlike step 5, step 6 converts the whole reply from byte 0, minus only the two
                // status bytes.
                tlvStr = BlxCharUtil.HexToAscii(response, response.length - 2);//取2进制
                List<String[]> tlvlist = TLVUtil.decodingTLV(tlvStr);//拆分TLV

                //填写tlv的map
                for (int i = 0; i < tlvlist.size(); i++) {
                    String[] tlv = tlvlist.get(i);
                    g_ic_map.put(tlv[0], tlv[0] + tlv[1] + tlv[2]);
                }
                if (mListener != null)
                    mListener.onDidSwiper(g_ic_map, 1);
            }
        } else if (7 == swiperTag) {
            if (res != SCARD_S_SUCCESS) {
                returnError(ERROR_SEND_CMD, currentOp);
            } else {
                // Uses the first 11 reply bytes as 22 hex characters. It keeps the first four,
                // replaces the next two with "08" and keeps the rest, so "AABBCCDD…" becomes
                // "AABB08DD…"; the result is stored under 9F1E.
                String serialNo = BlxCharUtil.HexToAscii(response, 11);

                String serialNoData = serialNo.substring(0, 4) + "08" + serialNo.substring(6, serialNo.length());
                Log.e("9F1E = ", serialNoData);
                g_ic_map.put("9F1E", serialNoData);

                SendReadTerminalInfoP100P100();
            }
        }
    }

    /**
     * The first byte is the serial length. Negative values (bytes above 0x7F) and lengths past the
     * reply fail the check. The serial is decoded as UTF-8 and reported, and data_type then picks
     * the next step: 0 reads magnetic data and 1 reads the terminal serial.
     */
    private void getSerialSwiperProcess(byte[] response, int res) {
        LogUtils.logFunc(TAG);
        int len = response[0];
        if (res != SCARD_S_SUCCESS || len < 0 || len > response.length - 1) {
            returnError(ERROR_SEND_CMD, currentOp);
            return;
        } else {
            byte[] serial = new byte[len];
            System.arraycopy(response, 1, serial, 0, len);
            String serialStr;
            try {
                serialStr = new String(serial, "utf-8");

            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "不该有的错误 UTF-8");
                returnError(ERROR_SEND_CMD, currentOp);
                return;
            }
            if (mListener != null)    //蓝牙通知回调 序列号
                mListener.onDidGetSerialNumberInner(serialStr);
        }
        if (data_type == 0) {
            getMegCardData();
        } else if (data_type == 1) {
            GettermSerialNumber();
        }
    }

    /**
     * On 0x9000 it first checks the two bytes before the status word for the PIN-cancel pair. It
     * then strips the status; a remainder of exactly 0x6E 0x08 is reported as
     * ICCARD_INTERFACE_EXIST. Any other remainder is parsed as TLV into g_meg_map and delivered
     * with type 0.
     */
    private void getMcDataProcess(byte[] response, int res) {
        LogUtils.logFunc(TAG);

        if (res == CARD_SUCCESS) {
            byte[] resCode = new byte[2];
            System.arraycopy(response, response.length - 4, resCode, 0, 2);
            if (resCode[0] == 0x6e && resCode[1] == 0x0b) {
                returnError(PIN_CANCEL, currentOp);
                currentOp = 0;
            } else {
                byte[] result = new byte[response.length - 2];
                System.arraycopy(response, 0, result, 0, response.length - 2);    //去掉最后两位的状态码

                if (result.length == 2 && result[0] == 0x6e && result[1] == 0x08) {
                    LogUtils.e(TAG, "!!!! 卡片降级使用");
                    returnError(ICCARD_INTERFACE_EXIST, currentOp);
                } else {
                    String resStr = BlxCharUtil.HexToAscii(result, result.length);
                    List<String[]> tlvlist = TLVUtil.decodingTLV(resStr);

                    for (int i = 0; i < tlvlist.size(); i++) {
                        String[] tlv = tlvlist.get(i);
                        g_meg_map.put(tlv[0], tlv[0] + tlv[1] + tlv[2]);
                    }

                    if (mListener != null)
                        mListener.onDidSwiper(g_meg_map, 0);
                }
            }
        }
        else if(ICCARD_INTERFACE_EXIST == res) {

            LogUtils.e(TAG, "!!! 卡片降级使用 2");
            returnError(ICCARD_INTERFACE_EXIST, currentOp);
        } else {
            LogUtils.e(TAG, "获取词条卡数据失败");
            returnError(res, currentOp);
        }
    }

    /**
     * Turns the card-status reply into the next step. A magnetic card (0x9000) sets data_type 0.
     * An IC card (0x6E04) or the 0x6E0A type sets data_type 1 with progress 0x5001 or 0x5000. All
     * three then request the serial. Each error status ends the trade; timeouts and unknown codes
     * also clear swiperTag.
     */
    private void getCardStatusProcess(int res) {
        LogUtils.logFunc(TAG);
        if (res == CARD_SUCCESS) {//磁条卡
            LogUtils.i(TAG, "-- CardType : MC");

            g_meg_map.clear();//清空

            data_type = 0;
            if (mListener != null)
                mListener.onDidProcessIc(0x5002);
            GetSerialNumberSwiper();
        } else if (ICCARD_INSERTED == res) {//IC卡
            LogUtils.i(TAG, "-- CardType : IC");
            if (mListener != null)
                mListener.onDidProcessIc(0x5001);
            g_ic_map.clear();//清空
            data_type = 1;
            GetSerialNumberSwiper();
        }
        else if(CARD_TYPE_FJ == res)
        {
            LogUtils.i(TAG, "-- CardType : FJ");
            if (mListener != null)
                mListener.onDidProcessIc(0x5000);
            g_ic_map.clear();//清空
            data_type = 1;
            GetSerialNumberSwiper();
        }
        else if (PIN_CANCEL == res) {
            LogUtils.e(TAG, "等待刷卡时，（按键）取消交易。");
            returnError(PIN_CANCEL, currentOp);
            currentOp = 0;
        } else if (SWIPER_TIMEOUT == res) {
            LogUtils.e(TAG, "刷卡器等待超时");
            returnError(SWIPER_TIMEOUT, currentOp);
            currentOp = 0;
            swiperTag = 0;
        } else {
            LogUtils.e(TAG, "其他错误。");
            returnError(ERROR_GET_MEGCARD_DATA, currentOp);
            currentOp = 0;
            swiperTag = 0;
        }
    }

    /**
     * The timeout travels as text: 30 becomes "30" and then byte 0x30, and only the first
     * converted byte is sent. The frame has TLVs 0x11 (one byte, 0x03) and 0x12 (one byte, the
     * timeout), which give length 6 and an 11-byte frame. In MPOS mode a six-byte amount TLV 0x13
     * follows, giving length 14 (0x0E) and 19 bytes.
     */
    public void getCard_Status(int in_time_out, boolean isMpos) {
        Log.d("Swiper", "获取刷卡或插卡状态");
        swiperTag = 1;

        byte[] cmd = new byte[32];

        byte[] tmp;
        tmp = BlxCharUtil.String2Hex(Integer.toString(in_time_out));

        cmd[0] = 0x7e;
        cmd[1] = 0x52;
        cmd[2] = (byte) 0x00;
        cmd[3] = (byte) 0x00;
        cmd[5] = 0x11;        //TLV1
        cmd[6] = 0x01;
        cmd[7] = 0x03;
        cmd[8] = (byte) 0x12;
        cmd[9] = 0x01;
        cmd[10] = tmp[0];


        short dwSendLength;
        if(isMpos) {

            cmd[4] = 0x0e;
            cmd[11] = 0x13;    //TLV2
            cmd[12] = 0x06;


            // Reads trans_money, so MPOS mode needs blxStartTrade to have stored a 12-digit amount
            // first.
            byte[] temp = BlxCharUtil.String2Hex(trans_money);
            for (int i = 0; i < 6; i++) {
                cmd[13 + i] = temp[i];
            }
            dwSendLength = 19;
        }
        else {

            cmd[4] = 0x06;
            dwSendLength = 11;
        }

        SCardTransmit(cmd, dwSendLength, in_time_out);
    }

    /**
     * Sends the same bytes as GetSerialNumberSwiper. Setting currentOp 6 routes the reply to
     * consumeRecvBlx's op-6 branch, which extracts the length-prefixed serial and reports it with
     * onDidGetSerialNumber.
     */
    public void getTermNo() {
        currentOp = 6;        //获取设备序列号
        byte[] cmd = new byte[32];
        cmd[0] = (byte) 0x80;
        cmd[1] = (byte) 0x0B;
        cmd[2] = (byte) 0x01;
        cmd[3] = (byte) 0x00;
        cmd[4] = (byte) 0x17;

        short dwSendLength = 5;
        SCardTransmit(cmd, dwSendLength, s_time_out);
    }

    /**
     * Sets swiperTag 0 but leaves currentOp unchanged, so during a trade (op 5) the reply goes to
     * getSerialSwiperProcess rather than to the op-6 handler.
     */
    public void GetSerialNumberSwiper() {
        swiperTag = 0;
        byte[] cmd = new byte[32];
        cmd[0] = (byte) 0x80;
        cmd[1] = (byte) 0x0B;
        cmd[2] = (byte) 0x01;
        cmd[3] = (byte) 0x00;
        cmd[4] = (byte) 0x17;

        short dwSendLength = 5;
        SCardTransmit(cmd, dwSendLength, s_time_out);
    }

    /*** 1. GetSerialNumberSwiper 获取  ksn
     * 2. GettermSerialNumber 获取  终端编号*/
    private void GettermSerialNumber() {
        LogUtils.logFunc(TAG);
        swiperTag = 7;
        byte[] cmd = new byte[32];
        cmd[0] = (byte) 0x80;
        cmd[1] = (byte) 0x0B;
        cmd[2] = (byte) 0x09;
        cmd[3] = (byte) 0x00;
        cmd[4] = (byte) 0x0D;

        short dwSendLength = 5;
        SCardTransmit(cmd, dwSendLength, s_time_out);
    }

    /**
     * Sets swiperTag 2 so the reply reaches getMcDataProcess; only the P1 byte differs between the
     * two command variants.
     */
    private void getMegCardData() {
        LogUtils.logFunc(TAG);
        swiperTag = 2;

        byte[] cmd = new byte[32];

        if (isCardChiper) {//加密
            cmd[0] = 0x7e;
            cmd[1] = 0x53;
            cmd[2] = (byte) 0x00;
            cmd[3] = (byte) 0x00;
            cmd[4] = (byte) 0x00;
        } else {
            cmd[0] = 0x7e;
            cmd[1] = 0x53;
            cmd[2] = (byte) 0x01;
            cmd[3] = (byte) 0x00;
            cmd[4] = (byte) 0x00;
        }

        short dwSendLength = 5;
        SCardTransmit(cmd, dwSendLength, s_time_out);
    }

    //获取刷卡器信息
    public void getDeviceInfo() {
        // Each branch sets its own currentOp, so the reply arrives as onDidGetDeviceInfoAnf for
        // ANF or as onDidGetDeviceInfo for BLX.
        LogUtils.logFunc(TAG);
        if (mCurrentCosVersion == BlxCosVersionAnf) {
            anfReadTermInfo();
        } else {
            blxReadTermInfo();
        }
    }

    //获取PinBlock
    private void getAnfPinBlock() {
        // Does nothing unless the device is ANF; only ANF card-read flows call it, after storing
        // swiperMap.
        LogUtils.logFunc(TAG);

        if (mCurrentCosVersion == BlxCosVersionAnf) {
            anfGetPinBlock();
        }
    }

    //读取刷卡器信息
    private void blxReadTermInfo() {
        // Uses the serial command bytes, but currentOp 4 makes consumeRecvBlx pass the raw payload
        // to onDidGetDeviceInfo.
        LogUtils.logFunc(TAG);
        currentOp = 4;
        byte[] cmd = new byte[32];
        cmd[0] = (byte) 0x80;
        cmd[1] = (byte) 0x0B;
        cmd[2] = (byte) 0x01;
        cmd[3] = (byte) 0x00;
        cmd[4] = (byte) 0x17;

        short dwSendLength = 5;
        SCardTransmit(cmd, dwSendLength, s_time_out);
    }

    /*************************************************************************************
     *  计算8583MAC
     ************************************************************************************/
    public void Cal8583Mac(String in_data, short data_len, boolean flag)  //in_data是十六进制字符串，data_len为其长度
    {
        currentOp = 3;
        byte[] cmd = new byte[300];
        byte[] data_byte;
        short dwSendLength;
        data_byte = BlxCharUtil.String2Hex(in_data);
        short offlen = 0;
        boolean first_block = true;
        short s;
        s = (short) (data_len / 2);

        if (s <= 255) {
            cmd[0] = 0x7e;
            cmd[1] = 0x54;
            if (flag) {
                cmd[2] = 0x00;
            } else {
                cmd[2] = 0x40;
            }
            cmd[3] = (byte) 0x00;
            cmd[4] = (byte) (s & 0xff);
            dwSendLength = (short) (s + 5);
            System.arraycopy(data_byte, 0, cmd, 5, s);
            SCardTransmit(cmd, dwSendLength, s_time_out);
        } else {
            // For 600 bytes the first block covers offset 0 and leaves s = 345. A middle block at
            // offset 255 sends P1 0x20 and P2 0xFF, leaving s = 90. The final block is at offset
            // 510 (0x1FE): P1 0x30|0x01, plus 0x40 when flag is false, P2 0xFE and Lc 90.
            while (s > 255) {
                cmd[0] = 0x7e;
                cmd[1] = 0x54;
                if (first_block) {
                    cmd[2] |= 0x10;    //First Block
                    cmd[3] = 0x00;
                    cmd[4] = (byte) 0xff;          //整数表示
                    first_block = false;
                    dwSendLength = (short) (BlxCharUtil.FromHexByteToInt(cmd[4]) + 5);

                    System.arraycopy(data_byte, 0, cmd, 5, 255);
                    offlen = (short) (offlen + 255);
                } else {
                    cmd[2] = 0x20;        //middle Block
                    // The offset is split into a high nibble in P1's low four bits and a low byte
                    // in P2, so it holds 12 bits.
                    cmd[2] |= (byte) ((offlen >> 8) & 0x0f);
                    cmd[3] = (byte) (offlen & 0xff);          //整数表示
                    cmd[4] = (byte) 0xff;          //整数表示
                    dwSendLength = (short) (BlxCharUtil.FromHexByteToInt(cmd[4]) + 5);
                    System.arraycopy(data_byte, offlen, cmd, 5, 255);
                    offlen = (short) (offlen + 255);
                }
                s = (short) (s - 255);

                SCardTransmit(cmd, dwSendLength, s_time_out);
            }

            if (s <= 255) {
                cmd[0] = 0x7e;
                cmd[1] = 0x54;
                cmd[2] = 0x30;        //Omission block
                cmd[2] |= (byte) ((offlen >> 8) & 0x0f);
                if (flag) {
                    // When flag is true, clearing the top two bits of P1 leaves only the
                    // block-type and offset bits.
                    cmd[2] &= ~0xC0;        //DES(3des);ECB
                } else {
                    cmd[2] |= 0x40;        //DES(sdes);ECB
                }
                cmd[3] = (byte) (offlen & 0xff);          //整数表示
                cmd[4] = (byte) (s & 0xff);          //整数表示
                dwSendLength = (short) (s + 5);
                System.arraycopy(data_byte, offlen, cmd, 5, (short) (dwSendLength - 5));
                SCardTransmit(cmd, dwSendLength, s_time_out);
            }
        }
    }

    public byte getData_type() {
        return data_type;
    }

    /**
     * Returns the live map, so the caller sees later puts and clears from the receive thread.
     */
    public Map getG_ic_map() {
        return g_ic_map;
    }

    public void startTrade(String trans_money, String date_time, boolean cardIsChiper, boolean isMpos) {
        LogUtils.logFunc(TAG);
        LogUtils.d(TAG, "测试版本 ---- SDK");

        // Only clears isCancelTrade; the cardIsChiper and isMpos arguments are used only on the
        // BLX path.
        isCancelTrade = false;

        if (mCurrentCosVersion == BlxCosVersionAnf) {
            anfStartTrade(trans_money, date_time);
        } else {
            blxStartTrade(trans_money, date_time, cardIsChiper, isMpos);
        }
    }

    /**
     * Both strings must be exactly 12 characters, for example "000000000100" for the amount. They
     * are saved for later chain steps, and the trade starts with a card-status request whose
     * device timeout is 30.
     */
    private void blxStartTrade(String trans_money, String date_time, boolean cardIsChiper, boolean isMpos) {
        LogUtils.logFunc(TAG);
        currentOp = 5;


        boolean flag = true;
        if (trans_money.length() != 12) flag = false;
        if (date_time.length() != 12) flag = false;

        if (!flag) {
            returnError(ERROR_PARA_Len_ERROR, currentOp);
        } else {
            this.trans_money = trans_money;
            this.date_time = date_time;
            this.isCardChiper = cardIsChiper;
            Log.d("Swipper", "获取卡状态");
            getCard_Status(30, isMpos);
        }
    }

    /**
     * Returns true only when a cancel command was actually sent. The outcome arrives later through
     * onDidCanelSwiper.
     */
    public boolean cancelSwiper() {
        boolean result = false;
        if (mCurrentCosVersion == BlxCosVersionAnf) {
            result = anfCancelTrade();
        } else {
            result = blxCancelSwiper();
        }
        return result;
    }

    private boolean blxCancelSwiper() {
        boolean result = false;
        LogUtils.logFunc(TAG);

        // Cancelling is allowed only while a BLX trade waits for the card (op 5, swiperTag 1). P2
        // is 0x7F|0x80, which is 0xFF.
        if (currentOp == 5 && swiperTag == 1) {
            Arrays.fill(bSendBuffer, (byte) 0);

            bSendBuffer[0] = 0x7e;
            bSendBuffer[1] = 0x56;
            bSendBuffer[2] = 0x01;

            bSendBuffer[3] = 0x7f;
            bSendBuffer[3] |= 0x80;

            bSendBuffer[4] = (byte) 0x00;

            short dwSendLength = 5;

            // Sent without a new receive thread; the card-status thread that is already waiting
            // reads the reply, and swiperFlow's first branch handles a 0x6E07 status.
            blxTransmitData(bSendBuffer, dwSendLength);

            result = true;
        }
        return result;
    }

    /**
     * Works like SCardTransmit, but the bytes are written as given; ANF commands already carry
     * their own header, length and check byte.
     */
    private void sCardTransmitAnf(byte[] sendData, short sendLen, int time_out) {
        m_istream = null;
        s_time_out = time_out;

        anfTransmitData(sendData, sendLen);
        new Thread(receiveThreads).start();
    }

    /**
     * A failed write reports BlxCosVersionNone during the version probe (op 54) and 0x5006
     * otherwise. It clears currentOp even when no listener is set, which anfCancelTrade uses to
     * tell a failed send.
     */
    private void anfTransmitData(byte[] sendData, short sendLen) {
        try {
            OutputStream m_ostream = m_socket.getOutputStream();
            m_ostream.write(sendData, 0, sendLen);
            m_ostream.flush();
            LogUtils.i(TAG, "数据发送成功 : " + LogUtils.hexString(sendData));
        } catch (IOException e) {
            LogUtils.e(TAG, "数据发送失败");
            if (mListener != null) {
                if (currentOp == 54) {
                    mListener.onDidGetCosVersion(BlxCosVersionNone, null);
                } else {
                    mListener.onDidResponse(0x5006, currentOp);
                }
            }
            currentOp = 0;
        }
    }

    /**
     * XORs every byte and masks the result to 0–255; for {0x01, 0x02, 0x03}, 0x01^0x02 = 0x03 and
     * 0x03^0x03 = 0x00.
     */
    public int lrc(byte[] data) {
        byte res = 0;
        for (int i = 0; i < data.length; i++) {
            res ^= data[i];
        }

        return (res & 0xFF);
    }

    /**
     * Reads bytes 2 and 3 as a big-endian length and subtracts 6; 0x00, 0x10 gives 16 − 6 = 10
     * data bytes. The getters below take the command from bytes 5 and 6, the status from bytes 8
     * and 9, and the data from byte 10 on.
     */
    private int anfGetPackageLength(byte[] buffer) {
        return (buffer[2] & 0xFF) * 256 + (buffer[3] & 0xFF) - 5 - 1;
    }

    private byte[] anfGetPackageCommand(byte[] buffer) {
        return Arrays.copyOfRange(buffer, 5, 5 + 2);
    }

    private byte[] anfGetPackageSw(byte[] buffer) {
        return Arrays.copyOfRange(buffer, 8, 8 + 2);
    }

    private byte[] anfGetPackageData(byte[] buffer) {
        return Arrays.copyOfRange(buffer, 10, 10 + anfGetPackageLength(buffer));
    }

    /**
     * Routes an ANF reply on currentOp together with the echoed command code. A cancel reply
     * matches on its command alone, whatever the op. Replies are only handled when a listener is
     * set, and an unmatched pair is only logged.
     */
    private void consumeRecvAnf(byte[] buffer) {
        LogUtils.logFunc(TAG);

        LogUtils.i(TAG, "" + LogUtils.hexString(buffer));

        anfGetPackageLength(buffer);
        byte[] sw = anfGetPackageSw(buffer);
        byte[] command = anfGetPackageCommand(buffer);
        byte[] recvBuffer = anfGetPackageData(buffer);

        LogUtils.d(TAG, "SW   : " + LogUtils.hexString(sw));
        LogUtils.d(TAG, "CM   : " + LogUtils.hexString(command));
        LogUtils.d(TAG, "DA   : " + LogUtils.hexString(recvBuffer));

        if (mListener != null) {
            // Trade replies for op 48 split two ways by command: the terminal-info reply at the
            // start of a trade, and the card-type reply after it.
            if ((currentOp == 53
                    && Arrays.equals(AnfConstants.bAnfCommandImportWorkKey, command))) {
                anfImportWorkKeyFlow(sw);
            } else if (currentOp == 51) {
                anfReadTermInfoFlow(sw, recvBuffer);
            } else if (currentOp == 48
                    && Arrays.equals(command, AnfConstants.bAnfCommandGetCardType)) {
                anfSwiperFlow(sw, command, recvBuffer);
            } else if (currentOp == 49
                    && Arrays.equals(command, AnfConstants.bAnfCommandGetIcData)) {
                anfTradeIcFlow(sw, recvBuffer);
            } else if (currentOp == 49
                    && Arrays.equals(command, AnfConstants.bAnfCommandGetFjData)) {
                anfTradeIcFlow(sw, recvBuffer);
            } else if (currentOp == 50
                    && Arrays.equals(command, AnfConstants.bAnfCommandGetMcData)) {
                anfTradeMcFlow(sw, recvBuffer);
            } else if (Arrays.equals(command, AnfConstants.bAnfCommandCancelSwiper)) {
                LogUtils.e(TAG, "Cancel Operation");
                anfCancelTradeFlow(sw);
            } else if (currentOp == 48
                    && Arrays.equals(command, AnfConstants.bAnfCommandGetTerminalInfo)) {
                isTradeGetTerm = false;
                anfTradeReadTermInfoFlow(sw, recvBuffer);
            } else if (currentOp == 55
                    && Arrays.equals(command, AnfConstants.bAnfCommandAnfGetPinBlock)) {
                LogUtils.e(TAG, "anf getPinBlock");
                anfGetPinBlockFlow(sw, recvBuffer);
            } else {
                LogUtils.e(TAG, "No Operation");
            }
        }
    }

    /**
     * Clears the op first, so every outcome ends the trade unless a PIN block request follows. The
     * first three data bytes are skipped before TLV parsing. Tag 0A must be present with a
     * non-empty value ("0A00" means length zero). An MPOS then fetches the PIN block; a swiper
     * gets the map with code 0x5002.
     */
    private void anfTradeMcFlow(byte[] sw, byte[] data) {
        LogUtils.logFunc(TAG);

        LogUtils.d(TAG, "DATA : " + LogUtils.hexString(data));
        LogUtils.d(TAG, "SW   : " + LogUtils.hexString(sw));

        currentOp = 0;
        swiperTag = 0;

        if (Arrays.equals(sw, AnfConstants.kAnfSwHasIc)) {
            if (mListener != null)
                mListener.onDidTradeResponseAnf(ICCARD_INTERFACE_EXIST);
            currentOp = 0;
            swiperTag = 0;
        } else if (!Arrays.equals(sw, AnfConstants.kAnfSwSuccess)) {
            LogUtils.e(TAG, "Trade Get IC Failed");
            if (mListener != null)
                mListener.onDidTradeResponseAnf(0x5005);
        } else {
            String resStr = BlxCharUtil.HexToAscii(Arrays.copyOfRange(data, 3, data.length), data.length - 3);
            LogUtils.d(TAG, "DATA len : " + resStr.length());

            Map<String, String> map = new HashMap<>();
            List<String[]> list = TLVUtil.decodingTLV(resStr);

            if (list == null) {
                if (mListener != null)
                    mListener.onDidTradeResponseAnf(0x5005);
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                String[] tlv = list.get(i);
                map.put(tlv[0], tlv[0] + tlv[1] + tlv[2]);
            }

            LogUtils.d(TAG, "==" + map.keySet());

            if (map.get("0A") == null
                    || (map.get("0A").equals("0A00") && map.get("0A").length() == 4)) {
                if (mListener != null)
                    mListener.onDidTradeResponseAnf(0x5005);
                return;
            }

            LogUtils.d(TAG, "============");

            swiperMap = map;

            // 是否Mpos设备 需要去读PinBlock
            if (isAnfMpos) {
                getAnfPinBlock();
            } else {
                if (mListener != null)
                    mListener.onDidTradeAnf(map, 0x5002);
            }
        }
    }

    /**
     * Follows the same steps as the magnetic flow, but tag 57 is the required field. It adds 9F1E,
     * built from the last 8 characters of anfTermNo, and a fixed 9F09 entry. A swiper gets the map
     * with code 0x5001.
     */
    private void anfTradeIcFlow(byte[] sw, byte[] data) {
        LogUtils.logFunc(TAG);

        LogUtils.d(TAG, "DATA : " + LogUtils.hexString(data));
        LogUtils.d(TAG, "SW   : " + LogUtils.hexString(sw));

        currentOp = 0;
        swiperTag = 0;

        if (Arrays.equals(sw, AnfConstants.kAnfSwHasIc)) {
            if (mListener != null)
                mListener.onDidTradeResponseAnf(ICCARD_INTERFACE_EXIST);
            currentOp = 0;
            swiperTag = 0;
        } else if (!Arrays.equals(sw, AnfConstants.kAnfSwSuccess)) {
            LogUtils.e(TAG, "Trade Get IC Failed");
            if (mListener != null)
                mListener.onDidTradeResponseAnf(0x5005);
        } else {
            String resStr = BlxCharUtil.HexToAscii(Arrays.copyOfRange(data, 3, data.length), data.length - 3);
            LogUtils.d(TAG, "DATA : " + resStr);

            Map<String, String> map = new HashMap<>();
            List<String[]> list = TLVUtil.decodingTLV(resStr);

            if (list == null) {
                if (mListener != null)
                    mListener.onDidTradeResponseAnf(0x5005);
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                String[] tlv = list.get(i);
                map.put(tlv[0], tlv[0] + tlv[1] + tlv[2]);
            }

            String termNoStr = anfTermNo.substring(anfTermNo.length() - 8, anfTermNo.length());
            // The 08 length matches eight characters converted by string2AscII2Hex.
            String anfTermNoStr = "9F1E08" + BlxCharUtil.string2AscII2Hex(termNoStr);
            map.put("9F1E", anfTermNoStr);
            map.put("9F09", "9F09020001");

            LogUtils.d(TAG, "==" + map);

            // {"01":"8A02119C01805F2A084F0A04000001E0","57":"5700"}

            if (map.get("57") == null
                    || (map.get("57").equals("5700") && map.get("57").length() == 4)) {
                if (mListener != null)
                    mListener.onDidTradeResponseAnf(0x5005);
                return;
            }

            LogUtils.d(TAG, "============");

            swiperMap = map;

            // 是否Mpos设备 需要去读PinBlock
            if (isAnfMpos) {
                getAnfPinBlock();
            } else {
                if (mListener != null)
                    mListener.onDidTradeAnf(map, 0x5001);
            }
        }
    }

    /**
     * Takes tag 06 from the terminal-info reply, drops the last byte and decodes the rest as UTF-8
     * into anfTermNo. On success it reports the serial, clears isTradeGetTerm and sends the
     * card-type request under op 48 with device timeout 40. A missing tag ends the trade with
     * 0x5005.
     */
    private void anfTradeReadTermInfoFlow(byte[] sw, byte[] data) {
        LogUtils.logFunc(TAG);

        Map<String, String> info = TLVUtil.parseTlv(data);
        boolean res = true;

        String termS = null;

        if (info.get("06") == null) {
            LogUtils.e(TAG, "获取序列号失败");
            res = false;
        } else {
            byte[] termB = BlxCharUtil.String2Hex(info.get("06"));
            LogUtils.d(TAG, "termBLen : " + termB.length);

            try {
                termS = new String(Arrays.copyOf(termB, termB.length - 1), "utf-8");
                LogUtils.d(TAG, "termS = " + termS);
                anfTermNo = termS;
            } catch (UnsupportedEncodingException e) {
                res = false;
            }
        }

        if (!res) {
            if (mListener != null)
                mListener.onDidTradeResponseAnf(0x5005);
            currentOp = 0;
            swiperTag = 0;
        } else {
            if (mListener != null) {
                mListener.onDidGetSerialNumberInner(termS);
            }
            isTradeGetTerm = false;
            currentOp = 48;
            byte[] command = packageGetCardTypeCommand();
            sCardTransmitAnf(command, (short) command.length, 40);
        }
    }

    /**
     * Any card type other than 3 is treated as 2, and type 3 gets a different command header. The
     * body adds date (9A), time (9F21), amount (9F02) and fixed tags. A two-digit decimal length
     * pair goes in front, so 75 bytes give "0075", bytes 0x00 0x75. After it come "03" and the LRC
     * of length plus body.
     */
    private void anfTradeIcStart() {
        LogUtils.logFunc(TAG);

        Log.d("anfTradeIc CardType", String.valueOf(mAnfCardType));


        if(mAnfCardType == 3)//CARD_TYPE_FJ
        {
            mAnfCardType = 3;
        }
        else
        {
            mAnfCardType = 2;
        }



        currentOp = 49;

        String commandS = "2F1C05040166";

        if(mAnfCardType == 3)
        {
            commandS = "2F1C08040166";
        }

        commandS += "9A03";
        commandS += mAnfDateTime.substring(0, 6);
        commandS += "9F2103";
        commandS += mAnfDateTime.substring(6, 12);
        commandS += "9F0206";
        commandS += mAnfMoney;
        commandS += "9F03060000000000009C0100DF7C0101DF700100DF710106DF720101DF730100DF352F9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F099F1E";
        // 前面加上长度, 后面加上 03 和 LRC
        int len = (int) (commandS.length() * 0.5);
        int lenH = len / 100;
        int lenL = len % 100;
        String lenS = String.format("%02d%02d", lenH, lenL);

        commandS = lenS + commandS;
        String lrcS = String.format("03%02x", lrc(BlxCharUtil.String2Hex(commandS)));
        commandS += lrcS;
        byte[] commandB = BlxCharUtil.String2Hex("4146" + commandS);
        // The last byte of String2Hex's result is dropped before sending, as in the other ANF
        // command builders.
        byte[] co = Arrays.copyOf(commandB, commandB.length - 1);

        sCardTransmitAnf(co, (short) co.length, 40);
    }

    /**
     * Uses a fixed package; op 50 routes the reply to anfTradeMcFlow when the echoed command is
     * the magnetic-read code.
     */
    private void anfTradeMcStart() {
        LogUtils.logFunc(TAG);

        mAnfCardType = 1;

        currentOp = 50;

        sCardTransmitAnf(AnfConstants.ANF_PACKAGE_READ_MC, (short) (AnfConstants.ANF_PACKAGE_READ_MC.length), 40);
    }

    /**
     * On success the trade ends. On failure currentOp goes back to 48, so the pending card-type
     * reply is still routed and another cancel is allowed.
     */
    private void anfCancelTradeFlow(byte[] sw) {
        LogUtils.logFunc(TAG);
        LogUtils.d(TAG, "Cancel Trade");

        if (Arrays.equals(sw, AnfConstants.kAnfSwSuccess)) {
            if (mListener != null)
                mListener.onDidCanelSwiper(true);

            currentOp = 0;
            swiperTag = 0;
        } else {
            LogUtils.e(TAG, "Cancel Trade Failed");
            currentOp = 48;
            if (mListener != null)
                mListener.onDidCanelSwiper(false);
        }
    }

    /**
     * Handles the card-type reply. Timeout, IC-present and other failure statuses end the trade.
     * On success the first three data bytes choose type 1, 2 or 3; any other pattern ends the
     * trade. The matching read command is then sent. Progress 0x5003 comes before that send and
     * 0x5004 right after it, before any card data arrives.
     */
    private void anfSwiperFlow(byte[] sw, byte[] command, byte[] data) {
        LogUtils.logFunc(TAG);

        if (Arrays.equals(sw, AnfConstants.kAnfWaitTimeOut)) {
            if (mListener != null)
            mListener.onDidTradeResponseAnf(SWIPER_TIMEOUT);
            currentOp = 0;
            swiperTag = 0;
        } else if (Arrays.equals(sw, AnfConstants.kAnfSwHasIc)) {
            if (mListener != null)
            mListener.onDidTradeResponseAnf(ICCARD_INTERFACE_EXIST);
            currentOp = 0;
            swiperTag = 0;
        } else {
            LogUtils.d(TAG, "SW   : " + LogUtils.hexString(sw));
            LogUtils.d(TAG, "SW   : " + LogUtils.hexString(AnfConstants.kAnfSwSuccess));
            if (!Arrays.equals(sw, AnfConstants.kAnfSwSuccess)) {
                if (mListener != null){
                    LogUtils.e(TAG, "Card Type Failed1");
                    mListener.onDidTradeResponseAnf(ERROR_GET_CARD_STATUS);
                }

                currentOp = 0;
                swiperTag = 0;
            } else {
                byte[] ic = {0x01, 0x01, 0x02};
                byte[] mc = {0x01, 0x01, 0x01};
                byte[] fj = {0x01, 0x01, 0x03};
                if (Arrays.equals(ic, Arrays.copyOf(data, 3))) {
                    mAnfCardType = 2;
                    if (mListener != null)
                        mListener.onDidProcessIc(0x5001);
                } else if (Arrays.equals(mc, Arrays.copyOf(data, 3))) {
                    mAnfCardType = 1;
                    if (mListener != null)
                        mListener.onDidProcessIc(0x5002);
                }
                else if(Arrays.equals(fj, Arrays.copyOf(data, 3)))
                {
                    mAnfCardType = 3;
                    if (mListener != null)
                        mListener.onDidProcessIc(0x5000);
                }
                else {
                    if (mListener != null){
                        LogUtils.e(TAG, "Card Type Failed");
                        mListener.onDidTradeResponseAnf(ERROR_GET_CARD_STATUS);
                    }

                    currentOp = 0;
                    swiperTag = 0;
                    return;
                }

                if (mListener != null && (mAnfCardType  == 2 ||  mAnfCardType  == 3))
                    mListener.onDidProcessIc(0x5003);

                if (mAnfCardType == 1) {
                    anfTradeMcStart();
                } else if (mAnfCardType == 2)
                {
                    anfTradeIcStart();
                } else if(mAnfCardType == 3)
                {
                    anfTradeIcStart();
                } else {
                    if (mListener != null){
                        mListener.onDidTradeResponseAnf(0x5005);
                    }

                    currentOp = 0;
                    swiperTag = 0;
                }

                if (mListener != null && (mAnfCardType  == 2 ||  mAnfCardType  == 3))
                    mListener.onDidProcessIc(0x5004);
            }
        }
    }

    /**
     * Reached only for op 51. It takes tag 06, drops its last byte and passes those bytes to
     * onDidGetDeviceInfoAnf, then clears the op. A bad status or a missing tag reports 0x5005 with
     * the op still set.
     */
    private void anfReadTermInfoFlow(byte[] sw, byte[] recvBuffer) {
        LogUtils.logFunc(TAG);

        LogUtils.d(TAG, "序列号 : " + LogUtils.hexString(recvBuffer));
        Map<String, String> info = TLVUtil.parseTlv(recvBuffer);

        if (!Arrays.equals(sw, AnfConstants.kAnfSwSuccess)) {
            if (mListener != null)
            mListener.onDidResponseAnf(0x5005, currentOp);
        } else {
            boolean res = true;
            byte[] termB = null;

            String termS = null;

            if (info.get("06") == null) {
                LogUtils.e(TAG, "获取序列号失败");
                res = false;
            } else {
                termB = BlxCharUtil.String2Hex(info.get("06"));
                termB = Arrays.copyOf(termB, termB.length - 1);

                try {
                    termS = new String(Arrays.copyOf(termB, termB.length - 1), "utf-8");

                } catch (UnsupportedEncodingException e) {
                    res = false;
                }
            }

            if (res) {
                if (currentOp == 51) {
                    LogUtils.d(TAG, "----OUT");
                    if (mListener != null) {
                        LogUtils.d(TAG, "===== : " + LogUtils.hexString(termB));
                        mListener.onDidGetDeviceInfoAnf(termB);
                    }
                    currentOp = 0;
                } else {
                    LogUtils.d(TAG, "----IN");
                    if (mListener != null) {
                        mListener.onDidGetSerialNumberInner(termS);
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.onDidResponseAnf(0x5005, currentOp);
                }
            }
        }
    }

    /**
     * Takes tag 01, drops its last byte and stores the rest as uppercase hex under "pinblock" in
     * swiperMap. The map goes out with 0x5001, 0x5002 or 0x5000 for card type 2, 1 or 3. Failures
     * report 0x5005 and leave currentOp at 55.
     */
    private void anfGetPinBlockFlow(byte[] sw, byte[] recvBuffer) {
        LogUtils.logFunc(TAG);

        LogUtils.d(TAG, "recvBuffer len : " + recvBuffer.length);
        Map<String, String> info = TLVUtil.parseTlv(recvBuffer);

        if (!Arrays.equals(sw, AnfConstants.kAnfSwSuccess)) {
            if (mListener != null)
            mListener.onDidResponseAnf(0x5005, currentOp);
        } else {
            boolean res = true;
            byte[] pinBlockB = null;

            if (info.get("01") == null) {
                LogUtils.e(TAG, "获取pinBlock失败");
                res = false;
            } else {
                pinBlockB = BlxCharUtil.String2Hex(info.get("01"));
                pinBlockB = Arrays.copyOf(pinBlockB, pinBlockB.length - 1);

                try {
                    new String(Arrays.copyOf(pinBlockB, pinBlockB.length - 1), "utf-8");
                    swiperMap.put("pinblock",
                            BlxCharUtil.bytesToHexString(pinBlockB).toUpperCase());
                } catch (UnsupportedEncodingException e) {
                    res = false;
                }
            }

            if (res) {
                LogUtils.d(TAG, "----OUT");
                if (mListener != null) {
                    LogUtils.d(TAG, "===== len : " + pinBlockB.length);
                    if (mListener != null) {
                        if (mAnfCardType == 2) {
                            mListener.onDidTradeAnf(swiperMap, 0x5001);
                        }
                        else if (mAnfCardType == 1) {
                            mListener.onDidTradeAnf(swiperMap, 0x5002);
                        }
                        else if(mAnfCardType == 3)
                        {
                            mListener.onDidTradeAnf(swiperMap, 0x5000);
                        }
                    }
                }
                currentOp = 0;
            } else {
                if (mListener != null) {
                    mListener.onDidResponseAnf(0x5005, currentOp);
                }
            }
        }
    }

    /**
     * Maps a success status to 0x3030 and any other to 0x6985, and always clears the op.
     */
    private void anfImportWorkKeyFlow(byte[] sw) {
        LogUtils.logFunc(TAG);

        if (mListener != null) {
            if (Arrays.equals(sw, AnfConstants.kAnfSwSuccess)) {
                mListener.onDidResponseAnf(0x3030, currentOp);
            } else {
                mListener.onDidResponseAnf(0x6985, currentOp);
            }
        }

        currentOp = 0;
    }

    /**
     * Sends a fixed probe in ANF framing. Op 54 makes the receive thread treat any reply as the
     * version answer: a BLX header gives BlxCosVersionBlx, an ANF header gives BlxCosVersionAnf. A
     * timeout or read failure reports BlxCosVersionNone.
     */
    public void checkCosVersion() {
        LogUtils.logFunc(TAG);

        byte[] command = {0x41, 0x46, 0x00, 0x04, 0x2F, (byte) 0xF1, 0x01, 0x02, 0x03, (byte) 0xD9};

        currentOp = 54;

        sCardTransmitAnf(command, (short) (command.length), 40);
    }

    private void anfReadTermInfo() {
        LogUtils.logFunc(TAG);

        currentOp = 51;

        sCardTransmitAnf(AnfConstants.ANF_PACKAGE_READ_TERM_INFO, (short) (AnfConstants.ANF_PACKAGE_READ_TERM_INFO.length), 40);
    }

    private void anfGetPinBlock() {
        LogUtils.logFunc(TAG);

        currentOp = 55;

        byte[] command = packageGetPinBlockCommand();

        //anf 读PinBlock的指令
        sCardTransmitAnf(command, (short) (command.length), 40);
    }

    /**
     * Stores the date and amount without checking them. The trade begins with a terminal-info
     * request while isTradeGetTerm blocks cancelling; its reply, matched under op 48, leads to the
     * card-type request.
     */
    private void anfStartTrade(String trans_money, String date_time) {
        LogUtils.logFunc(TAG);
        currentOp = 48;

        this.mAnfDateTime = date_time;
        this.mAnfMoney = trans_money;

        LogUtils.d(TAG, "Trade -- Get Serial");

        isTradeGetTerm = true;

        sCardTransmitAnf(AnfConstants.ANF_PACKAGE_READ_TERM_INFO, (short) (AnfConstants.ANF_PACKAGE_READ_TERM_INFO.length), 40);
    }

    /**
     * Builds TLVs 03 (six-byte amount), 04 (first six date-time characters) and 05 (00) after a
     * fixed prefix. It then adds the same decimal length pair, the "03" marker, the LRC and the
     * header used by anfTradeIcStart.
     */
    private byte[] packageGetCardTypeCommand() {
        LogUtils.logFunc(TAG);

        String date = mAnfDateTime.substring(0, 6);

        String commandS = "2FD1210401010302011E";
        commandS += "0306";
        commandS += mAnfMoney;
        commandS += "0403";
        commandS += date;
        commandS += "050100";

        int commandLen = commandS.length() / 2;

        int lenH = commandLen / 100;
        int lenL = commandLen % 100;
        String commandLenS = String.format("%02d%02d", lenH, lenL);

        commandS = commandLenS + commandS;

        String lrcS = String.format("03%02x", lrc(BlxCharUtil.String2Hex(commandS)));
        commandS += lrcS;
        commandS = "4146" + commandS;
        LogUtils.d(TAG, "CMD : " + commandS);

        byte[] commandB = BlxCharUtil.String2Hex(commandS);
        return Arrays.copyOf(commandB, commandB.length - 1);
    }

    private byte[] packageGetPinBlockCommand() {
        LogUtils.logFunc(TAG);

        Log.d("Current CardType:", String.valueOf(mAnfCardType));

        String overTimerCommands = "01011E";

        // The card type becomes two hex digits, so type 2 gives "020102".
        String cardTypeCommands = "0201" + String.format("%02x", mAnfCardType);

        String swipeTypeCommands = "030100";

        String moneyCommands = "0406" + mAnfMoney;

        String commandS = "2F1E2112" + overTimerCommands + cardTypeCommands + swipeTypeCommands + moneyCommands;
        int commandLen = commandS.length() / 2;

        int lenH = commandLen / 100;
        int lenL = commandLen % 100;
        String commandLenS = String.format("%02d%02d", lenH, lenL);

        commandS = commandLenS + commandS;

        String lrcS = String.format("03%02x", lrc(BlxCharUtil.String2Hex(commandS)));
        commandS += lrcS;

        commandS = "4146" + commandS;
        LogUtils.d(TAG, "GetPinBlock CMD : " + commandS);

        byte[] commandB = BlxCharUtil.String2Hex(commandS);
        return Arrays.copyOf(commandB, commandB.length - 1);
    }

    /**
     * Only sends during an ANF trade after the terminal-info step (op 48, isTradeGetTerm false).
     * No receive thread is started; the thread waiting for the card type reads the reply, and
     * consumeRecvAnf routes it to anfCancelTradeFlow by its command code.
     */
    private boolean anfCancelTrade() {
        LogUtils.logFunc(TAG);

        boolean result = false;

        if (currentOp == 48 && !isTradeGetTerm) {
            anfTransmitData(AnfConstants.ANF_PACKAGE_CANCEL_SWIPER, (short) (AnfConstants.ANF_PACKAGE_CANCEL_SWIPER.length));
            result = currentOp != 0;
        }
        return result;
    }

    /**
     * The keys are placed in order PIN, MAC, MCC after a fixed header that already includes the
     * length. The LRC is computed over the converted string minus its last byte, and "03" plus the
     * LRC is appended before the header is added.
     */
    private void anfImportWorkKey(String pinkey, String macKey, String mccKey) {
        LogUtils.logFunc(TAG);

        currentOp = 53;

        String commandS = "00662F1E040E013C";
        commandS += pinkey;
        commandS += macKey;
        commandS += mccKey;

        byte[] co = BlxCharUtil.String2Hex(commandS);
        String lrcS = String.format("03%02x", lrc(Arrays.copyOf(co, co.length - 1)));


        commandS += lrcS;
        co = BlxCharUtil.String2Hex("4146" + commandS);

        sCardTransmitAnf(Arrays.copyOf(co, co.length - 1), (short) (co.length - 1), 40);
    }

/************************ReceiveThreads****************************************************************************/
    private class ReceiveThreads implements Runnable {
        /**
         * Holds the wait limit in seconds; run sets it to 60 on entry, so the constructor value
         * does not decide the wait.
         */
        private int time_out;
        public ReceiveThreads(int time_out_para) {
            this.time_out = time_out_para;
        }
        /**
         * Waits for bytes, sleeps 800 ms so more of the reply can arrive, then does a single read
         * of up to 512 bytes. The reply is classified by its header and passed to the version, ANF
         * or BLX handler. A timeout or I/O error is reported under the op that was pending.
         */
        public void run() {
            byte[] buffer = new byte[512];
            time_out = 60;
            InputStream stream;

            try {
                stream = m_socket.getInputStream();
                m_istream = stream;
                long m_time1 = System.currentTimeMillis();
                long m_time2 = m_time1;
                // Busy-polls available() without sleeping until data arrives, the limit passes, or
                // a newer send nulls m_istream.
                while (stream.available() == 0) {
                    if (m_time2 - m_time1 > time_out * 1000) {
                        if (mListener != null && currentOp != 0) {
                            if (currentOp == 54) {
                                mListener.onDidGetCosVersion(BlxCosVersionNone, null);
                            } else {
                                mListener.onDidResponse(ERROR_TIME_OUT, currentOp);
                            }
                        }
                        swiperTag = 0;
                        currentOp = 0;
                        return;
                    }
                    m_time2 = System.currentTimeMillis();
                    // A null m_istream means another send has started, so this thread quits
                    // without reporting; it clears op and tag unless swiperTag is 8.
                    if (m_istream == null) {
                        if (swiperTag != 8) {
                            currentOp = 0;
                            swiperTag = 0;
                        }
                        return;
                    }
                }
            } catch (IOException e) {
                if (currentOp == 54) {
                    mListener.onDidGetCosVersion(BlxCosVersionNone, null);
                    currentOp = 0;
                } else {
                    // During a BLX trade, read errors are reported only while waiting for card
                    // status (swiperTag 1).
                    if (mListener != null && currentOp != 0 && !(currentOp == 5 && swiperTag != 1)) {
                        mListener.onDidResponse(ERROR_RECIEVE_DATA_EXCEPTION, currentOp);
                    }
                }
                return;
            }
            SystemClock.sleep(800);

            try {
                // 读数据
                LogUtils.d(TAG, "current thread : " + Thread.currentThread().getId());
                int len = stream.read(buffer);
                buffer = Arrays.copyOf(buffer, len);

                LogUtils.d(TAG, ">>>>>>>    接收长度 : " + len);
                int cos = checkCosVersion(buffer);
                LogUtils.d(TAG, "RECV : " + LogUtils.hexString(buffer));

                if(currentOp == 54) {
                    LogUtils.d(TAG, "COS Version : " + String.format("%02x", cos));
                    if (cos == BlxCosVersionAnf) {
                        checkAnfDevice(buffer);
                    }
                    mCurrentCosVersion = cos;
                    currentOp = 0;
                    if (mListener != null) {
                        mListener.onDidGetCosVersion(cos, buffer);
                    }
                } else if(cos == BlxCosVersionAnf) {
                    // 解析
                    int dataLenInt = anfGetPackageLength(buffer);

                    // Rejects replies shorter than nine bytes, or whose declared data length is
                    // negative or longer than the bytes actually read.
                    if (len < 9 || dataLenInt < 0 || dataLenInt + 6 > len) {
                        LogUtils.e(TAG, "非法数据:" + LogUtils.hexString(buffer));

                        if (mListener != null)
                            mListener.onDidResponse(ERROR_RECIEVE_DATA_EXCEPTION, currentOp);
                    } else {
                        consumeRecvAnf(buffer);
                    }
                } else if(cos == BlxCosVersionBlx) {
                    consumeRecvBlx(buffer);
                } else {
                    LogUtils.e(TAG, "COS 版本异常");
                    if (mListener != null)
                        mListener.onDidResponse(ERROR_RECIEVE_DATA_EXCEPTION, currentOp);
                }
            } catch (IOException e) {
                if (mListener != null) {
                    if (currentOp != 0) {
                        if (currentOp == 54) {
                            mListener.onDidGetCosVersion(BlxCosVersionNone, null);
                            currentOp = 0;
                        } else if (!(currentOp == 5 && swiperTag != 1)) {
                            mListener.onDidResponse(ERROR_RECIEVE_DATA_EXCEPTION, currentOp);
                        }
                    }
                }
            }
        }

        /**
         * A reply without the BLX header is ignored. The payload length comes from bytes 7 and 8,
         * and the payload starts at byte 9. A declared length under 2 is reported as
         * ERROR_TIME_OUT, because there is no status word. The payload is then routed by
         * currentOp.
         */
        private void consumeRecvBlx(byte[] buffer) {
            if (checkSYN(buffer)) {
                if (buffer.length < 9) {
                    if (mListener != null && currentOp != 0) {
                        mListener.onDidResponse(ERROR_RECIEVE_DATA_EXCEPTION, currentOp);
                    }
                    return;
                }
                short RecvLength = (short) getLens(buffer[8], buffer[7]);

                if (RecvLength < 2) {
                    if (mListener != null && currentOp != 0) {
                        mListener.onDidResponse(ERROR_TIME_OUT, currentOp);
                    }
                } else if (RecvLength > buffer.length - 9) {
                    LogUtils.e(TAG, "非法数据:" + LogUtils.hexString(buffer));
                    if (mListener != null && currentOp != 0) {
                        mListener.onDidResponse(ERROR_RECIEVE_DATA_EXCEPTION, currentOp);
                    }
                } else {
                    byte[] recvBuffer = new byte[RecvLength];

                    System.arraycopy(buffer, 9, recvBuffer, 0, RecvLength);

                    if (mListener != null) {
                        if (currentOp == 1) {
                            sendResCode(recvBuffer);//密钥导入结果
                        } else if (currentOp == 2) {
                            sendResCode(recvBuffer);//密钥导入结果
                        } else if (currentOp == 3) {
                            mListener.onDidGetMac(recvBuffer);
                        } else if (currentOp == 4) {
                            mListener.onDidGetDeviceInfo(recvBuffer);
                        } else if (currentOp == 5) {
                            swiperFlow(recvBuffer);
                        } else if (currentOp == 6) {
                            // The first payload byte is the serial length; a negative value or one
                            // past the payload is rejected before copying.
                            int len = recvBuffer[0];
                            if (len < 0 || len > recvBuffer.length - 1) {
                                mListener.onDidResponse(ERROR_RECIEVE_DATA_EXCEPTION, currentOp);
                            } else {
                                byte[] serial = new byte[len];
                                System.arraycopy(recvBuffer, 1, serial, 0, len);
                                mListener.onDidGetSerialNumber(serial);
                            }
                        } else if (currentOp == 7) {
                            swiperFlow(recvBuffer);
                        }


                    }
                }
            }
        }

        /**
         * Needs at least seven bytes even for the two-byte ANF header; the BLX header is tested
         * first, and anything else gives BlxCosVersionNone.
         */
        private int checkCosVersion(byte[] buffer) {
            int result = BlxCosVersionNone;

            if (buffer.length >= 7) {
                byte[] head7 = Arrays.copyOf(buffer, 7);
                byte[] head2 = Arrays.copyOf(buffer, 2);

                if (Arrays.equals(BlxConstants.BLX_PACKAGE_HEAD, head7)) {
                    result = BlxCosVersionBlx;
                } else if (Arrays.equals(AnfConstants.ANF_PACKAGE_HEAD, head2)) {
                    result = BlxCosVersionAnf;
                }
            }

            return result;
        }
    }
}
