/*
 * Read-only row for one partner shop. It uses the server's snake_case keys shop_name and
 * shop_address directly as field names, so Gson maps them without annotations.
 */
package com.albeza.albeza_shop.model;

/**
 * 合作小店
 */
public class TradeShop {

    private String id;
    private String shop_name;
    private String shopkeeper;
    private String phone;
    private String shop_address;

    public String getId() {
        return id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShopkeeper() {
        return shopkeeper;
    }

    public String getPhone() {
        return phone;
    }

    public String getShop_address() {
        return shop_address;
    }
}
