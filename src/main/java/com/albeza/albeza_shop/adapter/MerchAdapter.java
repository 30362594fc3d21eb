/*
 * A list adapter that always reports ten rows of the item_merch layout, returns null for every
 * item and binds nothing, so each row shows the layout as inflated.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class MerchAdapter extends ABBaseAdapter<String> {
    public MerchAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_merch;
    }

    @Override
    public void convert(ABViewHolder holder, String model) {

    }
}
