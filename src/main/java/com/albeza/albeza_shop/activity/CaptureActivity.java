/*
 * Gets QR code text in one of two ways: by photographing the code with CameraActivity and decoding
 * the saved file with ZXing, or from the text typed into the input box. It then finishes with that
 * text as the codedContent extra. Both routes end in returnContent with a non-empty string; an
 * empty entry or an undecodable photo only shows a toast and keeps the screen open.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.utils.Bimp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码: 拍下二维码识别, 或手动输入二维码内容, 内容以 codedContent 返回
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for CameraActivity; its result carries the photo's path in filePath.
     */
    private static final int REQUEST_PHOTO = 10;

    private EditText et_code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initView() {
        et_code = (EditText) getViewById(R.id.et_code_content);
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_scan_photo, this);
        setViewOnclickListener(R.id.btn_confirm, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_photo:
                goActivityForResult(CameraActivity.class, REQUEST_PHOTO);
                break;
            case R.id.btn_confirm:
                // Trimmed, so input made only of whitespace counts as empty.
                String content = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入二维码内容");
                } else {
                    returnContent(content);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a camera result returned without an intent.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            String content = decodeQrCode(data.getStringExtra("filePath"));
            if (TextUtils.isEmpty(content)) {
                showToast("未识别到二维码，请重新拍摄");
            } else {
                returnContent(content);
            }
        }
    }

    /**
     * 识别照片中的二维码, 识别不到时返回 null
     */
    private String decodeQrCode(String filePath) {
        // Loads the photo through Bimp.compressBitmap with 800 and 800 as its size arguments; a
        // null bitmap makes this method return null.
        Bitmap bitmap = Bimp.compressBitmap(filePath, 800, 800);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel in row order, the layout RGBLuminanceSource takes; a 600 by 800
        // bitmap needs 480000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance into black and white for QRCodeReader. The
            // reader throws when no code is found or the code fails its checks, and the catch
            // turns that into null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void returnContent(String content) {
        Intent intent = new Intent();
        intent.putExtra("codedContent", content);
        setResult(RESULT_OK, intent);
        finish();
    }
}
