/*
 * Fills a grid of finance entries with an icon and a title. Tapping an entry opens its remark as a
 * URL in WebViewActivity, with the title passed along, or shows a not-yet-open toast when the
 * remark is empty. One entry, found by its exact title, gets a URL built with the merchant number
 * instead of its remark.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.FinanceInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.ScreenSwitch;

public class FinanceAdapter extends ABBaseAdapter<FinanceInfo> {
    public FinanceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.finance_grid_item;
    }

    @Override
    public void convert(ABViewHolder holder, final FinanceInfo info) {
        holder.setImageResource(R.id.iv_item, info.getResID());
        holder.setText(R.id.tv_item, info.getSys_value());
        holder.getView(R.id.rlayout_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = info.getRemark();
                // isEmpty treats null and "" alike, so either one gives the toast.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(mContext, "该功能尚未开放，敬请期待", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", info.getSys_value());
                    // The match is on the shown title, and the remark must still be non-empty to
                    // reach this branch.
                    if ("一号夺宝".equals(info.getSys_value())) {
                        //一号夺宝接口地址
                        bundle.putString("url", "http://m.yyyb.yibao88.com/index.html?uid=V2" + UserData.getUserDataInSP().getMerchantNo() + "&publicKey=YOUR_PUBLIC_KEY");
                    } else {
                        bundle.putString("url", url);
                    }
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
                }
            }
        });
    }
}
