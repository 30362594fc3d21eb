/*
 * Fills each coupon-deduction row with the coupon numbers, the creation time and the deducted fee
 * prefixed with "抵扣 ¥". The extra column is left empty.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.UsedCoupons;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 积分券抵扣记录: 券号、抵扣的手续费、时间
 */
public class UseCouponsAdapter extends ABBaseAdapter<UsedCoupons> {

    public UseCouponsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_info_row;
    }

    @Override
    public void convert(ABViewHolder holder, UsedCoupons model) {
        holder.setText(R.id.tv_row_title, model.getCouponNos());
        // The time is shown as the model's string as it is, with no formatting, unlike
        // TXRecordAdapter, which formats a long value.
        holder.setText(R.id.tv_row_desc, model.getCreateTime());
        holder.setText(R.id.tv_row_value, "抵扣 ¥" + model.getVerificationFee());
        holder.setText(R.id.tv_row_extra, "");
    }
}
