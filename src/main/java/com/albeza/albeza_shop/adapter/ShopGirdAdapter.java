/*
 * Binds each home-grid entry to its icon resource and name. The "new" badge is shown only for
 * entries flagged as new.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 首页功能格子: 图标、名称, 新功能带"新"字标记
 */
public class ShopGirdAdapter extends ABBaseAdapter<ShopInfo> {

    public ShopGirdAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_grid;
    }

    @Override
    public void convert(ABViewHolder holder, ShopInfo model) {
        holder.setImageResource(R.id.iv_grid_icon, model.getResId());
        holder.setText(R.id.tv_grid_name, model.getName());
        // Visibility is set both ways on each bind, so the badge always reflects the current item,
        // even if the view held another item before.
        holder.getView(R.id.tv_grid_new).setVisibility(model.isNew() ? View.VISIBLE : View.GONE);
    }
}
