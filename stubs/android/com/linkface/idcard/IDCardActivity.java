package com.linkface.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the linkface OCR SDK's ID-card scan screen (SDK not served by any registry; the
 * recogniser is not rebuilt). It finishes at once with the SDK's result code 3 (SDK could not
 * start), which the caller reports to the user.
 */
public class IDCardActivity extends Activity {

    private static final int RESULT_SDK_INIT_FAILED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_SDK_INIT_FAILED, new Intent());
        finish();
    }
}
