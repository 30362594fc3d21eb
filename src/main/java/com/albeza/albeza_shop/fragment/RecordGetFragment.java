/*
 * Shows a paged list of settlement records from the server, grouped under per-date header rows,
 * and opens a detail screen when a record row is tapped. Pull-to-refresh and load-more callbacks
 * adjust currPage and lastPage, then call selectSettleRecord. That method posts the merchant
 * number, settle type, time range and page, and turns the reply into date rows followed by their
 * record rows. Page 1 replaces the adapter contents and later pages are appended. onShow runs the
 * first load once, onActivityResult with request code 107 resets paging and applies new filters,
 * and onDestroy cancels both request tags.
 */
package com.albeza.albeza_shop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.RecordDetailActivity;
import com.albeza.albeza_shop.adapter.DZRecordAdapter;
import com.albeza.albeza_shop.model.AccountDetailInfo;
import com.albeza.albeza_shop.model.AccountInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.RecordInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own refresh, load and item-click listener; eventOnClick registers it on the swipe
 * layout and the list.
 */
public class RecordGetFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {
    private TextView allCountTv;
    private TextView purAmountTv;

    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;
    protected DZRecordAdapter listAdapter;

    List<RecordInfo> tradeInfos = new ArrayList<RecordInfo>();
    private int mPostioin = 0;
    /**
     * 1-based page number sent as "p". It is incremented before a load-more request and
     * decremented again when that request fails, throws while parsing, or returns an empty page,
     * so the next attempt retries the same page.
     */
    private int currPage = 1;
    /**
     * Id of the tapped record, set in onItemClick immediately before selectSettleRecordDetail
     * reads it as settleId.
     */
    private String tempOrderId = "";
    /**
     * Set once a page after the first comes back empty. It stops further load-more requests until
     * onMyRefresh or a new filter from onActivityResult clears it.
     */
    boolean lastPage = false;

    HashMap<String, String> orderInfos;
    List<String> keyData;
    /**
     * Sent as settleType. It is assigned only in onActivityResult from the "dz_type" extra, so the
     * first load from onShow sends whatever it holds before that.
     */
    private String payMethod;

