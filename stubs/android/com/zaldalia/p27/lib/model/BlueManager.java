// Stand-in (stubs/): see the class comment below and the README.
package com.zaldalia.p27.lib.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.BlueStateListener;
import com.zaldalia.p27.lib.util.DCPackageOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.reader.BlueLink;
import stub.reader.ReaderCard;

/**
 * Stand-in for the zaldalia SDK's BlueManager: the BLE link to the P27/P84/WM31 readers and the
 * reader behind it (SDK not in the project, not served by any registry). No real link: connect and
 * scan answer through BlueStateListener from the stand-in's own thread, and every reader command
 * answers with the result map a reader returns (key "0000" is the status). The reader holds one
 * magnetic-stripe card, ReaderCard; it has no IC card in its slot and none on its antenna.
 */
public class BlueManager {
    /** 持卡人在刷卡器键盘上输入的密码 */
    private static final String CARDHOLDER_PIN = "123456";

    private final Context context;
    private final BlueStateListener listener;
    private final List<DcBleDevice> deviceList = new ArrayList<DcBleDevice>();
    private List<String> nameFilter;
    private volatile boolean discovering;
    /** 已连接的设备，未连接为 null */
    private volatile DcBleDevice device;
    /** 装载的工作密钥（各16字节），未装载为 null */
    private volatile byte[] pinKey;
    private volatile byte[] trackKey;

    private BlueManager(Context context, BlueStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static BlueManager creatBlueManager(Context context, BlueStateListener listener) {
        return new BlueManager(context, listener);
    }

    public void onDestroy() {
        discovering = false;
        device = null;
        pinKey = null;
        trackKey = null;
    }

    public void setNameFilter(List<String> filter) {
        nameFilter = filter;
    }

    /** 在已配对的设备中按名称过滤，逐个报告后报告搜索结束 */
    public void startDiscovery(long timeoutMs) {
        // Only already-paired devices are listed, with no radio scan, and timeoutMs is ignored.
        // stopDiscovery ends the loop early, but scanDeviceState(0, null) is still reported
        // afterwards.
        discovering = true;
        new Thread(() -> {
            deviceList.clear();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                if (discovering && matches(d.getName())) {
                    DcBleDevice found = new DcBleDevice(d.getAddress());
                    deviceList.add(found);
                    listener.scanDeviceState(1, found);
                }
            }
            discovering = false;
            listener.scanDeviceState(0, null);
        }, "BlueManager").start();
    }

    private boolean matches(String name) {
        if (nameFilter == null) {
            return true;
        }
        for (String f : nameFilter) {
            if (name != null && name.contains(f)) {
                return true;
            }
        }
        return false;
    }

    public void stopDiscovery() {
        discovering = false;
    }

    public List<DcBleDevice> getDeviceList() {
        return deviceList;
    }

