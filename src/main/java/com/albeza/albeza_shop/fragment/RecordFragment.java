/*
 * Shows a paged, filterable list of transaction records, with one row per day and one row per
 * transaction, and opens a detail screen when a transaction row is tapped. initView attaches the
 * adapter and requests page one. Pulling at the end calls selectCollectionRecord again with the
 * current filter fields and currPage; the response's nested JSON becomes flat RecordInfo rows that
 * either replace or extend the adapter, and currPage then advances. Tapping a transaction row
 * stores its methods and id, and selectCollectionRecordDetail fetches details, builds an ordered
 * label/value map and starts RecordDetailActivity. A filter result with request code 107 resets
 * the list and reloads from page one.
 */
package com.albeza.albeza_shop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.RecordDetailActivity;
import com.albeza.albeza_shop.adapter.RecordAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.RecordDetailInfo;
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
 * 交易记录Fragment
 */
public class RecordFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener,
        AdapterView.OnItemClickListener {

    private int mPostioin = 0;
    /**
     * Sent as "p". It is reset to 1 by refresh and by a new filter, and it is incremented only
     * after a successful response, so a failed or rejected request leaves it in place and the next
     * pull asks for the same page again.
     */
    private int currPage = 1; // 当前页
    private TextView allCountTv;
    private TextView purAmountTv;
    private String encPwd;
    /**
     * These three filter fields, along with the two dates below, are set only in onActivityResult
     * and stay null until a filter result arrives. Note the crossing of names: payMethod is sent
     * as "settlementMethod" and transMethod as "payMethod".
     */
    private String payMethod;//结算方式
    private String payStatus;//结算状态
    private String transMethod;//交易方式
    /**
     * Holds the id field of the tapped transaction row, which the detail request sends as
     * "orderNo".
     */
    private String tempOrderId = "";//订单No
    List<RecordInfo> tradeInfos = new ArrayList<>();
    /**
     * Sent as "sDate" and "eDate"; both are copied from the filter result's "startDate" and
     * "endDate" extras.
     */
    private String mStrStartTime, mStrEndTime;
    /**
     * Recomputed on every successful response and true when that page's body array was empty.
     * While true, onLoadMore sends no request; a later page-one response clears it again.
     */
    boolean lastPage = false;
    /**
     * trans_date of the last day group parsed, carried across pages so the next page can detect a
     * repeated day header. It starts blank and is overwritten for every group.
     */
    private String date = "";

    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;
    protected RecordAdapter listAdapter;
    /**
     * Both are captured from the tapped row because the detail callback runs later and reads them.
     * pressPayMethod chooses which detail fields are shown and is forwarded as "pay_method".
     */
    String pressPayMethod; //付款方式
    String pressSettleMethod; //结算方式

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview;
    }

    @Override
    protected void initView() {
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);

        // The adapter must exist before the first request, because the response handler writes
        // straight into listAdapter.
        listAdapter = new RecordAdapter(mContext);
        listView.setAdapter(listAdapter);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.color.gray_text_color_3));

        // The first page loads as soon as the view is built, with currPage at 1 and no filter
        // values set.
        selectCollectionRecord();
    }

    @Override
    protected void eventOnClick() {
        // The swipe layout reports gestures through onRefresh and onLoad, which forward to
        // onMyRefresh and onLoadMore.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);

        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);

        // Row taps go to onItemClick, which reacts only to transaction rows.
        listView.setOnItemClickListener(this);
    }

    /**
     * Requests the page that currPage already points to, since each success has advanced it. When
     * the last response was empty, no request is made, so checkoutRefreshIsOver must be called
     * here or the load indicator would keep spinning.
     */
    public void onLoadMore() {
        if (lastPage){
            showToast("暂无数据");
            checkoutRefreshIsOver();
            return;
        }
        selectCollectionRecord();
    }

    public void onMyRefresh() {
        // With currPage at 1, the response replaces the adapter contents instead of appending, and
        // the page's first day header is kept.
        currPage = 1;
        selectCollectionRecord();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecordInfo recordInfo = (RecordInfo) parent.getItemAtPosition(position);
        // Flag 2 marks a per-transaction row built from listCount; flag 1 day-header rows ignore
        // taps.
        if (recordInfo.getFlag() == 2) {
            pressPayMethod = recordInfo.getPay_method();
            pressSettleMethod = recordInfo.getSettlement_method();
            tempOrderId = recordInfo.getId();
            selectCollectionRecordDetail();
        }
    }

    private void selectCollectionRecord() {
        // Starts from ApiUtil's base parameters and adds the merchant number, the filter values,
        // the date range and the page number.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("payMethod", transMethod);
        params.put("settlementMethod", payMethod);
        params.put("settleSatatus", payStatus);
        params.put("sDate", mStrStartTime);
        params.put("eDate", mStrEndTime);
        params.put("p", currPage + "");
        // Both callbacks dismiss this dialog, so each request shows it for exactly its own
        // lifetime.
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.collection_record_url
                , params
                , new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // currPage is not changed on a network error, so the next pull retries the
                        // same page.
                        checkoutRefreshIsOver();
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("selectCollectionRecord : onResponse = " + response);
                        dismissProgressDialog();
                        checkoutRefreshIsOver();

                        try {
                            Gson gson = new Gson();
                            JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                            // A server-reported failure shows the server's message and leaves the
                            // list and currPage as they were.
                            if (!jsonHeader.getHeader().getSucceed()) {
                                showToast(jsonHeader.getHeader().getErrMsg());
                            } else {
                                List<RecordInfo> datas = new ArrayList<>();
                                // The body is parsed a second time with org.json because it is an
                                // array of day groups, each holding a nested listCount array. It
                                // is flattened into one list in which each group gives one flag-1
                                // header row followed by its flag-2 transaction rows.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("body");
                                // Example: if page 3 returns an empty body, lastPage becomes true,
                                // nothing is appended, and currPage still moves on to 4.
                                lastPage = jsonArray.length() == 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jobj = jsonArray.getJSONObject(i);
                                    RecordInfo recordInfo = new RecordInfo();
                                    recordInfo.setFlag(1);
                                    recordInfo.setTrans_date(jobj.getString("trans_date"));
                                    // A missing or null t0Money makes getString throw, and the
                                    // catch stores "0" so the header row still shows an amount.
                                    // t1Money below is handled the same way.
                                    try {
                                        recordInfo.setT0Money(jobj.getString("t0Money"));
                                    } catch (Exception e) {
                                        recordInfo.setT0Money("0");
                                    }

                                    try {
                                        recordInfo.setT1Money(jobj.getString("t1Money"));
                                    } catch (Exception e) {
                                        recordInfo.setT1Money("0");
                                    }

                                    // A day's transactions can be split across pages, so the first
                                    // header on a page is dropped when its trans_date equals the
                                    // last date of the previous page. This keeps one header per
                                    // day in the combined list. For example, if page 1 ends inside
                                    // "2023-05-02" and page 2 starts with that date, only page 1's
                                    // header is kept. Page 1 starts a new list (refresh or a new
                                    // filter), so its first header is always kept.
                                    if (!(0 == i && currPage != 1 && date.equals(recordInfo.getTrans_date()))) {
                                        datas.add(recordInfo);
                                    }
                                    // The date is updated after the duplicate check, so when the
                                    // loop ends it holds this page's last day, ready for the next
                                    // page.
                                    date = jobj.getString("trans_date");

                                    // listCount is required. If it is absent, getJSONArray throws
                                    // into the outer catch, the whole page is discarded and
                                    // currPage stays put.
                                    JSONArray listCount = jobj.getJSONArray("listCount");
                                    for (int j = 0; j < listCount.length(); j++) {
                                        RecordInfo recordInfo1 = new RecordInfo();
                                        recordInfo1.setFlag(2);
                                        recordInfo1.setId(listCount.getJSONObject(j).getString("id"));
                                        recordInfo1.setOrder_no(listCount.getJSONObject(j).getString("order_no"));
                                        recordInfo1.setTrans_time(listCount.getJSONObject(j).getString("trans_time"));
                                        recordInfo1.setTrans_amount(listCount.getJSONObject(j).getString("trans_amount"));
                                        recordInfo1.setPay_method(listCount.getJSONObject(j).getString("pay_method"));
                                        recordInfo1.setSettlement_method(listCount.getJSONObject(j).getString("settlement_method"));
                                        recordInfo1.setSettle_status(listCount.getJSONObject(j).getString("settle_status"));
                                        recordInfo1.setSettle_status_n(listCount.getJSONObject(j).getString("settle_status_n"));
                                        // remark is optional and is read only when the key is
                                        // present, so the row's remark otherwise keeps whatever
                                        // default RecordInfo gives it.
                                        if (listCount.getJSONObject(j).has("remark")) {
                                            recordInfo1.setRemark(listCount.getJSONObject(j).getString("remark"));
                                        }
                                        datas.add(recordInfo1);
                                    }
                                }

                                // Example: after a refresh, page 1 is set with setList and
                                // currPage becomes 2; the next load sends p=2 and its rows are
                                // appended with addAll.
                                if (currPage == 1) {
                                    listAdapter.setList(datas);
                                } else {
                                    listAdapter.addAll(datas);
                                }
                                currPage++;
                            }
                        } catch (Exception e) {
                            checkoutRefreshIsOver();
                            e.printStackTrace();
                            showToast(getString(R.string.exception_getdata));
                        }
                    }
                }, ApiUtil.collection_record_url);
    }

    HashMap<String, String> orderInfos;
    List<String> keyData;

    /**
     * The call runs asynchronously. It uses the tempOrderId, pressPayMethod and pressSettleMethod
     * stored by onItemClick, and on success it navigates away instead of touching the list.
     */
    private void selectCollectionRecordDetail() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The tapped row's id field is sent here, not its order_no.
        params.put("orderNo", tempOrderId);
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.collection_record_detail_url
                , params
                , new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        checkoutRefreshIsOver();
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("selectCollectionRecordDetail : onResponse = " + response);
                        dismissProgressDialog();
                        checkoutRefreshIsOver();
                        try {
                            Gson gson = new Gson();
                            JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                            if (!jsonHeader.getHeader().getSucceed()) {
                                showToast(jsonHeader.getHeader().getErrMsg());
                            } else {
                                RecordDetailInfo recordDetailInfo = gson.fromJson(response, RecordDetailInfo.class);
                                // A HashMap has no order, so keyData records the labels in the
                                // order the detail screen should list them. Every put below is
                                // paired with an add of the same label.
                                HashMap<String, String> orderInfos = new HashMap<>();
                                List<String> keyData = new ArrayList<>();
                                orderInfos.put("商户名称", recordDetailInfo.getBody().getMerchant_name()); //商户名称
                                orderInfos.put("商户编号", recordDetailInfo.getBody().getMerchant_no());  //商户编号
                                orderInfos.put("终端编号", recordDetailInfo.getBody().getDevice_sn());    //终端编号

                                keyData.add("商户名称");
                                keyData.add("商户编号");
                                keyData.add("终端编号");

                                // The branch depends on the tapped row's pay_method code. "1" adds
                                // card fields with the card number masked, "2" or "3" adds the
                                // confirmation code, order number and status, and "4" adds the
                                // masked card number, order number and status. Any other code gets
                                // only the common fields before and after this block.
                                if ("1".equals(pressPayMethod)) { //刷卡交易
                                    orderInfos.put("银行卡号", CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));      //卡号
                                    orderInfos.put("发卡机构", recordDetailInfo.getBody().getBank_name());        //发卡机构
                                    orderInfos.put("收单机构", recordDetailInfo.getBody().getAcq_enname());      //收单机构
                                    orderInfos.put("交易类型", recordDetailInfo.getBody().getTrans_type_n());      //交易类型
                                    orderInfos.put("交易流水号", recordDetailInfo.getBody().getAcq_serial_no());      //交易流水号
                                    orderInfos.put("批次号", recordDetailInfo.getBody().getAcq_batch_no());          //批次号
                                    orderInfos.put("参考号", recordDetailInfo.getBody().getAcq_reference_no());       //参考号
                                    orderInfos.put("授权号", recordDetailInfo.getBody().getAcq_auth_no());          //授权号

                                    keyData.add("银行卡号");
                                    keyData.add("发卡机构");
                                    keyData.add("收单机构");
                                    keyData.add("交易类型");
                                    keyData.add("交易流水号");
                                    keyData.add("批次号");
                                    keyData.add("参考号");
                                    keyData.add("授权号");
                                } else if ("3".equals(pressPayMethod) || "2".equals(pressPayMethod)) {
                                    orderInfos.put("确认码", recordDetailInfo.getBody().getNonce_str());           //确认码
                                    orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());         //订单号
                                    orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());    //订单状态

                                    keyData.add("确认码");
                                    keyData.add("订单号");
                                    keyData.add("订单状态");
                                } else if ("4".equals(pressPayMethod)) {
                                    orderInfos.put("卡号", CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));            //卡号
                                    orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());          //订单号
                                    orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());     //订单状态
                                    keyData.add("卡号");
                                    keyData.add("订单号");
                                    keyData.add("订单状态");
                                }
                                // trans_time is formatted with the pattern shown. The settlement
                                // method is prefixed with "T", so a method of "1" displays as
                                // "T1".
                                orderInfos.put("交易时间", TimeUtil.longToString(recordDetailInfo.getBody().getTrans_time(), "yyyy-MM-dd HH:mm"));            //交易时间
                                orderInfos.put("结算方式", "T" + recordDetailInfo.getBody().getSettlement_method());        //结算方式
                                orderInfos.put("结算状态", recordDetailInfo.getBody().getSettle_status_n());        //结算状态
                                orderInfos.put("收款服务", recordDetailInfo.getBody().getBp_name());        //收款服务

                                keyData.add("交易时间");
                                keyData.add("结算方式");
                                keyData.add("结算状态");
                                keyData.add("收款服务");

                                // These values are handed to RecordDetailActivity under these
                                // keys. The title is fixed and status is passed as an empty
                                // string.
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "交易详情");
                                bundle.putString("pay_method", pressPayMethod);
                                bundle.putString("settlement_method", recordDetailInfo.getBody().getSettlement_method());
                                bundle.putString("status", "");
                                bundle.putString("money", "" + recordDetailInfo.getBody().getTrans_amount());
                                bundle.putString("merchant_fee", "" + recordDetailInfo.getBody().getMerchant_fee());
                                bundle.putSerializable("datas", orderInfos);
                                // The cast is needed because putSerializable takes a Serializable
                                // and keyData is declared as List; the ArrayList behind it
                                // implements Serializable.
                                bundle.putSerializable("keyDatas", (Serializable) keyData);
                                bundle.putSerializable("sign_img", recordDetailInfo.getBody().getSign_img());

                                // This second put under "merchant_fee" replaces the raw string
                                // stored a few lines above with the value formatted by
                                // MathUtil.twoNumber, so the formatted value is the one the
                                // activity receives.
                                bundle.putString("merchant_fee", MathUtil.twoNumber(recordDetailInfo.getBody().getMerchant_fee()));
                                bundle.putString("actual_fee", "" + recordDetailInfo.getBody().getActual_fee());
                                bundle.putString("deduction_fee", "" + recordDetailInfo.getBody().getDeduction_fee());
                                bundle.putString("merchant_price", recordDetailInfo.getBody().getMerchant_price());
                                bundle.putString("acq_merchant_name", recordDetailInfo.getBody().getAcq_merchant_name());
                                bundle.putString("acq_merchant_no", recordDetailInfo.getBody().getAcq_merchant_no());
                                bundle.putString("acq_terminal_no", recordDetailInfo.getBody().getAcq_terminal_no());
                                goActivity(RecordDetailActivity.class, bundle);
                            }
                        } catch (Exception e) {
                            checkoutRefreshIsOver();
                            showToast(getString(R.string.exception_getdata));
                            e.printStackTrace();
                        }
                    }
                }, ApiUtil.selectCollectionRecordDetail_url);
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(getClass().getName() + "--onActivityResult" + (data == null ? null : data.getStringExtra("startDate")));
        // Only request code 107 with RESULT_OK is treated as a new filter; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 107) {
            // The old rows are cleared right away so they do not show while the new query is
            // loading. Resetting currPage to 1 makes the response use setList and keep its first
            // day header.
            listAdapter.removeAll();
            currPage = 1;
            // Each extra replaces its filter field outright, so a key missing from the result
            // clears that filter to null.
            payMethod = data.getStringExtra("payment_type");
            transMethod = data.getStringExtra("trans_type");
            payStatus = data.getStringExtra("payment_status");
            mStrStartTime = data.getStringExtra("startDate");
            mStrEndTime = data.getStringExtra("endDate");
            selectCollectionRecord();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both pending requests are cancelled by the same tags that were passed as the last
        // argument to postAsyn.
        OkHttpClientManager.cancel(ApiUtil.collection_record_url);
        OkHttpClientManager.cancel(ApiUtil.selectCollectionRecordDetail_url);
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
     * 检测是否加载完成
     */
    public void checkoutRefreshIsOver(){
        // Only one indicator is cleared per call, with refresh checked first. If neither is active
        // nothing changes, so the repeated calls made by the response handlers have no further
        // effect.
        if (mSwipeLayout.isRefreshing()) { // 刷新
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) { // 加载
            mSwipeLayout.setLoading(false);
        }
    }
}
