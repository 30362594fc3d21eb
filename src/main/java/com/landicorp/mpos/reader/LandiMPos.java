package com.landicorp.mpos.reader;

import android.content.Context;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.commonClass.EncryptPinData;
import com.landicorp.mpos.commonClass.M1CardAuthModel;
import com.landicorp.mpos.commonClass.MPosTrackParameter;
import com.landicorp.mpos.readerBase.BasicReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * Description: 读写器接口类
 * <p>
 * Using Steps:
 * <ol>
 * <li>getInstance  通过getInstance()获取读写器对像.</li>
 * <li>openDevice  通过openDevice()接口打开设备</li>
 * <li>closeDevice 关闭设备</li>
 * </ol>
 * </p>
 */
public class LandiMPos {
    /**
     * This is the one shared instance. closeDevice clears it, so the next getInstance builds a
     * fresh BasicReader.
     */
    private static LandiMPos mBasicSimpleReader;
    protected BasicReader basicReader;
    private final static byte LOAD_KEY_INDEX = 0;

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private LandiMPos(Context context) {
        basicReader = new BasicReader(context);
    }

    /**
     * 获取读写器对象sdk
     *
     * @param context
     * @return
     */
    public static synchronized LandiMPos getInstance(Context context) {
        // The Context passed on the first call is the one kept. Later calls return the same object
        // and ignore their argument until closeDevice runs.
        if (mBasicSimpleReader != null) {
            return mBasicSimpleReader;
        } else {
            // If construction throws, the exception is swallowed and null is returned, so callers
            // must check for null. The next call tries to construct again.
            try {
                mBasicSimpleReader = new LandiMPos(context);
            } catch (Exception e) {
                mBasicSimpleReader = null;
            }

            return mBasicSimpleReader;

        }
    }

    public void setCharset(String charset) {
    }

    /**
     * <p>
     * 开始搜索设备
     * <p/>
     * 注意：在搜索完设备后，一定要调用stopSearchDev()接口停止搜索
     *
     * @param dsl
     * @param isSearchAudio     搜索音频设备
     * @param isSearchBluetooth 搜索蓝牙设备
     * @param timeout           超时时间 单位：毫秒
     */
    public void startSearchDev(final CommunicationManagerBase.DeviceSearchListener dsl, boolean isSearchAudio, boolean isSearchBluetooth, long timeout) {
        basicReader.startSearchDev(dsl, isSearchAudio, isSearchBluetooth, timeout);
    }

    /**
     * 停止搜索设备
     */
    public void stopSearchDev() {
        basicReader.stopSearchDev();
    }

    /**
     * 连接设备
     *
     * @param deviceInfo 要连接的读写器信息
     * @param listener   链接设备后的回调函数
     */
    public void openDevice(DeviceInfo deviceInfo, final BasicReaderListeners.OpenDeviceListener listener) {

        basicReader.openDevice(deviceInfo, listener);

    }

    /**
     * 取消当前操作
     */
    public void cancelOperation() {
        // This cancels whatever exchange BasicReader has in progress. The pending listener is not
        // called from here.
        basicReader.cancelExchange();
    }

    /**
     * 关闭设备,同步调用
     */
    public void closeDevice() {
        basicReader.closeDevice();
        // The reference is dropped only after BasicReader has closed, so a following getInstance
        // never shares the closed reader.
        mBasicSimpleReader = null;
    }

    /**
     * 获取设备信息
     *
     * @param listener 设备信息返回回调函数
     */
    public void getDeviceInfo(final BasicReaderListeners.GetDeviceInfoListener listener) {
        basicReader.getDeviceInfo(listener);
    }

    /**
     * 获取时间
     *
     * @param listener 获取时间返回回调函数
     */
    public void getDateTime(final BasicReaderListeners.GetDateTimeListener listener) {
        basicReader.getDateTime(listener);
    }

    /**
     * 设置时间
     *
     * @param dateTime 验证字串日期
     * @param listener 设置日期返回回调函数
     */
    public void setDateTime(String dateTime, final BasicReaderListeners.SetDateTimeListener listener) {
        basicReader.setDateTime(dateTime, listener);
    }


    /**
     * 上电IC卡
     *
     * @param cardType 卡类0x00:CPU卡0x01：S50 卡0x02:S70 卡
     * @param listener 上电IC卡返回回调函数
     */
    public void powerUpICCard(byte cardType, final BasicReaderListeners.PowerUpICCardListener listener) {
        basicReader.powerUpICCard(cardType, listener);
    }

