// Stand-in (stubs/): see the class comment below and the README.
package com.linkface.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.linkface.utils.LFIntentTransportData;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the linkface OCR SDK's bank-card scan screen (SDK not served by any registry; the
 * recogniser is not rebuilt). It finishes at once with the SDK's result code 1 (scan finished),
 * handing back a plain placeholder picture of the card front as the rectified image when asked
 * for one, and no recognition result; the card number is then typed in by hand.
 */
public class BankCardActivity extends Activity {

    private static final int RESULT_SCANNED = 1;
    private static final String EXTRA_RECTIFIED_IMAGE = "com.linkface.card.rectifiedImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_RECTIFIED_IMAGE, false)) {
            Bitmap card = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
            card.eraseColor(0xFF2E6DB4);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
            LFIntentTransportData.getInstance().putData(EXTRA_RECTIFIED_IMAGE, out.toByteArray());
        }
        setResult(RESULT_SCANNED, new Intent());
        finish();
    }
}
