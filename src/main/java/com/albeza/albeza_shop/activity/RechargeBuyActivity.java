/*
 * Shows the merchant's coupons as a paged list that can be refreshed by swiping, and opens a
 * detail screen for the tapped coupon. initView has to run before eventOnClick, because
 * eventOnClick uses the swipe layout and the adapter that initView creates. Refresh sets currPage
 * back to 1 and load-more moves it forward; both then call selectCollectionRecord. Its callback
 * merges the usable and unusable coupons into the adapter, sets lastPage from total_page, steps
 * the page back on failure and shows or hides the empty view. currPage and lastPage are the paging
 * state that all these paths share.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.CouponsAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.CouponsMoney;
import com.albeza.albeza_shop.model.JsonHeader;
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
 * 购买记录
 */
public class RechargeBuyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener{

    protected ListView listView;
    protected SwipeRefreshLayout mSwipeLayout;

    /**
     * Empty-state view. It is shown whenever the adapter holds no rows after a request ends,
     * whether the request succeeded or failed.
     */
    LinearLayout ll_empty;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_buy;
    }

    /**
     * One-based page number that is sent to the server. It is raised before a load-more request
     * and lowered again if that request fails, so it always names the last page that loaded.
     */
    private int currPage = 1;
    /**
     * Set once the server reports a total_page no greater than currPage. While it is set,
     * load-more makes no request.
     */
    boolean lastPage = false;
    CouponsAdapter rebateAdapter;



    @Override
    protected void initView() {
        // The adapter is created first because setAdapter and every callback's getCount call
        // depend on it.
        rebateAdapter = new CouponsAdapter(mContext);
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
        // Load-more is triggered by pulling at the end of the list.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);
        // First fetch, with currPage still at 1, so the callback clears the adapter before filling
        // it.
        selectCollectionRecord();
    }
    /**
     * 获取购买记录
     */
    private void selectCollectionRecord() {
        // currPage is read when the request is built, so callers must set it before calling this
        // method.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("page", String.valueOf(currPage));
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_getCoupons, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The swipe indicator is stopped before anything else, so the user can pull again
                // after a failure.
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                // Reverses the increment made in onLoadMore, so the next pull asks for the same
                // page again; page 1 is never lowered. Example: a request for page 3 fails,
                // currPage goes back to 2, and the next load-more asks for page 3 again.
                if (currPage > 1) {
                    --currPage;
                }

                if(rebateAdapter.getCount() == 0){
                    ll_empty.setVisibility(View.VISIBLE);
                }else{
                    ll_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    // The server reports failure in the header. Its message is shown, and the list
                    // and currPage stay as they were.
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        // body holds two arrays, disCoupons and avaiCoupons. Each is parsed into a
                        // list of CouponsMoney.
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        String disArray = body.getJSONArray("disCoupons").toString();
                        Type type1 = new TypeToken<ArrayList<CouponsMoney>>() {}.getType();
                        ArrayList<CouponsMoney> in_list = gson.fromJson(disArray, type1);


                        String avaiArray = body.getJSONArray("avaiCoupons").toString();
                        Type type2 = new TypeToken<ArrayList<CouponsMoney>>() {}.getType();
                        ArrayList<CouponsMoney> ef_list = gson.fromJson(avaiArray, type2);

                        // Only the disCoupons entries get item type 1, so the adapter can tell
                        // them apart from the avaiCoupons entries, which keep their parsed type.
                        for (CouponsMoney entity : in_list){
                            entity.setItemType(1);//不可用的券
                        }



                        // Page 1 means the first load or a refresh, so old rows are dropped; later
                        // pages are appended to what is already there.
                        if(currPage == 1){
                            rebateAdapter.clearALL();
                        }
                        // Usable coupons are added first, then unusable ones, and setAllList is
                        // called only after both lists are in.
                        rebateAdapter.addEf_List(ef_list);
                        rebateAdapter.addIn_List(in_list);
                        rebateAdapter.setAllList();
                        // Example: total_page 3 and currPage 3 sets lastPage, so the next pull
                        // only shows the "all records loaded" toast.
                        int total_page = body.getInt("total_page");
                        if (total_page <= currPage) {
                            lastPage = true;
                        }
                        if(rebateAdapter.getCount() == 0){
                            ll_empty.setVisibility(View.VISIBLE);
                        }else{
                            ll_empty.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure, such as a missing body, array or total_page key, is handled
                    // like a network error: the page is stepped back and the empty view is
                    // updated.
                    checkoutRefreshIsOver();
                    showToast(getString(R.string.network_err));
                    if (currPage > 1) {
                        --currPage;
                    }
                    if(rebateAdapter.getCount() == 0){
                        ll_empty.setVisibility(View.VISIBLE);
                    }else{
                        ll_empty.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    /**
     * Stops whichever indicator is running. If the layout reports both as running, only the
     * refresh indicator is stopped.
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
        // Cancels any pending request to the coupon URL when the screen is destroyed.
        OkHttpClientManager.cancel(ApiUtil.get_getCoupons);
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


        // No request is sent here, so no callback will stop the indicator; it has to be stopped
        // directly.
        if (lastPage) {
            showToast("已获取全部记录");
            checkoutRefreshIsOver();
        } else {
            ++currPage;
            selectCollectionRecord();
        }
    }

    public void onMyRefresh() {

        // Resetting to 1 makes the response clear the adapter instead of appending to it.
        currPage = 1;
        selectCollectionRecord();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's CouponsMoney is passed under "tag", which is the key RechargeBuyInfoActivity
        // reads it back from.
        CouponsMoney entity = (CouponsMoney) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag",entity);
        goActivity(RechargeBuyInfoActivity.class,bundle);
    }
}
