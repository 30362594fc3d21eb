// Stand-in (stubs/): see the class comment below and the README.
package com.dorvovan.oaf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.api.TerminalImpl;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.cardReader.CardReaderEntity;
import com.dorvovan.oaf.api.cardReader.CardReaderFailEnum;
import com.dorvovan.oaf.api.cardReader.OnCardReaderListener;
import com.dorvovan.oaf.api.communication.Communication;
import com.dorvovan.oaf.api.communication.OnDeviceConnectListener;
import com.dorvovan.oaf.api.communication.OnDeviceScannerListener;
import com.dorvovan.oaf.api.communication.ScanFailEnum;
import com.dorvovan.oaf.api.display.DisPlayContentList;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.emv.EmvAttributeEntity;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.emv.LoadEmvAttributeEnum;
import com.dorvovan.oaf.api.emv.OnEmvProcessListener;
import com.dorvovan.oaf.api.emv.OnLoadEmvAttributeListener;
import com.dorvovan.oaf.api.emv.OperateCodeEnum;
import com.dorvovan.oaf.api.pinpad.CaclMacFailEnum;
import com.dorvovan.oaf.api.pinpad.CalculationMacEntity;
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
import com.dorvovan.oaf.api.pinpad.WorkingKeyEntity;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.card.ICCardInfo;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.key.DeviceTwentyOne;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import oaf.datahub.DatahubInit;
import org.scf4a.ConnSession;
import org.scf4a.Event;
import stub.reader.BlueLink;
import stub.reader.ReaderCard;

/**
 * Stand-in for the dorvovan SDK's entry point and the K205 reader it talks to (not in the
 * project, not served by any registry). getCommunication gives the K205: its terminal is the SDK's
 * own TerminalImpl, answered by the data hub stand-in; its card reader, PIN pad, EMV handler and
 * display answer here, from the reader's own thread, with the reply bytes a reader sends, read
 * through the SDK's own parsers (MagCardInfo, ICCardInfo, DeviceTwentyOne). The reader holds one
 * magnetic-stripe card, ReaderCard, and no chip card.
 */
public class SdkProxy {
    private static K205 communication;

    public static synchronized Communication getCommunication() {
        if (communication == null) {
            communication = new K205();
        }
        return communication;
    }

