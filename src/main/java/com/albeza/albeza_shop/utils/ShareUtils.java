/*
 * Builds black-and-white QR code bitmaps with ZXing and writes bitmaps as JPEG files into the
 * public Pictures folder. A toast reports whether the save worked. The two methods are
 * independent, and a caller can pass the result of createNormalQrImg straight to
 * saveImageToGallery.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 收款码: 生成二维码图片、保存到相册
 */
public class ShareUtils {

    /**
     * 生成 size x size 的黑白二维码
     */
    public static Bitmap createNormalQrImg(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII content, such as Chinese text, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet zone around the code is one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        // The writer scales the modules to fill a size x size matrix, so the matrix can be indexed
        // directly per pixel.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The pixels are stored row by row. For size 200, the point (3,2) lands at 2*200+3
                // = 403.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 200x200 code takes 160,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    /**
     * 以 JPEG 保存到 图片/albeza_shop 目录并通知相册
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "albeza_shop");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the current time in milliseconds, so saves made at different moments do not
        // overwrite each other.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            // On failure the method returns before the media-scan broadcast, so no missing file is
            // announced to the gallery.
            return;
        }
        // This asks the media scanner to index the new file so that it shows up in the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
    }
}
