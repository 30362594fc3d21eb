/*
 * Shows the merchant list as an expandable list with two fixed groups, keyed "CREATE" and
 * "CHECK_IN", filled from a paged POST to the merchant-list endpoint. initView builds both group
 * headers and sends the first request. A pull-down refresh goes back to page 1, a pull-up load
 * asks for the next page and appends it, and a filter result resets everything and reloads with
 * the new query values. The filter fields, pageNum and loadMore are shared between getMerListApi
 * and its async callback, so loadMore must be set before the request to choose between appending
 * and replacing.
 */
package com.albeza.albeza_shop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.MerListAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.SuperMerInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户
 */
public class MerchantFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    /**
     * Holds the last parsed page of CHECK_IN merchants, replaced on each successful response.
     */
    private List<SuperMerInfo> checkList;
    /**
     * Holds the last parsed page of CREATE merchants, replaced on each successful response.
     */
    private List<SuperMerInfo> createList;
    /**
     * Group header objects in a fixed order: index 0 is CREATE and index 1 is CHECK_IN. onResponse
     * sets titles by index, so this order must match.
     */
    private List<SuperMerInfo> groupList;

    /**
     * Filter values sent with every request; they stay empty strings until a filter result arrives
     * in onActivityResult.
     */
    private String mStrStartTime = "";
    private String mStrEndTime = "";
    private String level = "";
    private String mobilephone = "";
    private String merStatus = "";
    /**
     * Total page count from the last successful response; it starts at 0, so onLoad refuses to
     * page until a response has arrived.
     */
    private int tatalPages;
    protected ExpandableListView listView;
    protected SwipeRefreshLayout mSwipeLayout;
    private MerListAdapter adapter;
    /**
     * 1-based page sent as pageNum; onLoad raises it before a load-more request and onError lowers
     * it again.
     */
    private int pageNum = 1;
    /**
     * True only while a load-more request is pending; onResponse reads it to append instead of
     * replace, then clears it.
     */
    private boolean loadMore = false;
    /**
     * Child lists per status, keyed by the same strings as the merStatus values in groupList;
     * passed to the adapter and appended in place when paging.
     */
    private Map<String, List<SuperMerInfo>> data = new HashMap<String, List<SuperMerInfo>>();

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_explistview;
    }

    @Override
    protected void initView() {
        groupList = new ArrayList<SuperMerInfo>();
        checkList = new ArrayList<SuperMerInfo>();
        createList = new ArrayList<SuperMerInfo>();

        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ExpandableListView) getViewById(R.id.listView);
        adapter = new MerListAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        // getArguments must be non-null here, because level is read from the fragment arguments.
        level = getArguments().getString("level");

        SuperMerInfo createInfo = new SuperMerInfo();
        createInfo.setMerStatus("CREATE");
        SuperMerInfo checkInfo = new SuperMerInfo();
        checkInfo.setMerStatus("CHECK_IN");
        groupList.add(createInfo);
        groupList.add(checkInfo);
        getMerListApi();
    }

    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);

        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // BOTH enables both the pull-down refresh and the pull-up load callbacks below.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setLoadNoFull(false);
    }

    /**
     * 获取商户详细列表信息
     */
    public void getMerListApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        // Every filter is sent even when empty, so an empty value goes out as an empty parameter.
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("mobilephone", mobilephone);//手机号
        params.put("timeBegin", mStrStartTime);//商户进件开始时间
        params.put("timeEnd", mStrEndTime);//商户进件结束时间
        params.put("level", level);//商户等级
        params.put("pageNum", pageNum + "");
        params.put("merStatus", merStatus); //商户状态

        OkHttpClientManager.postAsyn(ApiUtil.get_merchant_list, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                checkoutRefreshIsOver();
                // Undo the page step from onLoad so a retry asks for the same page, e.g. pageNum 2
                // becomes 3 in onLoad, and an error returns it to 2.
                if (loadMore) {
                    pageNum--;
                }
                loadMore = false;
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                LogUtils.d("getMerListApi : response = " + response);
                Gson gson = new Gson();
                JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);

                if (!jsonHeader.getHeader().getSucceed()) {
                    showToast(jsonHeader.getHeader().getErrMsg());
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject objBody = jsonObject.getJSONObject("body");
                        JSONObject objData = objBody.getJSONObject("data");
                        // The key is read exactly as spelled, "tatalPages".
                        tatalPages = objData.getInt("tatalPages");

                        // 审核通过
                        String createlist = objData.getJSONArray("createlist").toString();
                        Type createlistType = new TypeToken<ArrayList<SuperMerInfo>>() {
                        }.getType();
                        createList = new Gson().fromJson(createlist, createlistType);

                        // 待完善资料
                        String checkInList = objData.getJSONArray("checkInList").toString();
                        Type checkInListType = new TypeToken<ArrayList<SuperMerInfo>>() {
                        }.getType();
                        checkList = new Gson().fromJson(checkInList, checkInListType);

                        // Appending relies on data already holding both keys from an earlier
                        // replace; page 1 always takes the else branch.
                        if (loadMore) {
                            data.get("CHECK_IN").addAll(checkList);
                            data.get("CREATE").addAll(createList);
                            adapter.notifyDataSetChanged();
                            loadMore = false;
                        } else {
                            data.put("CHECK_IN", checkList);
                            data.put("CREATE", createList);
                            adapter.setGroupList(groupList);
                            adapter.setData(data);
                        }
                        // Titles count every row held so far, e.g. 10 rows from page 1 plus 10
                        // from page 2 gives "20家 审核通过".
                        groupList.get(0).setTitle(data.get("CREATE").size() + "家 审核通过");
                        groupList.get(1).setTitle(data.get("CHECK_IN").size() + "家 待完善资料");

                        //默认展开
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(getClass().getName() + "--onActivityResult" + (data != null ? data.getStringExtra("startDate") : null));
        // Only an OK result for request code 108 is handled; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 108) {
            // Adapter rows, group headers, the map and the page are all reset before the new
            // filters apply, so the reload is a full replace.
            adapter.removeAll();
            groupList.clear();
            this.data.clear();
            pageNum = 1;

            level = data.getStringExtra("level");
            merStatus = data.getStringExtra("status");
            mobilephone = data.getStringExtra("mobilephone");
            // The start and end dates arrive as strings and pass through TimeUtil.longToYMDStr
            // before they are sent.
            mStrStartTime = TimeUtil.longToYMDStr(data.getStringExtra("startDate"));
            mStrEndTime = TimeUtil.longToYMDStr(data.getStringExtra("endDate"));

            // groupList was just cleared, so this branch runs every time and rebuilds the two
            // headers in CREATE, CHECK_IN order.
            if (groupList == null || groupList.size() == 0) {
                groupList = new ArrayList<SuperMerInfo>();
                checkList = new ArrayList<SuperMerInfo>();
                createList = new ArrayList<SuperMerInfo>();

                SuperMerInfo createInfo = new SuperMerInfo();
                createInfo.setMerStatus("CREATE");
                SuperMerInfo checkInfo = new SuperMerInfo();
                checkInfo.setMerStatus("CHECK_IN");
                groupList.add(createInfo);
                groupList.add(checkInfo);
            }
            getMerListApi();
        }
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        getMerListApi();
        // The request is asynchronous, so this runs at once; the callback also calls
        // checkoutRefreshIsOver when the response arrives.
        checkoutRefreshIsOver();
    }

    @Override
    public void onLoad() {
        // E.g. with pageNum 3 and tatalPages 3, no request is sent and the last-page toast is
        // shown.
        if (pageNum < tatalPages) {
            loadMore = true;
            pageNum++;
            getMerListApi();
        } else {
            loadMore = false;
            showToast(mContext.getResources().getString(R.string.last_page_tips));
        }
        checkoutRefreshIsOver();
    }

    /**
     * 判断刷新或加载 是否结束，进行相应的结束方法
     */
    public void checkoutRefreshIsOver() {
        // Refreshing is checked first, so each call stops at most one of the two indicators.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("merFragment = " + level);
    }
}
