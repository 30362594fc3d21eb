// Stand-in (stubs/): see the class comment below and the README.
package com.linkface.liveness.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import com.linkface.liveness.LFLivenessSDK;
import com.linkface.liveness.util.LFReturnResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the linkface liveness detection screen (SDK not served by any registry; face
 * detection is not rebuilt). It takes one picture with the camera and hands it back as the
 * captured frame ("key_detect_image_result") and as the liveness file the server checks
 * ("key_detect_LIVENESS_FILE_result"). Without a camera or a picture it finishes without a
 * result (RESULT_CANCELED), so the caller reports that verification failed.
 */
public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        try {
            final Camera camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    camera.release();
                    deliver(data);
                }
            });
        } catch (IOException | RuntimeException e) {
            finish();
        }
    }

    private void deliver(byte[] jpeg) {
        File file = new File(getCacheDir(), "liveness.dat");
        if (jpeg != null && jpeg.length > 0) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
                LFLivenessSDK.LFLivenessImageResult frame = new LFLivenessSDK.LFLivenessImageResult();
                frame.image = jpeg;
                LFReturnResult result = new LFReturnResult();
                result.setImageResults(new LFLivenessSDK.LFLivenessImageResult[]{frame});
                Intent data = new Intent();
                data.putExtra("key_detect_image_result", result);
                data.putExtra("key_detect_LIVENESS_FILE_result", file.getAbsolutePath());
                setResult(RESULT_OK, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
