/*
 * Decodes a photo file at a reduced sample size and then turns it upright using the orientation
 * stored in the file's EXIF data. It throws IOException when the file cannot be decoded, and it
 * returns the decoded bitmap unchanged for any orientation other than the three rotations.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 读取拍摄的照片
 */
public class PhotoProcess {

    /**
     * 按采样率读取照片, 并按拍摄方向转正
     *
     * @param context    未使用, 可为 null
     * @param path       照片路径
     * @param sampleSize 采样率, 1 为原图
     * @throws IOException 无法读取或解码
     */
    public static Bitmap getPhoto(Context context, String path, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A value of 4 gives a quarter of the width and height, so 1/16 of the pixels. The decoder
        // treats any value of 1 or less as 1.
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + path);
        }
        int degree;
        // The EXIF header is read from the file again. A missing tag counts as normal, and flipped
        // or transposed orientations fall to the default case.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With 90 or 270 degrees the width and height swap, so a 4000x3000 source becomes
        // 3000x4000. The true flag filters the pixels while rotating.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when a new bitmap came back, so the result that is returned
        // is never recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
