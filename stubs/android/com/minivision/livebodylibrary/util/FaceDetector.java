package com.minivision.livebodylibrary.util;

import android.content.Context;

/**
 * Stand-in for the MiniVision SDK's detector set-up (SDK not served by any registry): there is no
 * model to load.
 */
public class FaceDetector {

    public static void init(Context context) {
    }
}
