/*
 * Fills each usage row with the coupon number and the usage time. The used amount is formatted by
 * MathUtil.twoNumber and shown with a leading "-¥".
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.UseDetails;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 鼓励金使用明细: 券号、使用金额、使用时间
 */
public class UseDetailsAdapter extends ABBaseAdapter<UseDetails> {

    public UseDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_info_row;
    }

    @Override
    public void convert(ABViewHolder holder, UseDetails model) {
        holder.setText(R.id.tv_row_title, model.getCouponNo());
        holder.setText(R.id.tv_row_desc, model.getUsedTime());
        holder.setText(R.id.tv_row_value, "-¥" + MathUtil.twoNumber(model.getUsedbalance()));
        // The extra column of the shared row layout is left blank on every bind.
        holder.setText(R.id.tv_row_extra, "");
    }
}
