/*
 * Shows merchant messages as a String list through MerchAdapter under a fixed title. Refresh,
 * load-more and item clicks are accepted but do nothing, so nothing is loaded into the list here.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.AdapterView;

import com.albeza.albeza_shop.adapter.MerchAdapter;
import com.albeza.shop_library.adapter.ABBaseAdapter;

/**
 * <p>Description: 商户消息</p>
 *
 */
public class MerchActivity extends ABBaseRefreshActivity<String> {


    @Override
    public ABBaseAdapter<String> getListAdapter() {
        return new MerchAdapter(mContext);
    }

    @Override
    protected void initView() {
        super.initView();


    }

    @Override
    public String getTitleString() {
        return "商户消息";
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onMyRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
