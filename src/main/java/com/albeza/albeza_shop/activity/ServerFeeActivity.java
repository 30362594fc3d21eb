/*
 * Shows the rate entries passed in the bundle under "rate" as a read-only list through
 * ServerRateAdapter, with no click handling.
 */
package com.albeza.albeza_shop.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.ServerRateAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.ServerPhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class ServerFeeActivity extends BaseActivity{
    private ListView listview;
    private ServerRateAdapter serverRateAdapter;
    private List<ServerPhotoInfo.BodyBean.RateListBean> datas;
    private TextView tv_msg;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_fee;
    }

    @Override
    protected void initView() {
        datas = (ArrayList<ServerPhotoInfo.BodyBean.RateListBean>) bundle.getSerializable("rate");
        tv_msg = getViewById(R.id.tv_server_fee_msg);
        listview = getViewById(R.id.rate_listview);
        serverRateAdapter=new ServerRateAdapter(mContext);
        listview.setAdapter(serverRateAdapter);
        // The list is handed to the adapter after it is attached, so the rows appear from this
        // call.
        serverRateAdapter.setList(datas);

    }

    /**
     * Nothing on this screen reacts to input.
     */
    @Override
    protected void eventOnClick() {

    }
}
