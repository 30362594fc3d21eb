/*
 * Shows partner shops in the home-grid cell layout: the same fixed icon for every shop, the shop
 * name, and the shopkeeper in the badge slot.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.TradeShop;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 购物页的合作商铺格子: 店铺名和店主
 */
public class TradeShopAdapter extends ABBaseAdapter<TradeShop> {

    public TradeShopAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_grid;
    }

    @Override
    public void convert(ABViewHolder holder, TradeShop model) {
        holder.setImageResource(R.id.iv_grid_icon, R.drawable.shopping_sel);
        holder.setText(R.id.tv_grid_name, model.getShop_name());
        // The view that ShopGirdAdapter uses for the "new" badge carries the shopkeeper name here,
        // so it is made visible on each bind.
        holder.setText(R.id.tv_grid_new, model.getShopkeeper());
        holder.getView(R.id.tv_grid_new).setVisibility(View.VISIBLE);
    }
}
