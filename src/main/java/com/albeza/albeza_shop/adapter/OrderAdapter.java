/*
 * Fills an order row with four values: the order number after a label, the creation time in a
 * year-month-day-time pattern with Chinese unit characters, the payer's mobile number, and the
 * amount after a yuan sign.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.MyOrder;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class OrderAdapter extends ABBaseAdapter<MyOrder> {


    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_order_item;
    }

    @Override
    public void convert(ABViewHolder holder, MyOrder model) {
        holder.setText(R.id.my_order_item_ordernumber,"订单号:"+model.getOrder_no());
        holder.setText(R.id.my_order_item_time,TimeUtil.longToString(model.getCreate_time(),"yyyy年MM月dd日 HH:mm:ss"));
        holder.setText(R.id.order_item_payman,model.getMobile_no());
        holder.setText(R.id.order_item_total_order,"￥"+model.getTrans_amount());
    }
}
