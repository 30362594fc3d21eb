package com.linkface.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the linkface OCR SDK's bank-card scan screen (SDK not served by any registry; the
 * recogniser is not rebuilt). It finishes at once with the SDK's result code 3 (SDK could not
 * start); the card number is then typed in by hand.
 */
public class BankCardActivity extends Activity {

    private static final int RESULT_SDK_INIT_FAILED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_SDK_INIT_FAILED, new Intent());
        finish();
    }
}
