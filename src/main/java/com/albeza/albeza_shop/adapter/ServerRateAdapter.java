/*
 * Binds each rate item into the shared one-row layout: the service name as title, the card type as
 * description and the rate as value.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 收款服务的费率: 服务名、卡类型、费率
 */
public class ServerRateAdapter extends ABBaseAdapter<ServerPhotoInfo.BodyBean.RateListBean> {

    public ServerRateAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_info_row;
    }

    @Override
    public void convert(ABViewHolder holder, ServerPhotoInfo.BodyBean.RateListBean model) {
        holder.setText(R.id.tv_row_title, model.getService_name());
        holder.setText(R.id.tv_row_desc, model.getCard_type());
        holder.setText(R.id.tv_row_value, model.getRate());
        // Cleared on every bind because this row layout has a fourth column that the rate list
        // does not use.
        holder.setText(R.id.tv_row_extra, "");
    }
}
