/*
 * Shows a paged list of super-rebate red-packet records and opens a detail screen when one is
 * tapped. eventOnClick wires the swipe layout, where a pull at the end loads more, and requests
 * the first page. selectCollectionRecord posts the current page and merges that page's effective
 * and invalid arrays into the adapter. currPage and lastPage are shared between the listeners and
 * the callbacks: refresh resets to page 1, load more advances, and a failure steps back so the
 * next load asks for the same page again. After every response or error, the empty view is shown
 * only when the adapter holds no rows.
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
import com.albeza.albeza_shop.activity.RebateInfoActivity;
import com.albeza.albeza_shop.adapter.RebateAdapter;
import com.albeza.albeza_shop.model.GiveMoney;
import com.albeza.albeza_shop.model.JsonHeader;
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
 * 显示超级返佣红包记录
 */
public class RebateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {

    private RebateAdapter rebateAdapter;
    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;
    /**
     * One-based page number sent as "page"; it is advanced before the request is sent and rolled
     * back if the request fails.
     */
    private int currPage = 1;
    /**
     * Set once the server's total_page is not above currPage; after that onLoadMore sends no more
     * requests until a refresh.
     */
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
        rebateAdapter = new RebateAdapter(mContext);
        mSwipeLayout = getViewById(R.id.id_swipe_ly);
        ll_empty = getViewById(R.id.ll_empty);
        tv_empty_text = getViewById(R.id.tv_empty_text);
        iv_empty_icon = getViewById(R.id.iv_empty_icon);
        listView = getViewById(R.id.listView);
        listView.setAdapter(rebateAdapter);
    }


    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Only a swipe at the bottom of the list triggers onLoad.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);
        listView.setOnItemClickListener(this);
        selectCollectionRecord();
        tv_empty_text.setText("您还没有赠送记录，可以参加活动获得");
        iv_empty_icon.setImageResource(R.mipmap.icon_norecord_bg);
    }

    public void onLoadMore() {
        // No request is made here, so the loading indicator has to be stopped directly or it would
        // keep spinning.
        if (lastPage == true) {
            showToast("已获取全部记录");
            checkoutRefreshIsOver();
        } else {
            currPage++;
            selectCollectionRecord();
        }
    }

    public void onMyRefresh() {
        // Clearing lastPage lets load more work again after a refresh.
        currPage = 1;
        lastPage = false;
        selectCollectionRecord();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are GiveMoney records, passed to the detail screen as a Serializable under "tag".
        GiveMoney giveMoney = (GiveMoney) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", giveMoney);
        goActivity(RebateInfoActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page request is posted with get_rebate_url as its tag, so cancelling by that tag
        // drops any request still pending.
        OkHttpClientManager.cancel(ApiUtil.get_rebate_url);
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
     * Stops whichever indicator is active; refreshing is checked first, so only one of them is
     * cleared per call.
     */
    public void checkoutRefreshIsOver() {
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }

    /**
     * 查询超级返佣
     */
    private void selectCollectionRecord() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        params.put("page", String.valueOf(currPage));
        // Both callbacks dismiss this dialog, so it closes on success and on network failure
        // alike.
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_rebate_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                // For example, a load-more from page 2 to 3 that fails puts currPage back to 2;
                // page 1 is never lowered.
                if (currPage > 1) {
                    currPage--;
                }
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                if (rebateAdapter.getCount() == 0) {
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
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                        if (currPage > 1) {
                            currPage--;
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject bodyObject = jsonObject.getJSONObject("body");
                        int total_page = bodyObject.getInt("total_page");
                        // For example, total_page 3 with currPage 3 marks the last page, and a
                        // total_page of 0 does so as well.
                        if (total_page <= currPage) {
                            lastPage = true;
                        }
                        // Page 1 replaces the adapter's contents, while later pages are appended.
                        if (currPage == 1) {
                            rebateAdapter.clearALL();
                        }
                        List<GiveMoney> ef_list = new ArrayList<>();
                        List<GiveMoney> in_list = new ArrayList<>();
                        JSONArray effectiveArray = bodyObject.getJSONArray("effective");
                        JSONArray invalidArray = bodyObject.getJSONArray("invalid");
                        JSONObject itemObject = null;
                        for (int i = 0; i < effectiveArray.length(); i++) {
                            itemObject = effectiveArray.getJSONObject(i);
                            GiveMoney giveMoney = new GiveMoney();
                            // Effective records get item type 0 and invalid ones type 1; otherwise
                            // both loops read the same fields.
                            giveMoney.setItemType(0);
                            giveMoney.setCid(itemObject.getInt("cid"));
                            giveMoney.setBalance(itemObject.getDouble("balance"));
                            giveMoney.setCancel_verification_code(itemObject.getString("cancel_verification_code"));
                            giveMoney.setCoupon_code(itemObject.getString("coupon_code"));
                            giveMoney.setCreate_time(itemObject.getString("create_time"));
                            giveMoney.setEnd_time(itemObject.getString("end_time"));
                            giveMoney.setStart_time(itemObject.getString("start_time"));
                            giveMoney.setRem(itemObject.getDouble("rem"));
                            giveMoney.setFace_value(itemObject.getDouble("face_value"));
                            ef_list.add(giveMoney);
                        }
                        for (int i = 0; i < invalidArray.length(); i++) {
                            itemObject = invalidArray.getJSONObject(i);
                            GiveMoney giveMoney = new GiveMoney();
                            giveMoney.setItemType(1);
                            giveMoney.setCid(itemObject.getInt("cid"));
                            giveMoney.setBalance(itemObject.getDouble("balance"));
                            giveMoney.setCancel_verification_code(itemObject.getString("cancel_verification_code"));
                            giveMoney.setCoupon_code(itemObject.getString("coupon_code"));
                            giveMoney.setEnd_time(itemObject.getString("end_time"));
                            giveMoney.setStart_time(itemObject.getString("start_time"));
                            giveMoney.setRem(itemObject.getDouble("rem"));
                            giveMoney.setCreate_time(itemObject.getString("create_time"));
                            giveMoney.setFace_value(itemObject.getDouble("face_value"));
                            in_list.add(giveMoney);
                        }
                        // The adapter changes only after both arrays parse, so a missing field
                        // partway through makes the catch block discard the whole page.
                        rebateAdapter.addEf_List(ef_list);
                        rebateAdapter.addIn_List(in_list);
                        rebateAdapter.setAllList();

                        if (rebateAdapter.getCount() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    checkoutRefreshIsOver();
                    // lastPage is cleared so that a bad response does not stop load more from
                    // retrying.
                    lastPage = false;
                    if (currPage > 1) {
                        currPage--;
                    }
                    e.printStackTrace();
                    if (rebateAdapter.getCount() == 0) {
                        ll_empty.setVisibility(View.VISIBLE);
                    } else {
                        ll_empty.setVisibility(View.GONE);
                    }
                }
            }
        }, ApiUtil.get_rebate_url);
    }


}
