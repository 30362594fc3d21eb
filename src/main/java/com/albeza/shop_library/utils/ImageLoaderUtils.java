/*
 * Wraps the universal-image-loader singleton and initialises it with default settings on first
 * use. loadBitmap displays through shared options that cache in memory and on disk. loadBackground
 * loads with fresh default options and sets the result as the view's background when loading
 * completes.
 */
package com.albeza.shop_library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 网络图片加载(universal-image-loader), 第一次使用时初始化
 */
public class ImageLoaderUtils {

    /**
     * Built once and shared by every loadBitmap call.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // The application context is used so the loader does not hold on to the activity that
            // first calls it.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    /**
     * 把 url 的图片显示为 imageView 的内容
     */
    public static void loadBitmap(String url, ImageView imageView) {
        // The ImageView's own context is enough to initialise the loader, so callers pass no
        // context.
        getImageLoader(imageView.getContext()).displayImage(url, imageView, options);
    }

    /**
     * 把 url 的图片设为 imageView 的背景, 不缓存(如每次地址不同的图形验证码); width、height 为 0 时按原图大小
     */
    public static void loadBackground(String url, final ImageView imageView, int width, int height) {
        // Fresh default options leave both caches off, so each call loads the image again.
        DisplayImageOptions noCache = new DisplayImageOptions.Builder().build();
        // Only a positive width and height give a target size; otherwise null is passed and the
        // loader chooses the size.
        ImageSize size = (width > 0 && height > 0) ? new ImageSize(width, height) : null;
        getImageLoader(imageView.getContext()).loadImage(url, size, noCache, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a successful load changes the background; a failed or cancelled load leaves
                // it as it was.
                imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), loadedImage));
            }
        });
    }
}
