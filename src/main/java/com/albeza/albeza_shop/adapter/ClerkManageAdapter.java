/*
 * Lists clerks with a name, a phone number and a head icon whose color cycles by row position.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ClerkInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class ClerkManageAdapter extends ABBaseAdapter<ClerkInfo.Content> {
    public ClerkManageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_clerk_manger_listview;
    }

    @Override
    public void convert(ABViewHolder holder, ClerkInfo.Content model) {
        int head = R.drawable.clerk_blue;
        // Colors repeat every three rows: position 4 gives 4 % 3 = 1, so red.
        switch (holder.getPosition() % 3) {
            case 0:
                head = R.drawable.clerk_blue;
                break;
            case 1:
                head = R.drawable.clerk_red;
                break;
            case 2:
                head = R.drawable.clerk_yellow;
                break;
        }
        holder.setImageResource(R.id.iv_clerk_icon, head);
        holder.setText(R.id.tv_clerk_name, model.getUser_name());
        holder.setText(R.id.tv_clerk_id, model.getMobilephone());

    }
}
