/*
 * Decodes images from bytes or from a content Uri. createBitmap first reads only the bounds and
 * picks a power-of-two sample size so the longest side is at most MAX_SIDE. It then decodes the
 * image and writes it to the file as a JPEG.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理
 */
public class BitmapUtils {

    /**
     * 保存的图片最长边不超过此像素
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the whole array. It returns null when the bytes are not a supported image, and data
     * must not be null because its length is read.
     */
    public static Bitmap byteToBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 读取相册选中的图片(按需缩小), 以 JPEG 保存到 file
     *
     * @return 读出的图片, 失败时为 null
     */
    public static Bitmap createBitmap(Context context, Uri uri, File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. For a 4000x3000 image the
            // longest side goes 4000, 2000, 1000, stopping at inSampleSize 4 and giving about
            // 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A failed decode returns null before any directory or file is created.
            if (bitmap == null) {
                return null;
            }

            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
