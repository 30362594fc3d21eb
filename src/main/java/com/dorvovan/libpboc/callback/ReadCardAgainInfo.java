/*
 * Carries one mode byte for a read-card-again prompt.
 */
package com.dorvovan.libpboc.callback;

/**
 * 重新读卡提示
 */
public class ReadCardAgainInfo {
    private byte mode;

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
