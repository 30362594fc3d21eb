/*
 * Decodes image files at reduced size. A bounds-only pass reads the image size,
 * calculateInSampleSize picks a power-of-two factor, and a second pass decodes the pixels at that
 * factor.
 */
package com.albeza.shop_library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 按需要的尺寸缩小后解码图片, 避免大图占用过多内存
 */
public class Bimp {

    /**
     * 解码 path 的图片, 缩小到宽高仍不小于 width x height 的最大 2 的幂倍; 文件不存在时返回 null
     */
    public static Bitmap compressBitmap(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass allocates no pixels; it only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // This must be reset, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        // Returns null if the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 解码 path 的图片, 宽高都缩到约 size 像素
     */
    public static Bitmap decodeFile(String path, int size) {
        return compressBitmap(path, size, size);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A non-positive target keeps the full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // For a 4000x3000 image and an 800x600 target the halves are 2000x1500: factor 1 passes,
        // factor 2 passes (1000 and 750), and at 4 the width 500 is below 800, so 4 is returned
        // and the image decodes at 1000x750.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
