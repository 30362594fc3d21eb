/*
 * Shows the merchant's used coupons as a paged list that can be refreshed by swiping, and opens
 * one of two detail screens depending on the tapped coupon's status. eventOnClick wires the swipe
 * listeners and loads page one, and it depends on initView having created the views and the
 * adapter. Refresh sets currPage to 1 and load-more moves it forward; both call
 * selectCollectionRecord. Its callback either replaces or appends the coupons array, sets lastPage
 * from total_page, steps the page back on failure, and switches between the empty view and the
 * list.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.UseCouponsAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UsedCoupons;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 出售记录
 */
public class RechargeSellActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_sell;
    }
    protected ListView listView;
    protected SwipeRefreshLayout mSwipeLayout;
    /**
     * One-based page number. It is raised before a load-more request and lowered again when that
     * request fails.
     */
    private int currPage = 1;
    /**
     * Once it is set, load-more only shows a toast and stops the indicator.
     */
    boolean lastPage = false;
    UseCouponsAdapter rebateAdapter;
    LinearLayout ll_empty;
    @Override
    protected void initView() {
        rebateAdapter = new UseCouponsAdapter(mContext);
        ll_empty= (LinearLayout) getViewById(R.id.ll_empty);
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);
        listView.setAdapter(rebateAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);

        // Initial load of page 1, so the response replaces the adapter's list.
        selectCollectionRecord();
    }

    /**
     * 获取出售记录
     */
    private void selectCollectionRecord() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // currPage is read when the request is built.
        params.put("page", String.valueOf(currPage));
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_getUsedCoupons, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                // Undoes onLoadMore's increment. Example: a request for page 2 fails, currPage
                // goes back to 1, and the next pull asks for page 2 again.
                if (currPage > 1) {
                    --currPage;
                }
                if(rebateAdapter.getCount() == 0){
                    ll_empty.setVisibility(View.VISIBLE);
                    // When there are no rows, the swipe layout itself is hidden, not just covered
                    // by the empty view.
                    mSwipeLayout.setVisibility(View.GONE);
                }else{
                    ll_empty.setVisibility(View.GONE);
                    mSwipeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    // On a server-reported failure, its message is shown and neither the list nor
                    // the page changes.
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        // Only the "coupons" array is read from body, and it is parsed into a list
                        // of UsedCoupons.
                        String couponsArray = body.getJSONArray("coupons").toString();
                        Type type2 = new TypeToken<ArrayList<UsedCoupons>>() {}.getType();
                        ArrayList<UsedCoupons> ef_list = gson.fromJson(couponsArray, type2);



                        int total_page = body.getInt("total_page");
                        // Example: total_page 2 with currPage 2 sets lastPage. lastPage is decided
                        // before the adapter is updated.
                        if (total_page <= currPage) {
                            lastPage = true;
                        }

                        // Page 1 replaces the list through setList; later pages append through
                        // addAll.
                        if(currPage == 1){
                            rebateAdapter.setList(ef_list);
                        }else{
                            rebateAdapter.addAll(ef_list);
                        }

                        if(rebateAdapter.getCount() == 0){
                            ll_empty.setVisibility(View.VISIBLE);
                            mSwipeLayout.setVisibility(View.GONE);
                        }else{
                            ll_empty.setVisibility(View.GONE);
                            mSwipeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure, such as a missing key, takes the same rollback and
                    // visibility path as a network error.
                    checkoutRefreshIsOver();
                    showToast(getString(R.string.network_err));
                    if (currPage > 1) {
                        --currPage;
                    }
                    if(rebateAdapter.getCount() == 0){
                        ll_empty.setVisibility(View.VISIBLE);
                        mSwipeLayout.setVisibility(View.GONE);
                    }else{
                        ll_empty.setVisibility(View.GONE);
                        mSwipeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    /**
     * Stops whichever indicator is running, checking refresh first.
     */
    public void checkoutRefreshIsOver() {

        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()){
            mSwipeLayout.setLoading(false);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request to the used-coupons URL when the screen is destroyed.
        OkHttpClientManager.cancel(ApiUtil.get_getUsedCoupons);
    }
    @Override
    public void onLoad() {
        onLoadMore();
    }

    @Override
    public void onRefresh() {
        onMyRefresh();
    }

    public void onLoadMore() {


        // No request is made here, so the indicator has to be stopped directly.
        if (lastPage) {
            showToast("已获取全部记录");
            checkoutRefreshIsOver();
        } else {
            ++currPage;
            selectCollectionRecord();
        }
    }

    public void onMyRefresh() {

        // With currPage at 1, the response replaces the list instead of appending.
        currPage = 1;
        selectCollectionRecord();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UsedCoupons entity = (UsedCoupons) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag",entity);
        // Status "4" opens RechargeSellInfoActivity. Any other status, including null, opens
        // RechargerSellInfoOkActivity. Both screens receive the entity under "tag".
        if("4".equals(entity.getCouponStatus())){
            goActivity(RechargeSellInfoActivity.class,bundle);
        }else{
            goActivity(RechargerSellInfoOkActivity.class,bundle);
        }
    }
}
