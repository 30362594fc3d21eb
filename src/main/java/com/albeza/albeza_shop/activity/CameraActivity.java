/*
 * Runs a camera preview and, on a shutter tap, writes the JPEG bytes to a file named after the
 * itemId extra in an albeza folder under the SD card path. It then finishes with that file's
 * absolute path as the filePath extra. The camera is opened in onResume and released in onPause,
 * while the preview surface arrives separately through the SurfaceHolder callbacks. isSurfaceReady
 * links the two: whichever of camera opening and surface creation happens second starts the
 * preview. If the camera cannot be opened, camera stays null and the shutter only shows a toast.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.utils.ABFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照: 照片保存为 SD卡/albeza/<itemId>.jpg, 路径以 filePath 返回
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume starts the preview only while a
     * surface exists.
     */
    private boolean isSurfaceReady;
    /**
     * Used as the file name, so a repeated itemId overwrites its earlier photo; a missing extra
     * gives 0 and the file 0.jpg.
     */
    private int itemId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initView() {
        itemId = bundle.getInt("itemId", 0);
        surfaceView = (SurfaceView) getViewById(R.id.sv_camera);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_take_photo, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (camera == null) {
                    showToast("相机打开失败，请检查相机权限");
                    return;
                }
                // The button stays disabled until the picture callback runs, so a second tap
                // cannot call takePicture while a capture is pending.
                v.setEnabled(false);
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        savePhoto(data);
                        // On success savePhoto has already called finish; re-enabling matters when
                        // saving failed and the user stays on this screen.
                        v.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            // Turns the preview 90 degrees for portrait display; the JPEG bytes handed to
            // onPictureTaken are not rotated by this.
            camera.setDisplayOrientation(90);
            if (isSurfaceReady) {
                startPreview(surfaceView.getHolder());
            }
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            showToast("相机打开失败，请检查相机权限");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Releasing here frees the device camera; onResume opens it again, so camera is null
            // between the two.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        // Guards surfaceCreated and onResume when the camera failed to open.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存照片(JPEG)并返回路径
     */
    private void savePhoto(byte[] data) {
        File dir = new File(ABFileUtil.SD_CARD_PATH, "albeza");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For itemId 3 this is <SD card path>/albeza/3.jpg; FileOutputStream truncates an existing
        // file of that name.
        File file = new File(dir, itemId + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                // Closed in finally even when write throws; an IOException from either write or
                // close goes to the catch, and no result is set.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast("照片保存失败");
            return;
        }
        // The result is set only after the bytes are fully written and the stream is closed.
        Intent intent = new Intent();
        intent.putExtra("filePath", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceReady = false;
    }
}
