/*
 * Shows the merchant's withdrawal records a page at a time, using the title bar, swipe layout and
 * list adapter of ABBaseRefreshActivity. Every fetch goes through txRecordApi, which posts the
 * current filter and currPage. Pull-to-refresh, load-more and a new filter from
 * TXRecordDateActivity each change only those values before calling it. Page 1 replaces the list
 * and later pages append to it. Each failure path steps currPage back, so the next load-more asks
 * for the same page again, and the server's nextPage value decides when load-more stops.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.TXRecordAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TXInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 钱包提现记录, 分页; 筛选条件来自 TXRecordDateActivity (status, startDate, endDate)
 */
public class TXRecordActivity extends ABBaseRefreshActivity<TXInfo> {

    private static final int REQUEST_FILTER = 100;

    /**
     * The empty filter strings are sent as they are until a filter is chosen. nextPage starts
     * empty, so load-more is allowed before the first reply arrives.
     */
    private String status = "", startDate = "", endDate = "", nextPage = "";

    @Override
    protected void initView() {
        super.initView();
        titleBar.setShowRight(View.VISIBLE);
        titleBar.setRightText(getString(R.string.filter));
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                goActivityForResult(TXRecordDateActivity.class, REQUEST_FILTER);
            }
        });
        // BOTH enables pull-to-refresh as well as load-more. The first fetch starts here, after
        // initView has built the views.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        txRecordApi();
    }

    @Override
    public ABBaseAdapter<TXInfo> getListAdapter() {
        return new TXRecordAdapter(mContext);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.tixian_record);
    }

    @Override
    public void onMyRefresh() {
        currPage = 1;
        txRecordApi();
    }

    @Override
    public void onLoadMore() {
        // nextPage 为 "0" 时已是最后一页
        if ("0".equals(nextPage)) {
            // Ends the load-more indicator without sending a request.
            showToast(getString(R.string.last_page_tips));
            checkoutRefreshIsOver();
        } else {
            // Incremented before the request, and every failure in txRecordApi undoes it. Example:
            // on page 2 a load-more asks for page 3, and a network error sets currPage back to 2.
            currPage++;
            txRecordApi();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
            // 状态 "1"成功 "2"处理中 "3"失败 ""全部; 日期为毫秒数, "0"为不限
            status = data.getStringExtra("status");
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            // Resetting to page 1 makes the filtered result replace the current list instead of
            // being appended to it.
            currPage = 1;
            txRecordApi();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 提现记录api
     */
    private void txRecordApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("status", status);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("p", currPage + "");
        OkHttpClientManager.postAsyn(ApiUtil.tx_record_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                // Ends the refresh or load-more indicator on every outcome, as onResponse also
                // does.
                checkoutRefreshIsOver();
                showToast(getString(R.string.network_err));
                // The guard keeps currPage at 1 or above, so a failed first page stays page 1.
                if (currPage > 1) currPage--;
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                LogUtils.d("txRecordApi : response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                        if (currPage > 1) currPage--;
                    } else {
                        // The body is read with org.json rather than Gson. getString and
                        // getJSONArray throw when "nextPage" or "cashDetail" is missing, and the
                        // catch below handles that like any other failure, including the page
                        // rollback.
                        JSONObject bodyObj = new JSONObject(response).getJSONObject("body");
                        nextPage = bodyObj.getString("nextPage");
                        Type type = new TypeToken<List<TXInfo>>() {}.getType();
                        List<TXInfo> listTemp = gson.fromJson(bodyObj.getJSONArray("cashDetail").toString(), type);
                        if (currPage == 1) {
                            listAdapter.setList(listTemp);
                        } else {
                            listAdapter.addAll(listTemp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                    if (currPage > 1) currPage--;
                }
            }
        }, ApiUtil.tx_record_url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.tx_record_url);
    }
}
