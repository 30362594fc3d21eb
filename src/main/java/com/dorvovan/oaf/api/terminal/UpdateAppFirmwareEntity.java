/*
 * One outgoing firmware packet: an int packet identifier and its content. The constructor sets
 * both once, and getters read them.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 固件分包：包标识与内容
 */
public class UpdateAppFirmwareEntity {
    private int requestState;
    private byte[] content;

    public UpdateAppFirmwareEntity(int requestState, byte[] content) {
        this.requestState = requestState;
        this.content = content;
    }

    public int getRequestState() {
        return requestState;
    }

    public byte[] getContent() {
        return content;
    }
}
