/*
 * Base activity for picking a photo with the camera or from the gallery and handing the resulting
 * file to a subclass. onStart makes sure the subclass's folder under the SD card path exists.
 * selectCamera or selectAlbum stores a permission callback in CheckPermissionUtil. When that
 * callback succeeds, it starts the capture or pick intent for the request code it was given.
 * onActivityResult then writes or creates a JPEG in that folder, named after nowPath or the
 * current time, and passes it to selectPhotoPathResult. width and height set the compression size
 * for camera shots and fall back to 100 when left at 0.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.BitmapUtils;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public abstract class ABPhotoActivity extends BaseActivity {
    /**
     * 相机拍照
     */
    private final int PHOTO_PZ = 10;
    /**
     * 相册选择
     */
    private final int PHOTO_XC = PHOTO_PZ + PHOTO_PZ;
    private final int PHOTO_CJ = PHOTO_XC + PHOTO_PZ;
    /**
     * Raw full-size camera output. It is set just before the capture intent starts and deleted
     * again once the compressed copy has been written.
     */
    File file;
    /**
     * Folder that holds both the raw capture and the final photo. It is rebuilt in every onStart
     * from getPhotoPath.
     */
    File fileCamera;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    //图片名称
    String nowPath = "";

    Bitmap newbitmap = null;

    /**
     * 设置当前选择的图片的路径名称
     *
     * @param path
     */
    protected void setNowPath(String path) {
        this.nowPath = path;
    }

    /**
     * 设置压缩图片的宽高像素值
     */
    public int width = 0, height = 0;

    protected abstract void selectPhotoPathResult(File pathFile);

    protected abstract String getPhotoPath();

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs in onStart, the folder exists before either picker can start; mkdirs
        // creates any missing parent folders as well.
        fileCamera = new File(ABFileUtil.SD_CARD_PATH, getPhotoPath());
        if (!fileCamera.exists()) {
            fileCamera.mkdirs();
        }
    }

    /**
     * 权限
     *
     * @param requestCode
     */
    private void setPermission(final int requestCode) {
        try {
            // The listener is kept in a static field of CheckPermissionUtil, so only the latest
            // request's callback stays registered. Inside it, requestCode picks the action: 100
            // means camera, 101 means album.
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                    Intent intent;
                    switch (requestCode) {
                        case 100:
                            // The file name is the millisecond timestamp plus ".jpg", so each
                            // capture gets a new file in fileCamera.
                            file = new File(fileCamera, new Date().getTime() + ".jpg");
                            intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            startActivityForResult(intent, PHOTO_PZ);
                            break;
                        case 101:
                            intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setType("image/*");//相片类型
                            startActivityForResult(intent, PHOTO_XC);
                            break;
                    }
                }

                @Override
                public void onFailure() {
                    showToast("获取权限失败!");
                }
            };

            View v = findViewById(R.id.sgv_into_photos);
            // The system permission request uses code 0, and onRequestPermissionsResult sends that
            // code back to CheckPermissionUtil.verifyPermissions.
            CheckPermissionUtil.checkPermission(this, PERMISSIONS, v, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 0:
                CheckPermissionUtil.verifyPermissions(grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, skips all processing but still
        // reaches the super call at the end.
        if (resultCode == Activity.RESULT_OK) {
            // 执行的类型
            switch (requestCode) {
                case PHOTO_PZ:// 拍照
                    if (file != null
                    // 防止没有找到SD卡，还去掉用
                    ) {
                        Bitmap bitmap = null;
                        FileOutputStream fos = null;
                        try {
                            // If width or height is still 0, 100 is used in its place. For
                            // example, width 0 and height 300 gives a target of 100×300.
                            bitmap = Bimp.compressBitmap(file.getAbsolutePath(), width == 0 ? 100 : width, height == 0 ? 100 : height);
                            File photoFile = null;
                            // With nowPath "avatar" the output is fileCamera/avatar.jpg, which
                            // overwrites any earlier file with that name. With an empty nowPath, a
                            // new timestamped name is used.
                            if (TextUtils.isEmpty(nowPath)) {
                                photoFile = new File(fileCamera, new Date().getTime() + ".jpg");
                            } else {
                                photoFile = new File(fileCamera, nowPath + ".jpg");
                            }
                            fos = new FileOutputStream(photoFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            selectPhotoPathResult(photoFile);
                            //回收bitmap,防止大量图片导致极易现oom的情况
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The raw capture is removed whether or not the compression above
                        // succeeded, leaving only the compressed copy.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    break;
                case PHOTO_XC:// 相册
                    if (data != null) {
                        Bitmap bitmap = null;
                        File photoFile = null;
                        Uri uri = data.getData();
                        if (TextUtils.isEmpty(nowPath)) {
                            photoFile = new File(fileCamera, new Date().getTime() + ".jpg");
                        } else {
                            photoFile = new File(fileCamera, nowPath + ".jpg");
                        }
                        // The selected gallery Uri and the target file go to BitmapUtils; the file
                        // is then reported to the subclass and the returned bitmap is recycled.
                        bitmap = BitmapUtils.createBitmap(mContext, uri, photoFile);
                        selectPhotoPathResult(photoFile);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void selectCamera() {
        setPermission(100);

    }

    protected void selectAlbum() {
        setPermission(101);

    }
}