    /**
     * 下电IC卡
     *
     * @param cardType cardType 卡类0x00:CPU卡0x01：S50 卡0x02:S70 卡
     * @param listener 下电IC卡返回回调函数
     */
    public void powerDownICCard(byte cardType, final BasicReaderListeners.PowerDownICCardListener listener) {
        basicReader.powerDownICCard(cardType, listener);
    }

    /**
     * @param cardType CPU卡：0x00
     * @param APDU     命令单元
     * @param listener 响应回调函数
     */
    public void sendAPDU(byte cardType, byte[] APDU, BasicReaderListeners.SendAPDUListener listener) {
        basicReader.sendAPDU(cardType, APDU, listener);
    }


    public void clearScreen(final BasicReaderListeners.ClearScreenListener listener) {
        // Clearing is done as a display call: four spaces at row 1, column 1, with the clear flag
        // set. Timeout mode 120 is 0x78, the longest wait allowed by the displayLines range
        // 0x01~0x78, in seconds.
        basicReader.displayLines(1, 1, "    ", true, 120, new BasicReaderListeners.DisplayLinesListener() {
            @Override
            public void onError(int error, String message) {
                // Display errors reach the caller unchanged. Only the success callback is renamed.
                listener.onError(error, message);
            }

            @Override
            public void onDisplayLinesSucc() {
                listener.onClearScreenSucc();
            }
        });
    }

    /**
     * 显示文本
     *
     * @param i_nRow           行号
     * @param i_nCol           列号
     * @param i_szMsg          显示内容
     * @param i_fClearScreen   是否进行清屏操作
     * @param i_ucTimeoutModel 超时的表现形式  0xFF：表示超时后不撤销当前的显示  0x00：表示超时后，撤销当前的显示，并不发下一消息，
     *                         0x01~0x78：超时后，撤销显示并等待，等待时间为超时时间，此时若发送下一次的显示消息，则会被忽略
     *                         单位：秒（s）
     * @param listener         返回回调函数
     */
    public void displayLines(int i_nRow, int i_nCol, String i_szMsg, boolean i_fClearScreen,
                             int i_ucTimeoutModel, BasicReaderListeners.DisplayLinesListener listener) {
        basicReader.displayLines(i_nRow, i_nCol, i_szMsg, i_fClearScreen, i_ucTimeoutModel, listener);
    }

    /**
     * 等待卡操作
     *
     * @param supportedCardType 读写的卡片类型 参考CardType.java
     * @param data              用于金额符号显示处理，等待拔卡等对象
     * @param timeoutModel      超时时间 1~SDK_CMD_W_TIMEOUT  单位：秒
     * @param listener          等待卡操作返回回调函数
     */
    public void waitingCard(BasicReaderListeners.WaitCardType supportedCardType, String data,
                            final String title, int timeoutModel, final BasicReaderListeners.WaitingCardListener listener) {
        // title is passed through as given, next to the amount text in data.
        basicReader.waitingCard(supportedCardType, data, title, timeoutModel, listener);
    }

    /**
     * 进入固件升级模式
     *
     * @param listener 进入固件升级模式返回回调函数
     */
    public void enterFirmwareUpdateMode(final BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
        basicReader.enterFirmwareUpdateMode(listener);
    }

    /**
     * 固件升级
     *
     * @param fileName 文件名
     * @param cb       进度条回调
     */
    public void updateFirmware(String fileName, DownloadCallback cb) {
        basicReader.updateFirmware(fileName, cb);
    }

    /**
     * 下载Mac密钥
     *
     * @param macMasterKeyIndex MAC主密钥索引0~9，与主密钥保持一致
     * @param mAcKey            MAC密钥
     * @param listener          下载MAC密钥返回回调函数
     */
    public void loadMacKey(Byte macMasterKeyIndex, byte[] mAcKey, final BasicReaderListeners.LoadMacKeyListener listener) {
        // Every key load targets LOAD_KEY_INDEX (0), and the caller only picks the master key
        // index. The generic LoadKeyListener is adapted to the MAC-specific callback.
        basicReader.loadKey(BasicReaderListeners.KeyType.MAC_KEY, macMasterKeyIndex, LOAD_KEY_INDEX, mAcKey, new BasicReaderListeners.LoadKeyListener() {
            @Override
            public void onError(int error, String message) {
                listener.onError(error, message);
            }

            @Override
            public void onLoadKeySucc() {
                listener.onLoadMacKeySucc();
            }
        });
    }