    /**
     * The timeout is ignored. A well-formed address always connects and clears any loaded keys, so
     * loadWorkKey must be called again after every connect.
     */
    public void startConnect(final String address, long timeoutMs) {
        new Thread(() -> {
            DcBleDevice target = new DcBleDevice(address);
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                listener.conDeviceState(0, target);
                return;
            }
            device = target;
            pinKey = null;
            trackKey = null;
            BlueLink.connected(context, address);
            listener.conDeviceState(1, target);
        }, "BlueManager").start();
    }

    public void disconnectDevice() {
        final DcBleDevice old = device;
        if (old != null) {
            device = null;
            pinKey = null;
            trackKey = null;
            new Thread(() -> {
                BlueLink.disconnected(context, old.getAddress());
                listener.conDeviceState(2, old);
            }, "BlueManager").start();
        }
    }

    /** 刷卡在 startCSwiper 中已完成，取消时刷卡器回到待机 */
    public void cancleTrans() {
    }

    public boolean isConnected() {
        return device != null;
    }

    private static Map<String, String> status(String state) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("0000", state);
        return map;
    }

    /** 01 终端序列号，06 KSN；0C 为空表示59域由终端序列号在手机端组成 */
    public Map<String, String> getDeviceInfo() {
        DcBleDevice d = device;
        if (d == null) {
            return status("0001");
        }
        String sn = BlueLink.serialOf(d.getAddress());
        Map<String, String> map = status("0000");
        map.put("01", sn);
        map.put("06", sn);
        map.put("0C", "");
        return map;
    }

    public Map<String, String> get59() {
        Map<String, String> map = getDeviceInfo();
        map.put("02", "");
        map.put("03", "");
        return map;
    }

    /**
     * 数据为PIN、MAC、磁道密钥依次相连，每个密钥16字节加4字节校验值，空缺的不占位：
     * 只有一个时是磁道密钥，两个时依次为PIN与磁道密钥
     */
    public boolean loadWorkKey(int keyIndex, byte[] data, byte[] reserved) {
        // Example: 40 bytes give a count of 2, so the PIN key is bytes 0–15 and the track key is
        // bytes 20–35. 20 bytes give only a track key and leave pinKey null, so both getPinBlock
        // calls then fail.
        if (device == null || data == null || data.length == 0 || data.length % 20 != 0 || data.length > 60) {
            return false;
        }
        int count = data.length / 20;
        trackKey = copy(data, (count - 1) * 20, 16);
        pinKey = count > 1 ? copy(data, 0, 16) : null;
        return true;
    }

    private static byte[] copy(byte[] src, int from, int len) {
        byte[] b = new byte[len];
        System.arraycopy(src, from, b, 0, len);
        return b;
    }

    /** 等待刷卡：刷卡器上是 ReaderCard 这张磁条卡，01 的首字符为 0x01 */
    public Map<String, String> startCSwiper(int transType, String amount, char cardType, int timeout) {
        if (device == null || trackKey == null) {
            return status("0001");
        }
        try {
            if (Double.parseDouble(amount) <= 0) {
                return status("0001");
            }
        } catch (NumberFormatException e) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", String.valueOf((char) 0x01));
        return map;
    }

    /** 磁条卡数据：04 随机数，05 卡号，06 有效期，0A 二磁道 */
    public Map<String, String> getCardNumber() {
        if (device == null) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", "00");
        map.put("04", ReaderCard.hex(ReaderCard.random(8)));
        map.put("05", ReaderCard.pan);
        map.put("06", ReaderCard.expiry);
        map.put("0A", ReaderCard.hex(ReaderCard.track2Bcd()));
        return map;
    }

    /** 卡座与天线上都没有IC卡，IC交易报卡操作错误 */
    public Map<String, String> dealPBOCStandTrans(int transType, String amount) {
        return status(device == null ? "0001" : "0003");
    }

    public Map<String, String> getPBOCRFIDTrans(int transType, String amount) {
        return status(device == null ? "0001" : "0003");
    }

    /** 持卡人在刷卡器上输入密码，以PIN密钥加密 */
    public Map<String, String> getPinBlock(int timeout, char cardType, int transType, String amount) {
        // Nothing is typed on the device. The fixed CARDHOLDER_PIN is formatted without a PAN by
        // DCPackageOrder and then encrypted with the PIN key.
        if (device == null || pinKey == null) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", "01");
        map.put("02", ReaderCard.hex(ReaderCard.tdes(pinKey, ReaderCard.hexToBytes(DCPackageOrder.getPinBlockNoPan(CARDHOLDER_PIN)))));
        return map;
    }

    /** 以PIN密钥加密手机端送来的PIN块 */
    public Map<String, String> getPinBlock(byte[] pinBlock, int type) {
        if (device == null || pinKey == null || pinBlock.length % 8 != 0) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", ReaderCard.hex(ReaderCard.tdes(pinKey, pinBlock)));
        return map;
    }

    /** 8字节分组异或后以磁道密钥加密，返回前4字节 */
    public Map<String, String> calcMac(int keyIndex, byte[] data, boolean flag) {
        if (device == null || trackKey == null) {
            return status("0001");
        }
        // Example: 10 bytes of data fold bytes 8 and 9 into block[0] and block[1]. Only the first
        // four encrypted bytes are returned.
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i++) {
            block[i % 8] ^= data[i];
        }
        Map<String, String> map = status("0000");
        map.put("01", ReaderCard.hex(copy(ReaderCard.tdes(trackKey, block), 0, 4)));
        return map;
    }

    public Map<String, String> showQRCode(String data, String type, int timeout) {
        return status(device == null ? "0001" : "0000");
    }

    public Map<String, String> SendICApdu(byte[] apdu) {
        return status("0006");
    }

    public Map<String, String> GetICState() {
        return status("0006");
    }

    public Map<String, String> ICPowerOn() {
        return status("0006");
    }

    public boolean ICPowerOff() {
        return false;
    }

    /** 天线上没有卡，寻卡超时 */
    public Map<String, String> onRFIDFindCard(int timeout) {
        return status("0002");
    }

    public boolean onRFIDInit() {
        return false;
    }

    public Map<String, String> onRFIDApduCommit(String apdu) {
        return status("0001");
    }

    public boolean onRFIDPowerOn() {
        return false;
    }
}
