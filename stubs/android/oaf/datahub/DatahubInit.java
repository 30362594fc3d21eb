package oaf.datahub;

import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import de.greenrobot.event.EventBus;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;
import stub.reader.BlueLink;

/**
 * Stand-in for the oaf data hub (oaf.datahub, not in the project, not served by any registry)
 * together with the K205 reader on the far side of its link. It holds the link's state, takes the
 * RequestData that the SDK's TerminalImpl posts on the default EventBus, and posts back, from the
 * EventBus background thread, the event the reader's reply becomes. Only the terminal-info request
 * is answered; the reader's serial number, which is also its PSAM id, comes from its Bluetooth
 * address.
 */
public class DatahubInit {
    private static DatahubInit instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 已连接的刷卡器蓝牙地址，未连接为 null */
    private volatile String address;

    private DatahubInit() {
    }

    public static synchronized DatahubInit getInstance() {
        if (instance == null) {
            instance = new DatahubInit();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public void connect(String address) {
        this.address = address;
    }

    public void disconnect() {
        address = null;
    }

    public String getAddress() {
        return address;
    }

    public void onEventBackgroundThread(RequestData request) {
        String mac = address;
        if (mac != null && Arrays.equals(PackageUtils.CMD_DEVICE_GET_INFO, request.getHeader())) {
            EventBus.getDefault().post(new TerminalInfoEntity(terminalInfo(BlueLink.serialOf(mac))));
        }
    }

    /** 复位：刷卡器回到待机界面，本替身没有挂起的操作 */
    public void requestResetMpos(byte[] command) {
    }

    /**
     * 终端信息应答：个性化标志、配置、序列号(2-17)、应用/固件/引导版本(18-77)、终端号(78-85)、
     * 第三方CA(86-106)、密钥类型(107)、随机数(108-115)、电量(142-143)、终端ID(144-163)、PSAM号(164-179)
     */
    private static byte[] terminalInfo(String serial) {
        byte[] buffer = new byte[184];
        buffer[1] = (byte) 0xFF;
        put(buffer, 2, serial);
        put(buffer, 18, "K205 APP V1.0.0");
        put(buffer, 38, "K205 FW V1.0.0");
        put(buffer, 58, "K205 BOOT V1.0.0");
        put(buffer, 78, serial.substring(serial.length() - 8));
        byte[] random = new byte[8];
        RANDOM.nextBytes(random);
        System.arraycopy(random, 0, buffer, 108, 8);
        buffer[142] = 0x00;
        buffer[143] = (byte) 0x90;
        put(buffer, 144, "K205" + serial);
        put(buffer, 164, serial);
        return buffer;
    }

    private static void put(byte[] buffer, int offset, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, buffer, offset, b.length);
    }
}