    /**
     * 下载Pin密钥
     *
     * @param pinMasterKeyIndex 密码主密钥索引0~9，与主密钥保持一致
     * @param pinKey            PIN密钥
     * @param listener          下载密码密钥返回回调函数
     */
    public void loadPinKey(Byte pinMasterKeyIndex, byte[] pinKey, final BasicReaderListeners.LoadPinKeyListener listener) {
        // This is the same pattern as loadMacKey, with key type PIN_KEY and the PIN success
        // callback.
        basicReader.loadKey(BasicReaderListeners.KeyType.PIN_KEY, pinMasterKeyIndex, LOAD_KEY_INDEX, pinKey, new BasicReaderListeners.LoadKeyListener() {
            @Override
            public void onError(int error, String message) {
                listener.onError(error, message);
            }

            @Override
            public void onLoadKeySucc() {
                listener.onLoadPinKeySucc();
            }
        });
    }

    /**
     * 下载磁道密钥
     *
     * @param trackMasterKeyIndex 磁道主密钥索引，与主密钥保持一致
     * @param trackKey            磁道密钥
     * @param listener            下载磁道密钥返回回调函数
     */
    public void loadTrackKey(Byte trackMasterKeyIndex, byte[] trackKey, final BasicReaderListeners.LoadTrackKeyListener listener) {
        // This is the same pattern, with key type TDK_KEY and the track key success callback.
        basicReader.loadKey(BasicReaderListeners.KeyType.TDK_KEY, trackMasterKeyIndex, LOAD_KEY_INDEX, trackKey, new BasicReaderListeners.LoadKeyListener() {
            @Override
            public void onError(int error, String message) {
                listener.onError(error, message);
            }

            @Override
            public void onLoadKeySucc() {
                listener.onLoadTrackKeySucc();
            }
        });

    }

    public void loadSessionKey(Byte sessionIndex, byte[] sessionKey, final BasicReaderListeners.LoadSessionKeyListener listener) {
        // sessionIndex goes where the other loaders put the master key index. The target index is
        // still LOAD_KEY_INDEX.
        basicReader.loadKey(BasicReaderListeners.KeyType.Session_KEY, sessionIndex, LOAD_KEY_INDEX, sessionKey, new BasicReaderListeners.LoadKeyListener() {
            @Override
            public void onError(int error, String message) {
                listener.onError(error, message);
            }

            @Override
            public void onLoadKeySucc() {
                listener.onLoadSessionKeySucc();
            }
        });
    }

    /**
     * 读取磁道密文
     *
     * @param listener 返回回调函数
     */
    public void getTrackDataCipher(final BasicReaderListeners.GetTrackDataCipherListener listener) {
        MPosTrackParameter mPosTrackParameter = new MPosTrackParameter();
        // The cipher read always uses track key index 0 and manufacturer code 1. Callers cannot
        // choose either value.
        mPosTrackParameter.setTrackKeyIndex((byte) 0x00);
        mPosTrackParameter.setManufacturerCode((byte) 0x01);
        basicReader.getTrackDataCipher(mPosTrackParameter, listener);
    }

    /**
     * 读取磁道明文
     *
     * @param listener 返回回调函数
     */
    public void getTrackDataPlain(final BasicReaderListeners.GetTrackDataPlainListener listener) {
        MPosTrackParameter mPosTrackParameter = new MPosTrackParameter();
        // The plain read uses track key index 1 and sets no manufacturer code, unlike
        // getTrackDataCipher.
        mPosTrackParameter.setTrackKeyIndex((byte) 0x01);
        basicReader.getTrackDataPlain(mPosTrackParameter, listener);
    }

    /**
     * 创建二维码
     *
     * @param data     二维码数据
     * @param recLevel 容错等级 0~4,级别越高,纠错能力越强
     * @param listener 返回回调函数
     */
    public void craeteQrcodImage(String data, byte recLevel, BasicReaderListeners.CreateQrCodeImageListener listener) {

    }

    /**
     * 加密输入密码
     *
     * @param encryptPinData encryptPinData 包含密码加密参数，其中若是脱机PIN获取，传入的卡类型应为PIN_IC
     * @param listener       加密输入密码返回回调函数
     */
    public void encryptPin(EncryptPinData encryptPinData, BasicReaderListeners.EncryptPinDataListener listener) {
        basicReader.encryptPin(encryptPinData, listener);
    }

