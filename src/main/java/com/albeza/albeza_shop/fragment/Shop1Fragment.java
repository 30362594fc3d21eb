/*
 * Shows a merchant's shop home screen. It loads the unsettled balance, today's receipts and a
 * banner carousel from the shop index endpoint, and it acts on taps only when the stored merchant
 * status is "4". Each collection button first re-queries the happy-send promotion through
 * getHappyStatus. That call updates the promotion views and may show a promotion dialog and stop
 * there; otherwise it dispatches on opeFlag to card-reader, quick-pay or WeChat collection. Those
 * paths request a gather code, and the response decides which activity goReceiverActivity opens,
 * sometimes only after a confirmation dialog.
 */
package com.albeza.albeza_shop.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.HappyStarActivity;
import com.albeza.albeza_shop.activity.RecordActivity;
import com.albeza.albeza_shop.activity.SetPayPwd1Activity;
import com.albeza.albeza_shop.activity.WalletActivity;
import com.albeza.albeza_shop.activity.WechatDebitActivity;
import com.albeza.albeza_shop.adapter.SaleAdvAdapter;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.BannerInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShopIndexModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.CustomDisplayView;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop1Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Follow-up action codes passed to getHappyStatus. Note that SWEEP (2) maps to request source
     * "3" and QUICK (3) maps to source "2". The value 0, used from initView, matches no case, so
     * the call only refreshes the promotion views.
     */
    private static final int OPERATE_SWPIE = 1;
    private static final int OPERATE_SWEEP = 2;
    private static final int OPERATE_QUICK = 3;
    private static final int OPERATE_HAPPY_SEND = 4;
    private TextView tv,tv_happy,tv_noSttle,
            tv_todayReceive,tv_vipRank,tv_myOrder,tv_goodsManage;
    private ProgressBar pb_vipRank;
    private ImageView iv_vipRank;
    private RelativeLayout rl_banner;
    private TitleBar titleBar;
    private LinearLayout lLHasHappy, lLNoHappy;
    /**
     * Holds the reader fetched in goReceive, so getGatherCodeApi can read its KSN when the source
     * is "1".
     */
    private PayManger payManger = null;
    private PayMangerUtil payMangerUtil;
    private CustomDisplayView displayView;
    private SaleAdvAdapter adapter;
    /**
     * Flags and texts read from the happy-send response. popUp starts as "0". froMoney and
     * activitiesText are filled only when the promotion is shown with popUp "0".
     */
    private String popUp="0",froMoney,activitiesText,showHappySend;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initView() {
        // Only the holder is kept here; goReceive asks it for the current PayManger on each swipe
        // tap, so the reader's connection state is checked at tap time rather than here.
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        titleBar = getViewById(R.id.title_bar);
        tv = getViewById(R.id.tv_back);
        tv_happy = getViewById(R.id.happy_send_tv);
        tv_noSttle = getViewById(R.id.tv_no_settle);
        tv_todayReceive = getViewById(R.id.tv_today_receive);
        lLHasHappy = getViewById(R.id.ll_has_happy_send);
        lLNoHappy = getViewById(R.id.ll_no_happy_send);
        tv_vipRank = getViewById(R.id.tv_vip_rank);
        iv_vipRank = getViewById(R.id.iv_vip_rank);
        pb_vipRank = getViewById(R.id.pb_vip_rank);
        // Starts the VIP progress bar empty; nothing in this class moves it later.
        pb_vipRank.setProgress(0);
        rl_banner = getViewById(R.id.shop_rl_banner);
        // Falls back to the fixed title "店铺" when the stored merchant name is null or empty.
        if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantName())){
            titleBar.setTitleText("店铺");
        }else {
            titleBar.setTitleText(UserData.getUserDataInSP().getMerchantName());
        }
        // Only approved merchants load index data and promotion status here. The opeFlag of 0
        // means no collection flow starts.
        if ("4".equals(UserData.getUserDataInSP().getMerStatus())){
            shopIndexApi();
            getHappyStatus(0);
        }
    }

    @Override
    protected void eventOnClick() {
        // Every listener routes to onClick, which checks merchant status again before doing
        // anything.
        setViewOnclickListener(R.id.happy_send_tv, this);
        setViewOnclickListener(R.id.goods_manage_tv, this);
        setViewOnclickListener(R.id.shop_sweep_collection_tv, this);
        setViewOnclickListener(R.id.shop_forthwith_collection_tv, this);
        setViewOnclickListener(R.id.shop_quick_collection_tv, this);
        setViewOnclickListener(R.id.collection_server_tv, this);
        setViewOnclickListener(R.id.collection_serve_tv_2, this);
        setViewOnclickListener(R.id.connection_machine_tv, this);
        setViewOnclickListener(R.id.connection_machine_tv_2, this);
        setViewOnclickListener(R.id.rl_no_settle, this);
        setViewOnclickListener(R.id.rl_today_receive, this);
        // The right title button has an empty handler, so tapping it does nothing.
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void initBanner(List<BannerInfo> bannerDatas){
        // A fresh adapter and display view are built on each index load, because onResume reloads
        // the index every time the fragment returns.
        adapter = new SaleAdvAdapter(getContext());
        adapter.setDatas(bannerDatas);
        // 替换上一次加载的轮播图，避免重复叠加
        if (displayView != null) {
            rl_banner.removeView(displayView);
        }
        displayView = new CustomDisplayView(getContext());
        displayView.setAdapter(adapter);
        rl_banner.addView(displayView);

    }

    /**
     * 首页
     */
    private void shopIndexApi(){
        // Starts from ApiUtil's common parameters and adds fixed account-query values. Both userId
        // and merchantNo carry the stored merchant number.
        Map<String,String> map = ApiUtil.getParams();
        map.put("appNo", ConfigPorperties.getInstance().getAppNo());
        map.put("userId", UserData.getUserDataInSP().getMerchantNo());
        map.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        map.put("accountType", "M");
        map.put("selectType","2");
        map.put("accountNo","");
        map.put("accountOwner","000001");
        map.put("cardNo","");
        map.put("subjectNo","224101001");
        map.put("currencyNo", "1");
        OkHttpClientManager.postAsyn(ApiUtil.shop_index_url, map, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("shopIndexApi response = "+response);
                try{

                    ShopIndexModel data = new Gson().fromJson(response, ShopIndexModel.class);
                    JsonHeader.HeaderEntity header = data.getHeader();
                    // A failed header shows the server's message and leaves the balances and
                    // banner as they were.
                    if (!header.getSucceed()){
                        showToast(header.getErrMsg());
                    }else {
                        ShopIndexModel.BodyEntity body = data.getBody();
                        // The amounts are formatted by MathUtil.twoNumber with a "元" suffix. This
                        // exact text is later handed to WalletActivity as money_sum.
                        tv_noSttle.setText(MathUtil.twoNumber(body.getServiceNum()) + "元");
                        tv_todayReceive.setText(MathUtil.twoNumber(body.getMoney()) + "元");
                        // bannerList is pulled again from the raw JSON with org.json and parsed
                        // with a Gson TypeToken into a list. If body has no bannerList, the
                        // JSONException falls into the catch below and shows the generic data
                        // error.
                        String str = new JSONObject(response).getJSONObject("body").getJSONArray("bannerList").toString();
                        Type type1 = new TypeToken<ArrayList<BannerInfo>>() {}.getType();
                        List<BannerInfo> bannerDatas = new Gson().fromJson(str, type1);

                        initBanner(bannerDatas);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }

            }
        });
    }

    /**
     * Shows a progress dialog, then posts the merchant number to the happy-send endpoint. The
     * response toggles the promotion views and then runs the action chosen by opeFlag. Branches
     * that end here dismiss the dialog themselves; branches that continue into getGatherCodeApi
     * leave its closing to that call.
     */
    public void getHappyStatus(final int opeFlag){
        showProgressDialog();
        Map<String,String> map = ApiUtil.getParams();
        map.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.show_happy_send, map, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
            @Override
            public void onResponse(String response) {
                LogUtils.d(" happySend : onResponse = " + response);
                JsonHeader gjson = new Gson().fromJson(response, JsonHeader.class);
                // When the header reports failure, no follow-up action runs, whatever opeFlag was.
                if (!gjson.getHeader().getSucceed()) {
                    dismissProgressDialog();
                    showToast(gjson.getHeader().getErrMsg());
                }else{
                    try {
                        JSONObject itemJson = new JSONObject(response).getJSONObject("body");
                        // getString throws JSONException if showHappySend or popUp is missing; the
                        // catch below then closes the dialog and skips the action.
                        showHappySend = itemJson.getString("showHappySend");
                        popUp = itemJson.getString("popUp");
                        if("1".equals(showHappySend)){
                            tv_happy.setVisibility(View.VISIBLE);
                            lLHasHappy.setVisibility(View.VISIBLE);
                            lLNoHappy.setVisibility(View.GONE);
                            // With the promotion on and popUp "0", the promotion dialog is shown
                            // and the return skips the requested action. For example, tapping
                            // swipe collection in that state never reaches goReceive. Any other
                            // popUp value falls through to the switch.
                            if ("0".equals(popUp)) {
                                froMoney = itemJson.getString("price");
                                activitiesText = itemJson.getString("activitiesText");
                                dismissProgressDialog();
                                AllUtils.showHappySendDialog(mContext, froMoney, activitiesText);
                                return;
                            }
                        }else{
                            tv_happy.setVisibility(View.GONE);
                            lLNoHappy.setVisibility(View.VISIBLE);
                            lLHasHappy.setVisibility(View.GONE);
                        }
                        // Runs the action the tap asked for. For example, opeFlag 3 (quick)
                        // requests a gather code with source "2", and opeFlag 1 goes through the
                        // card-reader check first.
                        switch (opeFlag){
                            case OPERATE_SWPIE:
                                goReceive("0");
                                break;
                            case OPERATE_QUICK:
                                getGatherCodeApi("2","0");
                                break;
                            case OPERATE_SWEEP:
                                getGatherCodeApi("3","0");
                                break;
                            case OPERATE_HAPPY_SEND:
                                dismissProgressDialog();
                                goActivity(HappyStarActivity.class);
                                break;
                            default:
                                dismissProgressDialog();
                                break;
                        }

                    } catch (JSONException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // For merchants whose status is not "4", no button action runs. With no merchant number a
        // general dialog appears; otherwise the exam dialog is shown with the current status.
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())){
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())){
                AllUtils.showDialog(mContext);
            }else {
                AllUtils.showExamDialog(mContext,UserData.getUserDataInSP().getMerStatus());
            }
        }else {
            switch (v.getId()) {
                case R.id.rl_no_settle:
                    Bundle b = new Bundle();
                    // Passes the displayed text as is, for example "12.30元", not a bare number.
                    b.putString("money_sum",tv_noSttle.getText().toString());
                    goActivity(WalletActivity.class,b);
                    break;
                case R.id.shop_forthwith_collection_tv:
                    // All three collection buttons go through the promotion check before any
                    // gather-code request.
                    getHappyStatus(OPERATE_SWPIE);
                    break;
                case R.id.shop_sweep_collection_tv:
                    getHappyStatus(OPERATE_SWEEP);
                    break;
                case R.id.shop_quick_collection_tv:
                    getHappyStatus(OPERATE_QUICK);
                    break;
                case R.id.rl_today_receive:
                    goActivity(RecordActivity.class);
                    break;
                case R.id.goods_manage_tv:
                    showToast("敬请期待");
                    break;
                case R.id.collection_server_tv:
                case R.id.collection_serve_tv_2:
                    goActivity(CollectionServeActivity.class);
                    break;
                case R.id.connection_machine_tv:
                case R.id.connection_machine_tv_2:
                    Bundle bundle = new Bundle();
                    // "connect_swipe" marks a plain device connection from these buttons, as
                    // opposed to "connect_go_swipe" from goReceive.
                    bundle.putString("intent_flag","connect_swipe");
                    goActivity(ConnectDeviceActivity.class,bundle);
                    break;
                case R.id.happy_send_tv:
                    getHappyStatus(OPERATE_HAPPY_SEND);
                    break;
                default:
                    break;
            }
        }

    }

    private void goReceive(String receiveType){
        // Fetches the reader again and stores it in the field, because getGatherCodeApi reads its
        // KSN for source "1".
        payManger = payMangerUtil.getPayManger();
        // A null or disconnected reader sends the user to the connect screen instead of requesting
        // a code. The progress dialog opened by getHappyStatus is closed first.
        if (payManger == null || !payManger.isDeviceConnected()) {
            dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("intent_flag","connect_go_swipe");
            goActivity(ConnectDeviceActivity.class, bundle);
        }else {
            bundle = new Bundle();
            getGatherCodeApi("1", receiveType);
        }
    }

    /**
     * 获取收款码
     * @param source 1:刷卡、2:快捷支付、3:微信
     */
    private void getGatherCodeApi(final String source,String t0orT1){
        showProgressDialog();
        Map<String,String> map = ApiUtil.getParams();
        map.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        map.put("source", source);
        // Only card-reader requests carry the device serial. This relies on goReceive having just
        // confirmed that payManger is non-null and connected.
        if ("1".equals(source)){
            map.put("sn", payManger.getKsn());
        }
        OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, map, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(final String response) {
                LogUtils.d("getGatherCodeApi response = " + response);
                // The dialog is dismissed before parsing, so it closes on success, header failure
                // and JSON errors alike.
                dismissProgressDialog();
                JsonHeader data = new Gson().fromJson(response, JsonHeader.class);
                JsonHeader.HeaderEntity header = data.getHeader();
                if (!header.getSucceed()) {
                    showToast(header.getErrMsg());
                }else{
                    try{
                        JSONObject item = new JSONObject(response).getJSONObject("body");
                        // When the server sets t0_turn_t1 to "1", its msg is shown first. The
                        // positive button continues with the same raw response, and the negative
                        // button only closes the dialog.
                        String t0t1 = item.getString("t0_turn_t1");
                        if ("1".equals(t0t1)) {
                            final CustomDialog dialog = new CustomDialog(mContext);
                            dialog.setTitles("温馨提示").setMessage(item.getString("msg"));
                            dialog.setPositiveButton("马上就刷", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goReceiverActivity(response, source);
                                }
                            }).setNegativeButton("挥泪离去", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }else {
                            goReceiverActivity(response, source);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Re-parses body from the raw response for each source. "1" opens CardActivity with
     * settleMent. "3" opens WechatDebitActivity with settleMent, gatherCode and ip. "2" checks the
     * payment password first. Any other source opens nothing.
     */
    private void goReceiverActivity(String response, String source){
        if ("1".equals(source)) {
            try {
                JSONObject item = new JSONObject(response).getJSONObject("body");
                // Writes the bundle field shared with the other branches; a fresh instance keeps
                // extras from a previous launch out of this one.
                bundle = new Bundle();
                bundle.putString("settleMent", item.getString("settleMent"));
                goActivity(CardActivity.class, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("3".equals(source)) {
            try {
                JSONObject item = new JSONObject(response).getJSONObject("body");
                bundle = new Bundle();
                bundle.putString("settleMent", item.getString("settleMent"));
                bundle.putString("gatherCode", item.getString("gatherCode"));
                bundle.putString("ip", item.getString("ip"));
                goActivity(WechatDebitActivity.class, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("2".equals(source)) {
            try{
                JSONObject item = new JSONObject(response).getJSONObject("body");
                String  payPwd = item.getString("pay_pwd");
                // pay_pwd "0" blocks the quick-pay launch and offers a route to SetPayPwd1Activity
                // instead.
                if ("0".equals(payPwd)){//判断没有存在置支付密码
                    final CustomDialog dialog = new CustomDialog(mContext);
                    dialog.setTitles("提示");
                    dialog.setMessage("您尚未设置支付密码,请先进行设置");
                    dialog.setCancelable(true);
                    // 设置确定按钮的点击事件
                    dialog.setPositiveButton("去设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goActivity(SetPayPwd1Activity.class);
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog.show();
                }else {
                    bundle = new Bundle();
                    bundle.putString("settleMent", item.getString("settleMent"));
                    bundle.putString("gatherCode", item.getString("gatherCode"));
                    // intent_flag "3" separates this quick-pay launch from the card-reader launch
                    // of the same CardActivity, which gets no intent_flag.
                    bundle.putString("intent_flag","3");
                    goActivity(CardActivity.class, bundle);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks status on every resume, so a non-approved merchant sees the dialog each time
        // the fragment returns. Approved merchants reload balances and the banner, but the
        // promotion status is not refreshed here.
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())){
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())){
                AllUtils.showDialog(mContext);
            }else {
                AllUtils.showExamDialog(mContext,UserData.getUserDataInSP().getMerStatus());
            }
        }else {
            shopIndexApi();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
