/*
 * Fixed home-grid item: the constructor sets the name, the resource id and the new-badge flag, and
 * only getters follow.
 */
package com.albeza.albeza_shop.model;

/**
 * 首页功能格子: 名称、图标、是否标"新"
 */
public class ShopInfo {

    private String name;
    private int resId;
    private boolean isNew;

    public ShopInfo(String name, int resId, boolean isNew) {
        this.name = name;
        this.resId = resId;
        this.isNew = isNew;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    /**
     * Returns the constructor flag, which cannot change afterward.
     */
    public boolean isNew() {
        return isNew;
    }
}
