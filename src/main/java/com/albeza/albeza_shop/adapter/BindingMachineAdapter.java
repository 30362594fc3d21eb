/*
 * Shows each bound terminal as an image loaded from its URL beside a label of its type name and
 * serial number.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.TerListInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class BindingMachineAdapter extends ABBaseAdapter<TerListInfo.BodyBean.TerListBean>{
    public BindingMachineAdapter(Context mContext) {
        super(mContext);
    }
    @Override
    public int getLayoutId() {
        return R.layout.binding_machine_item;
    }
    @Override
    public void convert(ABViewHolder holder, TerListInfo.BodyBean.TerListBean model) {
        holder.setImageByUrl(R.id.binding_machine_item_iv,model.getImage_url());
        // Joins the two with a hyphen, e.g. type "A8" and sn "123" give "A8-123".
        holder.setText(R.id.binding_machine_item_machine_number,model.getType_name()+"-"+model.getSn());
    }
}
