/*
 * Shows the logged-in merchant's clerks in a list and routes to the add and edit screens. The list
 * is fetched from the server as soon as click handlers are set, and again on every onResume, so
 * edits made elsewhere appear when this screen returns to the front. A footer row opens
 * ModifyClerkActivity in add mode. Tapping a clerk row opens the same screen in edit mode with
 * that clerk's details. The title bar's right button opens ClerkActivity, broadcasts an exit
 * action and closes this screen.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.ClerkManageAdapter;
import com.albeza.albeza_shop.model.ClerkInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

public class ClerkManageActivity extends ABBaseRefreshActivity<ClerkInfo.Content> implements TitleBar.RightBtnOnClickListener, View.OnClickListener {

    private TitleBar titleBar;
    private ListView listView;
    private View footView;
    private ClerkManageAdapter adapter;
    private List<ClerkInfo.Content> data;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clerk_manage;
    }

    @Override
    protected void initView() {
        super.initView();

        titleBar = getViewById(R.id.titleBar);
        listView = getViewById(R.id.listView);

        // The footer is inflated with no parent, then given full width and a fixed height of 130
        // pixels, because AbsListView.LayoutParams sizes are in pixels. It is added as a list
        // footer so it scrolls along after the last clerk.
        footView = View.inflate(this, R.layout.item_clerk_add, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 130);
        footView.setLayoutParams(params);
        listView.addFooterView(footView);
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        titleBar.setRightBtnOnClickListener(this);
        footView.setOnClickListener(this);
        // First load of the list. onResume calls the same request, so the list also reloads each
        // time the activity resumes.
        getClerkInfoApi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_add_clerk:
                // "clerk" = 1 marks the add path. onItemClick sends 2 together with the clerk's
                // phone, name and id.
                bundle = new Bundle();
                bundle.putInt("clerk", 1);
                goActivity(ModifyClerkActivity.class, bundle);
                break;
            case R.id.tv_right:
                goActivity(ClerkActivity.class);
                // After starting ClerkActivity, the exit action is sent only to local receivers,
                // and this screen then finishes.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.exit_app"));
                finish();
                break;
        }
    }

    //网络请求
    public void getClerkInfoApi(){
        // Only page "1" is ever requested, because onMyRefresh and onLoadMore are empty. The
        // progress dialog is dismissed on both the error and the response path.
        showProgressDialog();
        Map<String,String> params= ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("p","1");
        OkHttpClientManager.postAsyn(ApiUtil.get_clerk_all_info, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                if(response!=null){
                    Gson gson = new Gson();
                    ClerkInfo clerkInfo = gson.fromJson(response, ClerkInfo.class);
                    // A failed header shows the server's message and leaves the current rows
                    // unchanged.
                    if (!clerkInfo.getHeader().getSucceed()){
                        showToast(clerkInfo.getHeader().getErrMsg());
                    }else{
                        data = clerkInfo.getBody().getContent();
                        // The rows always follow data, which onItemClick reads by position.
                        listAdapter.setList(data);
                        if(data!=null && data.size()>0){
                            // Logs the first clerk's name only when the list is non-empty, which
                            // avoids get(0) on an empty list.
                            LogUtils.d("clerkList : onResponse"+clerkInfo.getBody().getContent().get(0).getUser_name());
                        }
                    }
                }
            }
        }, ApiUtil.get_clerk_all_info);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bundle = new Bundle();
        // Reads the clerk from data at the same index as the tapped row.
        ClerkInfo.Content content = data.get(position);
        bundle.putString("phone",content.getMobilephone());
        bundle.putString("name",content.getUser_name());
        bundle.putInt("clerk", 2);
        bundle.putString("uerId", content.getUser_id());
        goActivity(ModifyClerkActivity.class, bundle);
    }

    @Override
    public ABBaseAdapter<ClerkInfo.Content> getListAdapter() {
        return new ClerkManageAdapter(mContext);
    }

    @Override
    public void onMyRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getClerkInfoApi();
    }

    @Override
    public String getTitleString() {
        return mContext.getResources().getString(R.string.clerk_manage);
    }
}
