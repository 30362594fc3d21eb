/*
 * Holds one battery state code, exposed through a single getter.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 电池状态，0 为正常
 */
public class BatteryInfoEntity {
    private int state;

    public int getState() {
        return state;
    }
}