    private String mStrStartTime, mStrEndTime;
    /**
     * date keeps the trans_date of the last date group parsed. The next page uses it to decide
     * whether its first group needs a new header row.
     */
    private String  pressPayMethod, pressSettleMethod, date = "";
    /**
     * Lets onShow trigger the initial query only on its first call.
     */
    boolean isFirst = true;


    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview;
    }

    @Override
    protected void initView() {
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);
        listAdapter = new DZRecordAdapter(mContext);
        listView.setAdapter(listAdapter);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.color.gray_text_color_3));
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

    }

    /**
     * With lastPage set, no request is made: a toast is shown and the spinner is stopped.
     * Otherwise the page advances. For example, currPage goes from 2 to 3, and if page 3 returns
     * an empty body the response handler sets lastPage and puts currPage back to 2.
     */
    public void onLoadMore() {
        if(lastPage){
            showToast("暂无数据");
            checkoutRefreshIsOver();
        }else{
            currPage ++;
            selectSettleRecord();

        }

    }

    /**
     * Resets paging so the response handler takes the currPage==1 branch and replaces the whole
     * list.
     */
    public void onMyRefresh() {
        currPage = 1;
        lastPage = false;
        selectSettleRecord();
    }

    /**
     * Only one indicator is expected to be active, so only one of the two is cleared: refreshing
     * is checked before loading.
     */
    public void checkoutRefreshIsOver(){
        if(mSwipeLayout.isRefreshing()){
            mSwipeLayout.setRefreshing(false);
        }else if(mSwipeLayout.isLoading()){
            mSwipeLayout.setLoading(false);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row in the adapter is an AccountInfo. That includes date rows, which are skipped;
        // a click on a settlement row starts a detail lookup using its id.
        AccountInfo accountInfo = (AccountInfo)parent.getItemAtPosition(position);
        // Flag 1 marks a date header row built in selectSettleRecord; those rows have no detail to
        // open.
        if(accountInfo.getFlag() == 1){
            return;
        }
        pressPayMethod = accountInfo.getPay_method();
        // The numeric id is turned into a string because request parameters are a String map.
        tempOrderId = accountInfo.getId()+"";
        selectSettleRecordDetail();
    }

    // 查询结算流水
    private void selectSettleRecord() {
        // Runs for the first load, refresh, load-more and filter changes, and always sends the
        // current currPage and filter fields.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("settleType", payMethod);
        params.put("startTime", mStrStartTime);
        params.put("endTime", mStrEndTime);
        params.put("p", currPage + "");
        OkHttpClientManager.postAsyn(ApiUtil.selectQuerySettle_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Undoes the increment made by onLoadMore, so a failed load-more is
                        // retried on the same page.
                        if(currPage > 1){
                            currPage --;
                        }
                        checkoutRefreshIsOver();
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d("dz"," onResponse = "+response);
                        dismissProgressDialog();
                        // The dialog and spinner are cleared before parsing, so they also end when
                        // the reply is malformed.
                        checkoutRefreshIsOver();
                        try {
                            Gson gson = new Gson();
                            JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                            if (jsonHeader.getHeader().getSucceed()) {
                                List<AccountInfo> datas = new ArrayList<AccountInfo>();
                                // The body is parsed again with org.json because it is an array of
                                // date groups, each holding its own "listCount" array of records.
                                JSONObject object = new JSONObject(response);
                                JSONArray bodyArray = object.getJSONArray("body");
                                for (int i =0; i < bodyArray.length(); i++) {
                                    JSONObject jsonObject = bodyArray.getJSONObject(i);
                                    AccountInfo info = new AccountInfo();
                                    // Header row for the group: its date plus the group's money
                                    // total, flagged 1 so clicks on it are ignored.
                                    info.setFlag(1);
                                    info.setTrans_date(jsonObject.getString("trans_date"));
                                    info.setMoney(jsonObject.getDouble("money"));
                                    //分页 设置日期部分 ，List增加日期合计
                                    if(i == 0 && currPage != 1){
                                       if(!date.equals(info.getTrans_date())){
                                            datas.add(info);
                                        }
                                    }else {
                                       datas.add(info);
                                    }
                                    // Updated after the comparison above, so at i == 0 the
                                    // comparison still sees the previous page's last date.
                                    date=jsonObject.getString("trans_date");
                                    JSONArray array = jsonObject.getJSONArray("listCount");
                                    for (int j=0;j<array.length();j++){
                                        JSONObject bodyJsonObject = array.getJSONObject(j);
                                        // Each record is mapped by Gson and flagged 2, which
                                        // onItemClick treats as openable.
                                        AccountInfo bodyInfo = gson.fromJson(bodyJsonObject.toString(), AccountInfo.class);
                                        bodyInfo.setFlag(2);
                                        datas.add(bodyInfo);
                                    }
                                }
                                // Page 1 replaces the adapter list and any later page appends, so
                                // rows from an earlier filter or refresh do not remain.
                                if(currPage==1){
                                    listAdapter.setList(datas);
                                }else {
                                    listAdapter.addAll(datas);
                                }
                                // An empty first page does not set lastPage. Only a later empty
                                // page ends paging and reverts the counter.
                                if(currPage != 1 && bodyArray.length() == 0){
                                    lastPage = true;
                                    currPage --;
                                }
                            }else{
                                showToast(jsonHeader.getHeader().getErrMsg());
                            }
                        }catch (Exception e){
                            // Same rollback as onError, so a parse failure on a load-more page can
                            // be retried.
                            if(currPage > 1){
                                currPage --;
                            }
                            checkoutRefreshIsOver();
                            showToast(getString(R.string.exception_getdata));
                            e.printStackTrace();
                        }
                    }
                }, ApiUtil.selectQuerySettle_url);
    }

    private void selectSettleRecordDetail() {
        // Fetches one settlement by tempOrderId and hands its fields to RecordDetailActivity as
        // labelled rows.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("settleId", tempOrderId);
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.selectQuerySettledDetail_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        checkoutRefreshIsOver();
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("selectSettleRecordDetail : onResponse = " + response);
                        dismissProgressDialog();
                        checkoutRefreshIsOver();
                        try {
                            JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                            if (jsonHeader.getHeader().getSucceed()) {
                                AccountDetailInfo accountDetailInfo = new Gson().fromJson(response, AccountDetailInfo.class);

                                // The HashMap keeps no order, so keyData records the label order
                                // in which the rows are meant to be displayed.
                                HashMap<String, String> orderInfos = new HashMap<String, String>();
                                List<String> keyData = new ArrayList<String>();
                                // The card number is masked by CardTools.hideCardNumWithStar
                                // before display.
                                orderInfos.put("结算卡号", CardTools.hideCardNumWithStar(accountDetailInfo.getBody().getIn_acc_no()));
                                keyData.add("结算卡号");
                                orderInfos.put("发卡机构", accountDetailInfo.getBody().getBank_name() ) ;
                                keyData.add("发卡机构");
                                orderInfos.put("结算订单", accountDetailInfo.getBody().getOrder_no()) ;
                                keyData.add("结算订单");
                                // create_time is a long formatted as year-month-day hour:minute.
                                orderInfos.put("到账时间", TimeUtil.longToString(accountDetailInfo.getBody().getCreate_time(), "yyyy-MM-dd HH:mm"));
                                keyData.add("到账时间");
                                orderInfos.put("结算方式",accountDetailInfo.getBody().getSettle_type_n());
                                keyData.add("结算方式");
                                orderInfos.put("结算状态",accountDetailInfo.getBody().getSettle_status());
                                keyData.add("结算状态");
                                // Settle types "1" and "2" add the same four payment and amount
                                // rows. Any other settle_type shows only the six common rows.
                                if(("1").equals(accountDetailInfo.getBody().getSettle_type())){
                                    orderInfos.put("支付方式", accountDetailInfo.getBody().getPay_method_n());
                                    keyData.add("支付方式");
                                    orderInfos.put("出款金额", MathUtil.twoNumber(accountDetailInfo.getBody().getAmount()));
                                    keyData.add("出款金额");
                                    orderInfos.put("到账手续费", MathUtil.twoNumber(accountDetailInfo.getBody().getActual_fee()));
                                    keyData.add("到账手续费");
                                    orderInfos.put("实际到账", MathUtil.twoNumber(accountDetailInfo.getBody().getOut_amount()));
                                    keyData.add("实际到账");
                                }else if(("2").equals(accountDetailInfo.getBody().getSettle_type())){
                                    orderInfos.put("支付方式", accountDetailInfo.getBody().getPay_method_n());
                                    keyData.add("支付方式");
                                    orderInfos.put("出款金额", MathUtil.twoNumber(accountDetailInfo.getBody().getAmount()));
                                    keyData.add("出款金额");
                                    orderInfos.put("到账手续费", MathUtil.twoNumber(accountDetailInfo.getBody().getActual_fee()));
                                    keyData.add("到账手续费");
                                    orderInfos.put("实际到账", MathUtil.twoNumber(accountDetailInfo.getBody().getOut_amount()));
                                    keyData.add("实际到账");
                                }

                                // Summary values travel as separate extras beside the row map.
                                // Amounts are formatted through MathUtil.twoNumber.
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "到账详情");
                                bundle.putString("settle_type", accountDetailInfo.getBody().getSettle_type());
                                //到账金额
                                bundle.putString("money", MathUtil.twoNumber(accountDetailInfo.getBody().getOut_amount()));
                                bundle.putString("merchant_fee", MathUtil.twoNumber(accountDetailInfo.getBody().getFee_amount()));
                                bundle.putString("verification_fee", MathUtil.twoNumber(accountDetailInfo.getBody().getVerification_fee()));
                                bundle.putSerializable("datas", orderInfos);
                                // keyData is an ArrayList, which is Serializable, so the cast
                                // holds.
                                bundle.putSerializable("keyDatas", (Serializable) keyData);
                                goActivity(RecordDetailActivity.class, bundle);
                            }else {
                                showToast(jsonHeader.getHeader().getErrMsg());
                            }
                        } catch (Exception e) {
                            // The catch also covers a missing body or field in the reply; a
                            // generic data-error toast is shown instead of opening the detail
                            // screen.
                            checkoutRefreshIsOver();
                            showToast(getString(R.string.exception_getdata));
                            e.printStackTrace();
                        }
                    }
                }, ApiUtil.selectQuerySettledDetail_url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the returned start date, or null when no Intent came back.
        LogUtils.d(getClass().getName()+"--onActivityResult"+(data != null ? data.getStringExtra("startDate") : null));
        // Only an OK result for request 107 applies new filters. The list is emptied and paging
        // reset first, so rows and the end-of-list flag from the old filter do not carry over.
        if (resultCode == Activity.RESULT_OK && requestCode == 107) {
            listAdapter.removeAll();
            currPage = 1;
            lastPage = false;

            // These extras become the settleType, startTime and endTime sent by every later query.
            payMethod = data.getStringExtra("dz_type");
            mStrStartTime = data.getStringExtra("startDate");
            mStrEndTime = data.getStringExtra("endDate");
            selectSettleRecord();
        }
    }



    /**
     * Called by the swipe layout when loading from the end of the list.
     */
    @Override
    public void onLoad() {
        onLoadMore();
    }

    /**
     * Called by the swipe layout on a pull to refresh.
     */
    @Override
    public void onRefresh() {
        onMyRefresh();
    }

    /**
     * Loads only on the first call. Later calls keep the existing list until the user refreshes or
     * changes filters.
     */
    public void onShow(){
        if(isFirst) {
            selectSettleRecord();
        }
        isFirst = false;
    }

    /**
     * 在销毁的时候中止请求
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are cancelled by their tag, which is the same URL passed as the last argument
        // to postAsyn, so callbacks for this fragment do not run after it is destroyed.
        OkHttpClientManager.cancel(ApiUtil.selectQuerySettle_url);
        OkHttpClientManager.cancel(ApiUtil.selectQuerySettledDetail_url);
    }
}
