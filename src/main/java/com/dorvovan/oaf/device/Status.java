/*
 * Parse status of a device reply, with OK and ERROR as its codes. The no-argument constructor
 * leaves the status at 0, which equals OK.
 */
package com.dorvovan.oaf.device;

/**
 * 设备应答的解析状态
 */
public class Status {
    protected static final int OK = 0;
    protected static final int ERROR = 1;

    private int status;

    public Status() {
    }

    public Status(int status) {
        this.status = status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
