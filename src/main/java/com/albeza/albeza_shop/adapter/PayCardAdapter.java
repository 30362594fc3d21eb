/*
 * A raw-typed adapter that inflates item_pay_card for each item and binds no data, so rows show
 * the layout unchanged.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class PayCardAdapter extends ABBaseAdapter {
    public PayCardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_pay_card;
    }

    @Override
    public void convert(ABViewHolder holder, Object model) {

    }
}
