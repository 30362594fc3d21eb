// Stand-in (stubs/): see the class comment below and the README.
package com.torbezo.blxswipersdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stub.reader.BlueLink;
import stub.reader.ReaderCard;

/**
 * Stand-in for the torbezo SDK's BlxBlueAndCardManage together with the ANF_01/G30/AF60 reader
 * behind it (SDK facade not in the project, not served by any registry). The SDK's byte protocol
 * (TradeCommand) talks over an android.bluetooth.BluetoothSocket, a final framework class that no
 * stand-in can take the place of, so the reader is stood in for here, one level up. No real link:
 * each request is answered through BlxBluelistener from the reader's own thread, as the reader
 * would; a swipe reads the magnetic-stripe card ReaderCard.
 */
public class BlxBlueAndCardManage {
    private static final int RESULT_CONNECT_SUCCESS = 0x1001;
    private static final int RESULT_DISCONNECT_SUCCESS = 0x1004;
    private static final int ERROR_DEVICE_DIS = 0x1007;
    private static final int ERROR_DEVICE_ADDRESS_NULL = 0x1012;
    private static final int ERROR_PARA_LEN_ERROR = 0x3000;
    private static final int BLX_IMPORT_WORK_KEY_SUCCESS = 0x9002;
    private static final int BLX_SWIPER_CARD_TYPE_FJ = 0x5000;
    private static final int BLX_SWIPER_SEND_SWIPER_INFO = 0x5004;

    private static BlxBlueAndCardManage instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BlxBlueAndCardManage");
        t.setDaemon(true);
        return t;
    });
    private BlxBluelistener listener;
    private Context context;
    /** 已连接的蓝牙地址，未连接为 null */
    private volatile String address;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.getAddress().equals(address)) {
                address = null;
            }
        }
    };

    public static synchronized BlxBlueAndCardManage getInstanceManager() {
        if (instance == null) {
            instance = new BlxBlueAndCardManage();
        }
        return instance;
    }

    public void addInterfaceManager(BlxBluelistener listener) {
        this.listener = listener;
    }

    /** 链路断开时系统发出 ACL_DISCONNECTED，刷卡器随之回到未连接 */
    public void registerBroadcastReceiver(Context context) {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    public void unRegisterBroadcastReceiver() {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 接收器已不在登记中（注册它的 Context 已不在）
        }
    }

    /**
     * The timeout is ignored and no socket is opened: any address that
     * BluetoothAdapter.checkBluetoothAddress accepts is reported as connected, whereas a real
     * reader has to answer over the Bluetooth socket first.
     */
    public void connectDevice(final String mac, int timeout) {
        worker.execute(() -> {
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                listener.onDidError(ERROR_DEVICE_ADDRESS_NULL);
                return;
            }
            address = mac;
            BlueLink.connected(context, mac);
            listener.onGetConnectedRes(RESULT_CONNECT_SUCCESS);
        });
    }

    public void disconnectDevice() {
        worker.execute(() -> {
            String old = address;
            if (old != null) {
                address = null;
                BlueLink.disconnected(context, old);
                listener.onGetDisconnectedRes(RESULT_DISCONNECT_SUCCESS);
            }
        });
    }

    /** 终端信息为设备序列号（KSN）的ASCII码 */
    public void getTerminalInfo() {
        worker.execute(() -> {
            String mac = address;
            if (mac == null) {
                listener.onDidError(ERROR_DEVICE_DIS);
            } else {
                listener.onDidGetTerminalInfo(BlueLink.serialOf(mac).getBytes(StandardCharsets.US_ASCII));
            }
        });
    }

    /** 三段工作密钥各为40位十六进制（16字节密钥加4字节校验值） */
    public void importWorkKeyChiper(final String pinKey, final String trackKey, final String macKey) {
        // Only the form of the three keys is checked, so nothing is loaded, and later swipes do
        // not depend on this call having succeeded.
        worker.execute(() -> {
            if (address == null) {
                listener.onDidError(ERROR_DEVICE_DIS);
            } else if (isKey(pinKey) && isKey(trackKey) && isKey(macKey)) {
                listener.onDidResponse(BLX_IMPORT_WORK_KEY_SUCCESS);
            } else {
                listener.onDidError(ERROR_PARA_LEN_ERROR);
            }
        });
    }

    private static boolean isKey(String key) {
        return key != null && key.matches("[0-9A-Fa-f]{40}");
    }

    /**
     * 金额（元）与 yyMMddHHmmss 交易时间；isMpos 为 true 时持卡人在设备上输密码，结果带 pinBlock
     */
    public void startSwiper(final BigDecimal amount, final String dateTime, boolean cardIsChiper, final boolean isMpos) {
        // cardIsChiper is ignored and the card data is fixed. Every swipe returns the same
        // ReaderCard number, track and expiry, with fresh random bytes for randomNum and, when
        // isMpos is set, a random pinBlock in place of an encrypted PIN.
        worker.execute(() -> {
            if (address == null) {
                listener.onDidError(ERROR_DEVICE_DIS);
                return;
            }
            if (amount == null || amount.signum() <= 0 || dateTime == null || !dateTime.matches("[0-9]{12}")) {
                listener.onDidError(ERROR_PARA_LEN_ERROR);
                return;
            }
            listener.onDidResponse(BLX_SWIPER_CARD_TYPE_FJ);
            listener.onDidResponse(BLX_SWIPER_SEND_SWIPER_INFO);
            try {
                JSONObject result = new JSONObject();
                result.put("isIC", "1");
                result.put("cardNum", ReaderCard.pan);
                result.put("ksn", BlueLink.serialOf(address));
                result.put("track2", ReaderCard.hex(ReaderCard.track2Bcd()));
                result.put("randomNum", ReaderCard.hex(ReaderCard.random(8)));
                // 有效期为 YYMM 加两位日
                result.put("validDate", ReaderCard.expiry + "31");
                result.put("cardSequence", "");
                result.put("icData", "");
                result.put("pinBlock", isMpos ? ReaderCard.hex(ReaderCard.random(8)) : "");
                listener.onDidPurchaseDone(result);
            } catch (JSONException e) {
                listener.onDidError(ERROR_PARA_LEN_ERROR);
            }
        });
    }

    /** 刷卡在 startSwiper 中已完成，没有待取消的交易 */
    public void cancelSwiper() {
        worker.execute(() -> listener.onDidCancelSwiper(false));
    }
}
