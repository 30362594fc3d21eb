/*
 * Groups the connection-layer event types: enums naming the link type and the machine, and message
 * classes for connecting, disconnecting and starting or stopping a scan. StartScanner and
 * StopScanner carry no data, so the type alone is the message.
 */
package org.scf4a;

/**
 * 连接层在 EventBus 上传递的事件
 */
public class Event {

    /** 连接方式 */
    public enum ConnectType {
        SPP, BLE, USB, SPI
    }

    /** 已连接的机型 */
    public enum ConnectMachine {
        K100, K100S
    }

    /** 请求连接指定地址的设备 */
    public static class Connect {
        private final ConnectType type;
        private final String mac;

        public Connect(ConnectType type, String mac) {
            this.type = type;
            this.mac = mac;
        }

        public ConnectType getType() {
            return type;
        }

        public String getMac() {
            return mac;
        }
    }

    /** 请求断开连接 */
    public static class DisConnect {
        /**
         * Disconnecting needs only the link type; no address is carried.
         */
        private final ConnectType type;

        public DisConnect(ConnectType type) {
            this.type = type;
        }

        public ConnectType getType() {
            return type;
        }
    }

    /** 开始搜索设备 */
    public static class StartScanner {
    }

    /** 停止搜索设备 */
    public static class StopScanner {
    }
}
