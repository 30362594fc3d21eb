/*
 * Shared, mutable screen size values, -1 until some code writes them.
 */
package com.albeza.shop_library.utils;

/**
 * 悬浮客服按钮的位置, 所有页面共用; -1 表示尚未测量
 */
public class ABConfig {

    public static int screenWidth = -1;

    public static int screenHeight = -1;
}
