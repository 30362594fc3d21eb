/*
 * Holds one read-only product row for the product management list.
 */
package com.albeza.albeza_shop.model;

/**
 * 商品管理列表条目
 */
public class GoodsManage {

    private String name;
    private String shop_price;
    private String goods_img;

    public String getName() {
        return name;
    }

    public String getShop_price() {
        return shop_price;
    }

    public String getGoods_img() {
        return goods_img;
    }
}
