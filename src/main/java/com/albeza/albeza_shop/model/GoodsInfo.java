/*
 * Holds one shop product. Server fields are read-only, while amount is a local purchase count with
 * a setter.
 */
package com.albeza.albeza_shop.model;

/**
 * 小店商品
 */
public class GoodsInfo {

    private String name;
    private String shop_price;
    private String goods_img;
    /**
     * Defaults to 0; the setter accepts any int, including negative values.
     */
    private int amount;          //本地: 购买数量

    public String getName() {
        return name;
    }

    public String getShop_price() {
        return shop_price;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
