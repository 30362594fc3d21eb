/*
 * The device's reply to one firmware packet: the identifier of the packet answered and its
 * response code, readable through getters.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 固件分包应答：所应答的包标识（0x01 首包、0x02 中间包、0x03 末包）与应答码（"00" 成功）
 */
public class ResultUpdateAppFirmwareEntity {
    private int respondState;
    private String respondCode;

    public int getRespondState() {
        return respondState;
    }

    public String getRespondCode() {
        return respondCode;
    }
}
