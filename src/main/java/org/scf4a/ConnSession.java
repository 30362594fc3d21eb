/*
 * Process-wide singleton holding the state of the current connection. Its defaults are SPP, an
 * empty machine code and 0 for both firmware settings.
 */
package org.scf4a;

/**
 * 当前连接的会话信息：连接方式、机型、机器码与固件升级方式
 */
public class ConnSession {
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static final ConnSession instance = new ConnSession();

    private Event.ConnectType type = Event.ConnectType.SPP;
    /** 由设备应答得出，未知时为 null */
    private Event.ConnectMachine connectMachine;
    private String machineCode = "";
    /** 0 按机型决定，1 由 CmdMgr 升级，其它值分包升级 */
    private int firmwareDownType;
    /** 0 按机型决定，1 每包512字节，其它值每包1024字节 */
    private int firmwareDownSize;

    /**
     * Private, so getInstance is the only way to reach the session.
     */
    private ConnSession() {
    }

    public static ConnSession getInstance() {
        return instance;
    }

    public Event.ConnectType getType() {
        return type;
    }

    public void setType(Event.ConnectType type) {
        this.type = type;
    }

    public Event.ConnectMachine getConnectMachine() {
        return connectMachine;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public int getFirmwareDownType() {
        return firmwareDownType;
    }

    public int getFirmwareDownSize() {
        return firmwareDownSize;
    }
}
