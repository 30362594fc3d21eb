/*
 * Shows the quota entries passed in the bundle under "limit" as a read-only list through
 * ServerLimitAdapter, with no click handling.
 */
package com.albeza.albeza_shop.activity;

import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.ServerLimitAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.ServerInfo;
import com.albeza.albeza_shop.model.ServerPhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class ServerLimitActivity extends BaseActivity {
    private List<ServerPhotoInfo.BodyBean.QuotaListBean> datas;
    private ListView listview;
    private ServerLimitAdapter serverLimitAdapter;
    List<ServerInfo> serverInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_limit;
    }

    @Override
    protected void initView() {

        datas = (ArrayList<ServerPhotoInfo.BodyBean.QuotaListBean>) bundle.getSerializable("limit");
        listview = getViewById(R.id.limit_listview);
        serverLimitAdapter = new ServerLimitAdapter(mContext);
        listview.setAdapter(serverLimitAdapter);
        // The received list is passed straight to the adapter, which supplies the rows of the
        // already attached ListView.
        serverLimitAdapter.setList(datas);

    }

    /**
     * No handlers are set, since the list is display-only.
     */
    @Override
    protected void eventOnClick() {

    }

    private void test() {
    }
}
