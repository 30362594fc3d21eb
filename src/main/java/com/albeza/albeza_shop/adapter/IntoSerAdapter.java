/*
 * Binds service entries into list rows. Each row shows the entry's name and remark, colors its
 * divider line and name by the row's position, and shows a tick only for entries already applied
 * for. Tapping the details text opens the detail screen with the entry's link, id and type,
 * passing 101 as the request code.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.IntoDetailsActivity;
import com.albeza.albeza_shop.model.ServiceInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.ScreenSwitch;

import java.util.HashMap;

public class IntoSerAdapter extends ABBaseAdapter<ServiceInfo.Body.Res.Content> {

    private HashMap<Integer, Boolean> states = new HashMap<>();

    public IntoSerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_into_service_listview;
    }

    @Override
    public void convert(ABViewHolder holder, final ServiceInfo.Body.Res.Content model) {
        // Zero means no color was chosen, and the guard below then skips coloring; it stays zero
        // only if the position's remainder matches none of the three cases.
        int color = 0;
        holder.setText(R.id.tv_service_name, model.getBp_name());
        holder.setText(R.id.tv_service_remark, model.getRemark());
        holder.setTvOnClick(R.id.tv_intoSer_details, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("url", model.getLink());
                mBundle.putString("bp_id", model.getBp_id());
                mBundle.putString("bp_type", model.getBp_type());
                ScreenSwitch.switchActivity(mContext, IntoDetailsActivity.class, mBundle, 101);
            }
        });
        // Stays 0 for entries not applied for, and is still handed to the image view below.
        int tick = 0;
        // Colors cycle every three rows: positions 0, 3, 6 are red, 1, 4, 7 blue, and 2, 5, 8
        // green. For example, row 4 gives 4 % 3 = 1, which is blue.
        switch (holder.getPosition() % 3) {
            case 0:
                color = R.color.red_text_color;
                if (model.getIsApply()) {
                    tick = R.drawable.red_tick_img;
                }

                break;
            case 1:
                color = R.color.blue_3;
                if (model.getIsApply()) {
                    tick = R.drawable.blue_tick_img;
                }
                break;
            case 2:
                color = R.color.green_2;
                if (model.getIsApply()) {
                    tick = R.drawable.green_tick_img;
                }
                break;
        }

        if (color != 0) {
            holder.setViewBackground(R.id.view_line, color);

            holder.setTextColor(R.id.tv_service_name, color);
        }
        // Sits outside the color guard, so the tick image is written for every row, including
        // non-applied rows that pass 0.
        holder.setImageResource(R.id.iv_service_tick, tick);
    }

}
