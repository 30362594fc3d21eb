/*
 * Fills popup menu rows with a name and an optional icon. An ID of -1 hides the icon; any other ID
 * is used directly as the icon's background drawable resource.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.PopupItemInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class PopupAdapter extends ABBaseAdapter<PopupItemInfo> {

    public PopupAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_wechat_item;
    }

    @Override
    public void convert(ABViewHolder holder, PopupItemInfo info) {
        ImageView ivew = (ImageView) holder.getView(R.id.iv_item);
        // The name is set in both branches; only the icon's visibility and background differ.
        if (info.getID()==-1){
            ivew.setVisibility(View.GONE);
            holder.setText(R.id.tv_item, info.getName());
        }else {
            ivew.setVisibility(View.VISIBLE);
            ivew.setBackgroundResource(info.getID());
            holder.setText(R.id.tv_item, info.getName());
        }

    }
}