    /**
     * 获取签名图像
     *
     * @param data    签名图像数据
     * @param recLevel 编码方式
     * @param listener 返回回调函数
     */
    public synchronized void getSignImage(byte[] data, byte recLevel, BasicReaderListeners.GetSignImageListener listener) {
        // Only this method is synchronized on the instance. Concurrent sign-image requests through
        // this object are serialized, but they are not ordered against other commands.
        basicReader.getSignImage(data, recLevel, listener);
    }

    /**
     * 获取随机码
     *
     * @param listener 返回回调函数
     */
    public void getRandomCode(BasicReaderListeners.GetRandomCodeListener listener) {
        basicReader.getRandomCode(null, listener);
    }

    /**
     * 接触式M1卡激活
     *
     * @param activeM1Listener 激活M1卡返回回调函数
     */
    public void activeM1Card(BasicReaderListeners.ActiveM1CardListener activeM1Listener) {
        // This is a thin pass-through. Activate the card before calling authM1Card or any block
        // operation.
        basicReader.activeM1Card(activeM1Listener);
    }

    /**
     * 接触式M1卡密钥验证
     *
     * @param m1CardAuthModel M1验证密钥数据
     * @param listener        密钥验证返回回调函数
     */
    public void authM1Card(M1CardAuthModel m1CardAuthModel, BasicReaderListeners.AuthM1CardListener listener) {
        basicReader.authM1Card(m1CardAuthModel, listener);
    }

    /**
     * 接触式M1卡读块
     *
     * @param blockNo          块号
     * @param readM1CardDataLis 读块返回回调函数
     */
    public void readDataFormM1Card(int blockNo, BasicReaderListeners.ReadM1CardDataListener readM1CardDataLis) {
        // blockNo is forwarded as given, and the data arrives as a hex string through the
        // listener.
        basicReader.readDataFormM1Card(blockNo, readM1CardDataLis);
    }

    /**
     * 接触式M1卡块写
     *
     * @param blockNo               块号
     * @param blockData             数据
     * @param writeM1CardDataListener 块写返回回调函数
     */
    public void writeDataToM1Card(int blockNo, byte[] blockData, BasicReaderListeners.WriteM1CardDataListener writeM1CardDataListener) {
        basicReader.writeDataToM1Card(blockNo, blockData, writeM1CardDataListener);
    }

    /**
     * 接触式M1卡块值加法
     *
     * @param blockNo             块号
     * @param addValue            要增加的值
     * @param addDataToM1Listener 块值增加回调函数
     */
    public void addDataToM1Card(int blockNo, int addValue, BasicReaderListeners.AddDataToM1CardListener addDataToM1Listener) {
        // addValue and subValue are forwarded as int, and any range limit is left to BasicReader.
        basicReader.addDataToM1Card(blockNo, addValue, addDataToM1Listener);
    }

    /**
     * 接触式M1卡块值扣减法
     *
     * @param blockNo                    块号
     * @param subValue                   要减的值
     * @param subDataFromM1CardListener 块值扣减返回回调函数
     */
    public void subDataFromM1Card(int blockNo, int subValue, BasicReaderListeners.SubDataFromM1CardListener subDataFromM1CardListener) {
        basicReader.subDataFromM1Card(blockNo, subValue, subDataFromM1CardListener);
    }

    /**
     * 接触式M1卡块值复制
     *
     * @param sourceBlockNo                  源块首地址
     * @param targetBlockNo                  目标块首地址
     * @param copyDataFromM1CardListener    块值复制返回回调函数
     */
    public void copyDataFromM1Card(int sourceBlockNo, int targetBlockNo, BasicReaderListeners.CopyDataFromM1CardListener copyDataFromM1CardListener) {
        // Source and target are block addresses on the same card, passed through unchanged.
        basicReader.copyDataFromM1Card(sourceBlockNo, targetBlockNo, copyDataFromM1CardListener);
    }

    /**
     * 接触式M1卡下电
     *
     * @param powerOffW1CardListener
     */
    public void powerDownM1Card(BasicReaderListeners.PowerOffW1CardListener powerOffW1CardListener) {
        basicReader.powerDownM1Card(powerOffW1CardListener);
    }

    /**
     * 获取唯一的sn
     *
     * @param randomNums
     * @param getTusnInfoListener
     */
    public void getTusnInfo(String randomNums, BasicReaderListeners.GetTusnInfoListener getTusnInfoListener) {
        basicReader.getTusnInfo(randomNums, getTusnInfoListener);
    }

}
