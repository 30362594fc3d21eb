/*
 * Checks, creates and deletes files and folders under external storage, and saves bitmaps there as
 * size-limited JPEGs. Paths are built by plain string concatenation onto SD_CARD_PATH, so each dir
 * must start with a separator.
 */
package com.albeza.shop_library.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD 卡文件操作; 目录参数都是相对 SD_CARD_PATH 的路径, 如 "/SfastBox/"
 */
public class ABFileUtil {

    /**
     * SD 卡根目录, 不带结尾的分隔符
     */
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static boolean isFileExist(String dir) {
        return new File(SD_CARD_PATH + dir).exists();
    }

    public static void creatSDDir(String dir) {
        // The mkdirs result is ignored, so a failure to create the folder goes unreported.
        new File(SD_CARD_PATH + dir).mkdirs();
    }

    /**
     * 删除文件; 目录连同其中的内容一起删除
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children are deleted first because File.delete fails on a non-empty directory;
            // listFiles returns null on an I/O error, and then only the final delete is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 把图片以 JPEG 存到 SD_CARD_PATH + dir + fileName, 逐步降低质量直到不超过 capacity KB(质量最低 10)
     */
    public static void saveBitmap2SDWithCapacity(String dir, String fileName, Bitmap bitmap, int capacity) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(SD_CARD_PATH + dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 from 100 and stops at 10, so there are at most ten encodings; e.g.
        // capacity 200 allows 204800 bytes, and if quality 10 is still larger the result is saved
        // anyway.
        while (baos.size() > capacity * 1024 && quality > 10) {
            quality -= 10;
            // reset discards the previous attempt; without it the new encoding would be appended
            // to the old one.
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = null;
        try {
            // An existing file with this name is overwritten.
            fos = new FileOutputStream(new File(folder, fileName));
            baos.writeTo(fos);
            fos.flush();
        } catch (IOException e) {
            // Write failures are only printed, so the caller can't tell whether the file was
            // saved.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
