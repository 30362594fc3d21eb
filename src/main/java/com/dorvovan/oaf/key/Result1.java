/*
 * Keeps the first response byte as a signed status; a null response leaves state at 0.
 */
package com.dorvovan.oaf.key;

public class Result1 {
    protected int state;

    public Result1(byte[] result) {
        if (result != null) {
            this.state = result[0];
        }
    }

    public int getState() {
        return state;
    }
}
