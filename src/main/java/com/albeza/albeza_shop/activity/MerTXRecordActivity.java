/*
 * Shows the merchant's withdrawal records as a paged list with pull-to-refresh and load-more.
 * txRecordApi posts the merchant number, the status, the date range and the page number. It
 * replaces the list for page 0 and appends for later pages, and it keeps the server's nextPage
 * flag for onLoadMore. The filter button opens MerAndTradeQuery in "withdrawals" mode.
 * onActivityResult copies the returned filters into the fields and reloads from page 0. A
 * pull-to-refresh clears those filters again.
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
import com.albeza.albeza_shop.utils.TimeUtil;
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

public class MerTXRecordActivity extends ABBaseRefreshActivity<TXInfo> {

    /**
     * pageNum is zero-based and is the only page cursor. nextPage holds the server's flag, where
     * "0" means no further page.
     */
    private int pageNum = 0;
    private String beginTime = "", endTime = "",status="",nextPage="";

    @Override
    protected void initView() {
        super.initView();
        titleBar.setShowRight(View.VISIBLE);
        titleBar.setRightText(mContext.getResources().getString(R.string.filter));
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, MerAndTradeQuery.class);
                intent.putExtra("tag","withdrawals");
                // The 107 request code is not checked in onActivityResult; any RESULT_OK reply is
                // treated as filter input.
                startActivityForResult(intent,107);
            }
        });
        // BOTH enables pull-down and pull-up, which drive onMyRefresh and onLoadMore.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        // The first page is requested here with the empty initial filters.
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
        // Refresh drops every filter as well as the rows, so it always returns to the unfiltered
        // first page.
        pageNum = 0;
        beginTime = "";
        endTime = "";
        status="";
        listAdapter.removeAll();
        txRecordApi();
        checkoutRefreshIsOver();
    }

    @Override
    public void onLoadMore() {
        // Before any successful response, nextPage is "", so a load-more still asks for the next
        // page.
        if("0".equals(nextPage)){
            showToast(mContext.getResources().getString(R.string.last_page_tips));
            checkoutRefreshIsOver();
        }else {
            pageNum++;
            txRecordApi();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            listAdapter.removeAll();
            // The filter screen returns withdrawal status in its "level" extra, so that value
            // becomes the status parameter here.
            status=data.getStringExtra("level");
            beginTime= TimeUtil.longToYMDStr(data.getStringExtra("startDate"));
            endTime= TimeUtil.longToYMDStr(data.getStringExtra("endDate"));
            // Resetting to 0 makes the response replace the cleared list rather than append to it.
            pageNum=0;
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
        // 商户号
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // 订单状态
        params.put("status", status);
        // 开始日期
        params.put("beginTime", beginTime);
        // 结束日期
        params.put("endTime", endTime);
        // 页码
        params.put("pageNum", pageNum + "");
        OkHttpClientManager.postAsyn(ApiUtil.super_withdrawals_record,params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                // Rolls the cursor back so the failed page is requested again. For example, if
                // page 2 fails, pageNum returns to 1 and the next load-more asks for 2 again.
                if (pageNum > 0) {
                    pageNum--;
                }
                showToast(getString(R.string.network_err));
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
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject bodyObj=jsonObject.getJSONObject("body");
                        // nextPage is updated only on a successful header, before the rows are
                        // parsed.
                        nextPage=bodyObj.getString("nextPage");
                        Type type=new TypeToken<List<TXInfo>>(){}.getType();
                        List<TXInfo> listTemp=gson.fromJson(bodyObj.getJSONArray("cashDetail").toString(),type);
                        // Page 0 replaces the adapter's list, and later pages are appended in
                        // server order.
                        if (pageNum == 0) {
                            listAdapter.setList(listTemp);
                        } else {
                            listAdapter.addAll(listTemp);
                        }
                    }
                } catch (Exception e) {
                    // A missing "body", "nextPage" or "cashDetail" key, or a malformed row, ends
                    // here and leaves the list as it was.
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });
    }
}