    private static class K205 implements Communication, CardReader, PinPad, EmvHandler, Display {
        private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "K205");
            t.setDaemon(true);
            return t;
        });
        private Context context;
        private Terminal terminal;
        /** 装载的工作密钥，未装载为 null */
        private volatile byte[] pinKey;
        private volatile byte[] macKey;
        private volatile byte[] trackKey;
        /** 屏幕当前显示的内容 */
        private volatile DisPlayContentList screen;

        private DatahubInit hub() {
            return DatahubInit.getInstance();
        }

        @Override
        public void open(Event.ConnectType type, Context context) {
            this.context = context;
            ConnSession.getInstance().setType(type);
            hub();
        }

        @Override
        public void close() {
            String mac = hub().getAddress();
            if (mac != null) {
                hub().disconnect();
                BlueLink.disconnected(context, mac);
            }
        }

        /** 蓝牙已打开时，已配对设备中名称含 K205 的即为搜到的刷卡器 */
        @Override
        public void startScanner(OnDeviceScannerListener listener) {
            // Only devices already paired with the phone are reported. There is no Bluetooth
            // discovery, so a K205 that is in range but unpaired is never found.
            worker.execute(() -> {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (!adapter.isEnabled()) {
                    listener.onScanFailed(ScanFailEnum.BLUETOOTH_DISABLED);
                    return;
                }
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    if (device.getName() != null && device.getName().contains("K205")) {
                        listener.onScannerResult(device);
                    }
                }
            });
        }

        /** 搜索在 startScanner 中已完成 */
        @Override
        public void stopScanner() {
        }

        @Override
        public void startConnect(String mac, OnDeviceConnectListener listener) {
            // No Bluetooth link is opened. Any address that passes the format check counts as
            // connected, even with no device in range, whereas a real reader connection needs the
            // device.
            worker.execute(() -> {
                if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                    listener.onDeviceDisConnected();
                    return;
                }
                pinKey = null;
                macKey = null;
                trackKey = null;
                hub().connect(mac);
                BlueLink.connected(context, mac);
                listener.onDeviceConnected();
            });
        }

        @Override
        public void disConnect(OnDeviceConnectListener listener) {
            worker.execute(() -> {
                String mac = hub().getAddress();
                if (mac != null) {
                    hub().disconnect();
                    BlueLink.disconnected(context, mac);
                    listener.onDeviceDisConnected();
                }
            });
        }

        @Override
        public boolean getConnectionStatus() {
            return hub().getAddress() != null;
        }

        @Override
        public synchronized Terminal getTerminal() {
            if (terminal == null) {
                terminal = new TerminalImpl();
            }
            return terminal;
        }

        @Override
        public CardReader getCardReader() {
            return this;
        }

        @Override
        public PinPad getPinPad() {
            return this;
        }

        @Override
        public EmvHandler getEmvHandler() {
            return this;
        }

        @Override
        public Display getDisplay() {
            return this;
        }

        @Override
        public void displayOnMultiLine(DisPlayContentList contentList) {
            // The content is only kept in screen. Nothing is shown on any reader display.
            screen = contentList;
        }

        /** 三个工作密钥各16字节、校验值各4字节时装载成功 */
        @Override
        public void loadWorkingKey(int mKeyIndex, List<WorkingKeyEntity> keys, OnPinPadListener listener) {
            worker.execute(() -> {
                byte[] pin = null;
                byte[] mac = null;
                byte[] track = null;
                for (WorkingKeyEntity key : keys) {
                    if (key.getData().length != 16 || key.getCheckValue().length != 4) {
                        continue;
                    }
                    switch (key.getwKeyType()) {
                        case PINKEY:
                            pin = key.getData();
                            break;
                        case MACKEY:
                            mac = key.getData();
                            break;
                        case TDKEY:
                            track = key.getData();
                            break;
                    }
                }
                if (hub().getAddress() != null && pin != null && mac != null && track != null) {
                    pinKey = pin;
                    macKey = mac;
                    trackKey = track;
                    listener.onLoadWorkingKey(OnLoadKeyResultEnum.SUCCESS);
                } else {
                    listener.onLoadWorkingKey(OnLoadKeyResultEnum.FAIL);
                }
            });
        }

        /**
         * 刷卡应答：卡类型 0x01、19位ASCII卡号，一、二、三磁道各以两字节BCD长度开头，末尾4字节ASCII有效期
         */
        @Override
        public void startSearch(CardReaderEntity entity, OnCardReaderListener listener) {
            worker.execute(() -> {
                if (hub().getAddress() == null || trackKey == null) {
                    listener.onSearchFail(CardReaderFailEnum.READ_CARD_ERROR);
                    return;
                }
                byte[] track2 = ReaderCard.track2Bcd();
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(0x01);
                reply.write(ascii(String.format("%-19s", ReaderCard.pan)), 0, 19);
                reply.write(ByteUtils.int2BCDByteArray(0), 0, 2);
                reply.write(ByteUtils.int2BCDByteArray(track2.length), 0, 2);
                reply.write(track2, 0, track2.length);
                reply.write(ByteUtils.int2BCDByteArray(0), 0, 2);
                reply.write(ascii(ReaderCard.expiry), 0, 4);
                listener.onSearchResult(new MagCardInfo(reply.toByteArray()));
            });
        }

        /** 持卡人输入密码，PIN块为 ISO 9564 格式0（与卡号异或），以PIN密钥加密 */
        @Override
        public void inputPin(PinPadEntity entity, int keyIndex, String cardNumber, OnInputPinListener listener) {
            // The PIN block always encodes the fixed PIN 123456 without any keypad entry, whereas
            // a PIN pad takes what the cardholder types. The entity and keyIndex arguments are
            // ignored.
            worker.execute(() -> {
                if (pinKey == null) {
                    listener.onInputPinFail(InputPinFailEnum.PINKEY_NOT_EXIST);
                    return;
                }
                String pin = "06" + "123456" + "FFFFFFFF";
                String pan = "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1);
                byte[] block = ByteUtils.xor8(ByteUtils.hexString2ByteArray(pin), ByteUtils.hexString2ByteArray(pan));
                listener.onInputPinSuccess(new InputPinEntity(ReaderCard.tdes(pinKey, block)));
            });
        }

        /** 8字节分组异或后以MAC密钥加密 */
        @Override
        public void calculateMAC(int keyIndex, MacTypeEnum macType, byte[] data, OnCalculatMACListener listener) {
            // keyIndex and macType are ignored. Every MAC is the XOR of the 8-byte blocks,
            // encrypted once with the loaded MAC key, whatever MAC type is requested.
            worker.execute(() -> {
                if (macKey == null) {
                    listener.onCalculationMacFail(CaclMacFailEnum.KEY_NOT_EXIST);
                    return;
                }
                byte[] block = new byte[8];
                for (int i = 0; i < data.length; i++) {
                    block[i % 8] ^= data[i];
                }
                listener.onCalculatMACSuccess(new CalculationMacEntity(ReaderCard.tdes(macKey, block)));
            });
        }

        /**
         * 21域应答：型号6字节、类型2字节、版本8字节，再是序列号、密文、KSN，各以一字节BCD长度开头；
         * 密文为卡号后6位以磁道密钥加密
         */
        @Override
        public void getDeviceTwentyOneInfo(String cardNumberSuffix, OnGetDeviceKSNListener listener) {
            worker.execute(() -> {
                String mac = hub().getAddress();
                if (mac == null) {
                    listener.onReceiveTwentyOneInfo(null);
                    return;
                }
                String serial = BlueLink.serialOf(mac);
                byte[] plain = new byte[8];
                byte[] suffix = ascii(cardNumberSuffix);
                System.arraycopy(suffix, 0, plain, 0, Math.min(8, suffix.length));
                byte[] encrypted = trackKey == null ? new byte[0] : ReaderCard.tdes(trackKey, plain);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(ascii("K205  01V1.0.0  "), 0, 16);
                writeField(reply, ascii(serial));
                writeField(reply, encrypted);
                writeField(reply, ascii(serial));
                byte[] data = reply.toByteArray();
                listener.onReceiveTwentyOneInfo(new DeviceTwentyOne(data, data.length));
            });
        }

        private static void writeField(ByteArrayOutputStream out, byte[] field) {
            out.write(ByteUtils.int2BCDByteArray(field.length)[1]);
            out.write(field, 0, field.length);
        }

        /** 卡座与天线上都没有IC卡：应答中数据长度为0，即终端处理失败 */
        @Override
        public void startEmvProcess(EmvAttributeEntity entity, OnEmvProcessListener listener) {
            worker.execute(() -> listener.onEmvProcessResult(new ICCardInfo(new byte[3])));
        }

        @Override
        public void loadAID(OperateCodeEnum operateCode, byte[] data, OnLoadEmvAttributeListener listener) {
            // Any non-empty data is reported as loaded, but it is neither checked nor stored, so
            // it has no effect on startEmvProcess.
            worker.execute(() -> listener.onUpdateAID(data.length > 0 ? LoadEmvAttributeEnum.SUCCESS : LoadEmvAttributeEnum.FAIL, data));
        }

        @Override
        public void loadPublicKey(OperateCodeEnum operateCode, byte[] data, OnLoadEmvAttributeListener listener) {
            worker.execute(() -> listener.onUpdatePublicKey(data.length > 0 ? LoadEmvAttributeEnum.SUCCESS : LoadEmvAttributeEnum.FAIL, data));
        }

        private static byte[] ascii(String s) {
            return s.getBytes(StandardCharsets.US_ASCII);
        }
    }
}
