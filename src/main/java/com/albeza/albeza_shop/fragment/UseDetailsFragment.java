/*
 * Shows the merchant's usage records as a paged list with pull-to-refresh and load-more. currPage
 * holds the next page to request, and lastPage records that the server has no more pages.
 * onRefresh resets the page to 1, while onLoad either requests the next page or, when lastPage is
 * set, only stops the loading indicator. getUseDeltails posts the page number, replaces the list
 * for page 1, appends for later pages and then advances currPage. The URL passed as the request's
 * last argument is the same value that onDestroy hands to cancel.
 */
package com.albeza.albeza_shop.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.UseDetailsInfoActivity;
import com.albeza.albeza_shop.adapter.UseDetailsAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UseDetails;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Desc 描述：使用详情
 */
public class UseDetailsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener ,AdapterView.OnItemClickListener {
    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;
    private UseDetailsAdapter detailsAdapter;
    /**
     * Starts at 1 and is advanced only after a page is parsed in full, so a failed request retries
     * the same page on the next load. With total_page 3, pages 1, 2 and 3 load, currPage ends at
     * 4, and the third reply sets lastPage.
     */
    private int currPage = 1;
    boolean lastPage = false;

    LinearLayout ll_empty;
    TextView tv_empty_text;
    ImageView iv_empty_icon;

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview;
    }

    @Override
    protected void initView() {
        detailsAdapter = new UseDetailsAdapter(mContext);
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);
        ll_empty = (LinearLayout)getViewById(R.id.ll_empty);
        tv_empty_text = (TextView)getViewById(R.id.tv_empty_text);
        iv_empty_icon = (ImageView)getViewById(R.id.iv_empty_icon);
        listView.setAdapter(detailsAdapter);
    }

    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);
        listView.setOnItemClickListener(this);
        // The first page is requested here with currPage still at 1, so its reply replaces the
        // list rather than appending to it.
        getUseDeltails();
        tv_empty_text.setText("您还没有使用记录");
        iv_empty_icon.setImageResource(R.mipmap.icon_norecord_bg);
    }
    /**
     * Loading is refused once lastPage is set, and the indicator has to be turned off here because
     * no request will do it.
     */
    public void onLoadMore() {
        if (lastPage){
            showToast("已获取全部记录");
            checkoutRefreshIsOver();
        }else {
            getUseDeltails();
        }

    }

    public void onMyRefresh() {
        // Resetting to page 1 makes the next reply replace the adapter's list instead of appending
        // to it.
        currPage = 1;
        getUseDeltails();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the adapter through the list view and goes to the detail screen as a
        // Serializable under the key "tag".
        UseDetails useDetails = (UseDetails) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", useDetails);
        goActivity(UseDetailsInfoActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The URL given here matches the last argument of postAsyn in getUseDeltails.
        OkHttpClientManager.cancel(ApiUtil.get_usedetails_url);
    }

    @Override
    public void onLoad() {
        onLoadMore();
    }

    @Override
    public void onRefresh() {
        onMyRefresh();
    }

    /**
     * 检查刷新是否结束,以关闭它
     */

    public void checkoutRefreshIsOver() {
        // Only one indicator is turned off per call, with refreshing checked before loading.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }


    /**
     * 获取使用详情列表
     */
    private void getUseDeltails(){
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The page sent is currPage's current value; it is advanced only on the success path
        // below.
        params.put("page", String.valueOf(currPage));
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_usedetails_url,
                params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        checkoutRefreshIsOver();
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                        //空页面展示
                        if (detailsAdapter.getCount() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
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
                            // A failing header only shows its message; the list, lastPage and
                            // currPage all stay as they are.
                            if (!header.getHeader().getSucceed()) {
                                showToast(header.getHeader().getErrMsg());
                            } else {
                                List<UseDetails> all_list = new ArrayList<>();
                                JSONObject jsonObject1 = new JSONObject(response);
                                JSONObject jsonObject = jsonObject1.getJSONObject("body");
                                int totalPage = jsonObject.getInt("total_page");
                                // This comparison runs before currPage is advanced, so the reply
                                // for the last page itself sets the flag.
                                if (totalPage <= currPage) {
                                    lastPage = true;
                                }

                                JSONArray effective = jsonObject.getJSONArray("details");
                                // Every field is read with a throwing getter, so one bad item
                                // throws before all_list reaches the adapter, and the whole page
                                // is dropped.
                                for (int i = 0; i < effective.length(); i++) {
                                    JSONObject olderItemObject = effective.getJSONObject(i);
                                    UseDetails useDetails = new UseDetails();
                                    useDetails.setCouponNo(olderItemObject.getString("couponNo"));
                                    useDetails.setCancelVerificationType(olderItemObject.getString("cancelVerificationType"));
                                    useDetails.setUsedbalance(olderItemObject.getDouble("usedbalance"));
                                    useDetails.setUsedTime(olderItemObject.getString("usedTime"));
                                    useDetails.setTid(olderItemObject.getString("tid"));
                                    all_list.add(useDetails);
                                }
                                if (currPage == 1) {
                                    detailsAdapter.setList(all_list);
                                } else {
                                    detailsAdapter.addAll(all_list);
                                }
                                if (detailsAdapter.getCount() == 0) {
                                    ll_empty.setVisibility(View.VISIBLE);
                                } else {
                                    ll_empty.setVisibility(View.GONE);
                                }
                                currPage++;
                            }
                        } catch (Exception e) {
                            // Any parse error leaves currPage unchanged and sets the empty view
                            // from the rows already shown.
                            checkoutRefreshIsOver();
                            e.printStackTrace();
                            if (detailsAdapter.getCount() == 0) {
                                ll_empty.setVisibility(View.VISIBLE);
                            } else {
                                ll_empty.setVisibility(View.GONE);
                            }
                        }
                    }
                }, ApiUtil.get_usedetails_url);
    }

}
