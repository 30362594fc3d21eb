/*
 * Binds each managed good's name, price and image to a row of the goods management list. The price
 * is joined with "" so it is shown as text whatever its type.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.GoodsManage;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class GoodsManageAdapter extends ABBaseAdapter<GoodsManage> {
    public GoodsManageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.goods_manage_item;
    }

    @Override
    public void convert(ABViewHolder holder, GoodsManage model) {
        holder.setText(R.id.goods_manage_item_goodsname, model.getName());
        holder.setText(R.id.goods_manage_item_money, model.getShop_price() + "");
        // The image is loaded from the good's URL through the holder.
        holder.setImageByUrl(R.id.goods_manage_item_iv, model.getGoods_img());
    }
}
