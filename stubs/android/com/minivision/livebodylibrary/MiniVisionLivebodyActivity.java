package com.minivision.livebodylibrary;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the MiniVision liveness detection screen (SDK not served by any registry; face
 * detection is not rebuilt). It finishes at once without a result (RESULT_CANCELED), so the
 * caller reports that verification failed.
 */
public class MiniVisionLivebodyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
