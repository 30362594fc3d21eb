package com.linkface.liveness;

import java.io.Serializable;

/**
 * Stand-in for the linkface liveness SDK (not served by any registry): the captured-frame holder
 * that LFReturnResult carries back to the app.
 */
public class LFLivenessSDK {

    public static class LFLivenessImageResult implements Serializable {
        public byte[] image;
    }
}
