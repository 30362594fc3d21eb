/*
 * Parses a reader response laid out as status byte, two length bytes, then payload, into a Status
 * that carries the first byte and a copy of the payload. A frame too short for the header, or with
 * a negative decoded length, is marked ERROR and its payload stays null.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.device.Status;

public class ApduResult extends Status {
    private int state;
    private byte[] respondData;

    public ApduResult() {
    }

    public ApduResult(byte[] data) {
        super(OK);
        if (data.length == 0) {
            setStatus(ERROR);
            return;
        } else {
            // data[0] is a signed byte, so a first byte above 0x7F is stored as a negative state.
            state = data[0];
            if (state == 3 && data.length == 1) {
                setStatus(ERROR);
                return;
            }
            if (data.length < 3) {
                setStatus(ERROR);
                return;
            }

        }

        int dataLen = ByteUtils.byte2int(data[1], data[2]);
        if (dataLen < 0) {
            setStatus(ERROR);
            return;
        }
        // The payload is cut to the bytes actually present: a 10-byte frame that declares 20 gives
        // a 7-byte respondData.
        this.respondData = new byte[Math.min(dataLen, data.length - 3)];
        System.arraycopy(data, 3, this.respondData, 0, Math.min(dataLen, data.length - 3));
    }

    public int getState() {
        return state;
    }

    public byte[] getRespondData() {
        return respondData;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRespondData(byte[] respondData) {
        this.respondData = respondData;
    }
}
