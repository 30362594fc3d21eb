/*
 * Lists search suggestions, showing only the shop name of each TradeShop in a single-text row.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.TradeShop;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * Description：搜索联想
 */

public class SearchResultAdapter extends ABBaseAdapter<TradeShop> {
    public SearchResultAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_result_item;
    }

    @Override
    public void convert(ABViewHolder holder, TradeShop model) {

        // Binds only the shop name; no other TradeShop field is shown.
        holder.setText(R.id.search_result_item_tv,model.getShop_name());
    }
}
