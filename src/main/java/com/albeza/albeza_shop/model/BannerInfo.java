/*
 * Holds one carousel slide, which can point to a remote image or to a local drawable.
 */
package com.albeza.albeza_shop.model;

/**
 * 轮播图
 */
public class BannerInfo {

    private String banner_attachment;   //图片地址
    private String banner_link;
    private String banner_name;
    /**
     * The initializer sets -1 at construction; with no setter, only reflection-based mapping can
     * change it.
     */
    private int resID = -1;             //本地图片, -1 为无

    public String getBanner_attachment() {
        return banner_attachment;
    }

    public String getBanner_link() {
        return banner_link;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public int getResID() {
        return resID;
    }
}
