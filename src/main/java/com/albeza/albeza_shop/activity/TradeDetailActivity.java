/*
 * Shows the result of a card payment from the values passed in the activity's bundle: amount,
 * order number, success or failure, and on failure the error message. It then talks to the server
 * in a few async chains. On success it loads a discount panel from getTradeDiscount. An advert
 * image comes from reqADV, and tapping it calls reqADVLink. "Swipe again" either restarts card
 * reading or runs shopOrderApi and then billNoApi to open a new order. "Close" runs reqConfirmADV
 * and then reqConfirmADVLink, which ends on a web page or on the home screen. Every chain first
 * deletes the stored signature image and shares the bundle and the picLink/picTitle fields.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.ADVInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShopOrderModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.Util;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own button clicks and for the title bar's right button, which opens the sales
 * ticket.
 */
public class TradeDetailActivity extends BaseActivity implements View.OnClickListener, TitleBar.RightBtnOnClickListener {

    private TitleBar              titleBar;
    private LeftRightText         lrt_orderNo;
    private Button                btn_swipeAgain, btn_cancel;
    private ImageView             iv_status;
    private TextView              tv_money,tv_status,tv_failDetail,tv_explain,tv_deductionMsg,tv_cloudPayMsg;
    /**
     * Copies of the incoming bundle values, taken in initView because onClick clears the bundle
     * before reusing it for the next screen.
     */
    private String                reveiveFlag,intentFlag,amount,sum,receiveType,settleMent,status;
    /**
     * Sent as "pay_source" when the receive branch of "swipe again" restarts card reading.
     */
    private String                source        = "1";
    private ImageView             iv_ADV;
    /**
     * Link and title of the advert, set only when reqADV gets a "pic" advert and read later by
     * reqADVLink when the image is tapped.
     */
    private String                picLink;
    private String                picTitle;
    private LinearLayout          llFailDetail;
    // 折扣面板进度
    private ProgressBar           progressBar;

    private String                vipFee;
    private String                vipFeeShow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_detail;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        tv_cloudPayMsg= (TextView) getViewById(R.id.tv_cloudPayMsg);
        lrt_orderNo = (LeftRightText) getViewById(R.id.lrt_order_no);
        llFailDetail = (LinearLayout) getViewById(R.id.ll_fail_detail);
        tv_explain = (TextView) getViewById(R.id.tv_explain);
        tv_failDetail = (TextView) getViewById(R.id.tv_fail_detail);
        tv_deductionMsg = (TextView) getViewById(R.id.tv_deduction_msg);
        btn_swipeAgain = (Button) getViewById(R.id.btn_swipe_again);
        btn_cancel = (Button) getViewById(R.id.btn_cancel);
        iv_status = (ImageView) getViewById(R.id.iv_trade_status);
        iv_ADV = (ImageView) getViewById(R.id.ivew_adv);
        tv_money = (TextView) getViewById(R.id.tv_trade_money);
        tv_status = (TextView) getViewById(R.id.tv_trade_status);
        progressBar = (ProgressBar) getViewById(R.id.progressBar_tradeDetails);

        // The order number stays in the bundle and is read again by getTradeDiscount and by the
        // ticket screen.
        lrt_orderNo.setRightText(bundle.getString("orderId"));
        reveiveFlag = bundle.getString("receive_flag");
        intentFlag = bundle.getString("intent_flag");
        sum = bundle.getString("sum");
        amount = bundle.getString("amount");
        receiveType = bundle.getString("receiveType");
        settleMent = bundle.getString("settleMent");
        status = bundle.getString("trade_status");
        tv_money.setText("¥ " + MathUtil.twoNumber(amount));
        // Sizes the advert before reqADV loads an image into it, so the picture cannot be taller
        // than the cap set there.
        setADVview();

        // 状态为成功时显示折扣
        if ("success".equals(status)) {
            // The right title button, which opens the receipt, is shown only for successful
            // trades; the failure branch hides it.
            titleBar.setShowRight(View.VISIBLE);
            iv_status.setBackgroundResource(R.drawable.trade_success);
            tv_money.setVisibility(View.VISIBLE);
            tv_status.setText(getString(R.string.trade_success));
            tv_status.setTextColor(getResColor(R.color.gray_text_color_3));

            // Recharge-return flows have no discount to show, so they skip the request and hide
            // the panel at once.
            if (!TextUtils.equals("flag_recharge_returns", intentFlag)) {
                tv_explain.setText(getString(R.string.trade_discount));
                getTradeDiscount();
            } else {
                llFailDetail.setVisibility(View.GONE);
            }
            // A successful trade cannot be swiped again, so only the "complete" button remains.
            onlyShowConfirmBtn();
        } else {
            // A failed recharge return also gets only the confirm button; other failed trades keep
            // "swipe again" visible.
            if (TextUtils.equals("flag_recharge_returns", intentFlag)) {
                onlyShowConfirmBtn();
            }

            titleBar.setShowRight(View.GONE);
            iv_status.setBackgroundResource(R.drawable.trade_fail);
            tv_money.setVisibility(View.VISIBLE);
            tv_status.setText(getString(R.string.trade_failed));
            tv_explain.setText(getString(R.string.fail_detail));
            // The same panel that shows discounts on success shows the server's failure message
            // here, under a different heading.
            tv_failDetail.setText(bundle.getString("trade_msg"));
        }

        // 请求广告页面数据
        reqADV();
    }

    /**
     * 根据屏幕大小设置ADV
     */
    private void setADVview() {
        // Caps the advert height at 40% of the screen width; a 1080 px wide screen gives a max
        // height of 432 px while the width fills the parent.
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        ViewGroup.LayoutParams lp = iv_ADV.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        iv_ADV.setLayoutParams(lp);
        iv_ADV.setMaxWidth(width);
        iv_ADV.setMaxHeight((int) (width * 0.4));
    }

    /**
     * 只显示确认的按钮
     */
    private void onlyShowConfirmBtn() {
        // Disabling as well as hiding keeps the swipe-again branch of onClick from running even if
        // the button is reached another way.
        btn_swipeAgain.setVisibility(View.GONE);
        btn_swipeAgain.setEnabled(false);
        // Restyles the cancel button as the main "complete" action, but its click still goes
        // through the close path in onClick.
        btn_cancel.setBackgroundResource(R.drawable.next_btn_bg_select);
        btn_cancel.setText(getString(R.string.complete));
        btn_cancel.setTextColor(getResColor(R.color.white));
    }

    @Override
    protected void eventOnClick() {
        iv_ADV.setOnClickListener(this);
        // The advert stays unclickable until reqADV receives a picture advert, so a tap cannot
        // reach reqADVLink with picLink unset.
        iv_ADV.setClickable(false);
        btn_cancel.setOnClickListener(this);
        btn_swipeAgain.setOnClickListener(this);
        titleBar.setRightBtnOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_swipe_again:// 重新刷卡
                // Must run before bundle.clear(), because deleteSignPic builds the file path from
                // the bundle's "signPic" and "signPath" entries.
                deleteSignPic();
                // The bundle is emptied and refilled with only what the next screen needs, using
                // the fields saved in initView.
                bundle.clear();
                if ("receive".equals(reveiveFlag))// 收款
                {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CardActivity.class);
                    // NEW_TASK | CLEAR_TOP brings an existing CardActivity forward and removes
                    // activities stacked above it rather than piling up a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bundle.putString("receiveType", receiveType);
                    bundle.putString("settleMent", settleMent);
                    bundle.putString("intent_flag", intentFlag);
                    bundle.putString("frozen_money", amount);
                    bundle.putString("pay_source", source);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Also closes other screens through AllUtils.
                    AllUtils.finishActivity();
                } else
                {
                    // In this branch a new order must be created first; shopOrderApi adds the
                    // server's order data to the bundle before any screen opens.
                    bundle.putString("receiveType", receiveType);
                    bundle.putString("sum", sum);
                    bundle.putString("amount", amount);
                    shopOrderApi();
                }
                break;
            case R.id.btn_cancel:// 关闭
                deleteSignPic();
                // Closing does not leave directly: reqConfirmADV decides between showing an advert
                // page and returning home.
                reqConfirmADV();
                break;
            case R.id.ivew_adv:
                reqADVLink();
                break;
            // 查看小票
            case R.id.tv_right:
                // Passes the full bundle, which still holds the values this screen received.
                goActivity(SaleTicketActivity.class, bundle);
                break;
            default:
                break;
        }

    }

    /**
     * 订单接口
     */
    private void shopOrderApi() {
        // Creates a server order for the same amount, then hands off to billNoApi. The dialog is
        // dismissed here and shown again by billNoApi.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("amount", amount);
        OkHttpClientManager.postAsyn(ApiUtil.shop_order_url, params, new OkHttpClientManager.ResultCallback<ShopOrderModel>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(ShopOrderModel response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                JsonHeader.HeaderEntity header = response.getHeader();
                // A failed header stops the chain with the server's message, and the user stays on
                // this screen.
                if (!header.getSucceed()) {
                    showToast(header.getErrMsg());
                    return;
                }
                ShopOrderModel.BodyEntity body = response.getBody();
                // The amount comes from the server response rather than the local field, while
                // "sum" keeps the local value.
                bundle.putString("amount", body.getAmount());
                bundle.putString("sum", sum);
                bundle.putString("accountName", body.getAccountName());
                // Under the key "merchantName" the code stores the body's merchant number, not a
                // name.
                bundle.putString("merchantName", body.getMerchantNo());
                bundle.putString("orderId", body.getOrderId());
                bundle.putString("mobile", body.getMobile());
                // Only called after the order succeeds, so OrderActivity always receives both the
                // order data and the bill number.
                billNoApi();
            }
        });
    }

    /**
     * 得到编号
     */
    private void billNoApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("userName", UserData.getUserDataInSP().getPhone());
        // Read as a plain string so the header can be checked with Gson and the body then read as
        // raw JSON.
        OkHttpClientManager.postAsyn(ApiUtil.bill_no_url, params, new OkHttpClientManager.ResultCallback<String>() {
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                Gson gson = new Gson();
                JsonHeader header = gson.fromJson(response, JsonHeader.class);
                // The header check runs before any body parsing; a failed header shows the server
                // message without leaving the screen.
                if (!header.getHeader().getSucceed()) {
                    showToast(header.getHeader().getErrMsg());
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    object = object.getJSONObject("body");
                    // The body's "orderId" is stored under "billno", next to the "orderId" that
                    // shopOrderApi put in the bundle.
                    String billNo = object.getString("orderId");
                    bundle.putString("billno", billNo);
                    goActivity(OrderActivity.class, bundle);
                    // Finishes this screen and the others closed by AllUtils, so going back from
                    // OrderActivity does not return to the old result.
                    TradeDetailActivity.this.finish();
                    AllUtils.finishActivity();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing "body" or "orderId" ends up here and the user stays on this
                    // screen.
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });

    }

    /**
     * 请求广告
     */
    private void reqADV() {
        // Fetches the advert for slot 2 of Util.changeADVURL. The URL is split at its first "?":
        // the part before is posted to, and the query after is passed to Util.spliteURL and merged
        // into the parameters.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        String URL = Util.changeADVURL(2);
        int index = URL.indexOf("?");
        params.putAll(Util.spliteURL(URL.substring(index + 1)));
        OkHttpClientManager.postAsyn(URL.substring(0, index), params, new OkHttpClientManager.ResultCallback<String>() {
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                // A network error only hides the advert space; the trade result stays on screen.
                iv_ADV.setVisibility(View.GONE);
            }

            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                Gson gson = new Gson();
                ADVInfo bean = gson.fromJson(response, ADVInfo.class);
                if (bean.isStatus()) {
                    // Only "pic" adverts are shown. Any other type, or a false status, hides the
                    // image view.
                    if (TextUtils.equals(bean.getData().getType(), "pic")) {
                        // Enables the click that eventConOnClick turned off, now that picLink and
                        // picTitle are about to be set.
                        iv_ADV.setClickable(true);
                        ImageLoaderUtils.loadBitmap(bean.getData().getImg(), iv_ADV);
                        picLink = bean.getData().getLink();
                        picTitle = bean.getData().getTitle();
                    } else {
                        iv_ADV.setVisibility(View.GONE);
                    }
                } else {
                    iv_ADV.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 连接线上活动
     */
    private void reqADVLink() {

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        if (ABRegUtil.isRegiest(picLink,
                "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$")) {
            showProgressDialog();
            int index = picLink.indexOf("?");
            // Unlike reqADV, a link without "?" is posted as-is with only the base parameters.
            if (index >= 0) {
                params.putAll(Util.spliteURL(picLink.substring(index + 1)));
            }
            OkHttpClientManager.postAsyn(index >= 0 ? picLink.substring(0, index) : picLink, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                    }

                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.d("TAG", "response = " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Opens the web page only when the response has "status" true and a
                            // "data" field; every other reply, and any parse error, just closes
                            // the dialog.
                            if (object.has("status")) {
                                if (object.getBoolean("status")) {
                                    if (object.has("data")) {
                                        Bundle bundle = new Bundle();
                                        // 活动链接
                                        bundle.putString("url", object.getString("data"));
                                        bundle.putString("text", picTitle);
                                        bundle.putString("title", mContext.getString(R.string.swiper_result));
                                        ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, 0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
    }

    /**
     * 确定ADV
     */
    private void reqConfirmADV() {

        // Close button flow: asks for the advert of slot 3 after a success or slot 4 after a
        // failure, and goes home unless a valid picture advert leads to reqConfirmADVLink.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        String URL;
        if ("success".equals(status)) {
            URL = Util.changeADVURL(3);
        } else {
            URL = Util.changeADVURL(4);
        }
        int index = URL.indexOf("?");
        params.putAll(Util.spliteURL(URL.substring(index + 1)));
        // The URL is split at "?" in the same way as in reqADV.
        OkHttpClientManager.postAsyn(URL.substring(0, index), params, new OkHttpClientManager.ResultCallback<String>() {

            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                intentMain();
            }

            public void onResponse(String response) {
                LogUtils.d("TAG", "response = " + response);
                Gson gson = new Gson();
                ADVInfo bean = gson.fromJson(response, ADVInfo.class);
                if (bean.isStatus()) {
                    if (TextUtils.equals(bean.getData().getType(), "pic")) {
                        if (ABRegUtil.isRegiest(bean.getData().getLink(),
                                "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$")) {
                            // The progress dialog is left open here on purpose: reqConfirmADVLink
                            // dismisses it when its own request ends.
                            reqConfirmADVLink(bean.getData().getLink(), bean.getData().getTitle());
                        } else {
                            // Every branch that does not follow the advert link dismisses the
                            // dialog and returns home, so "close" always leaves this screen.
                            dismissProgressDialog();
                            intentMain();
                        }
                    } else {
                        dismissProgressDialog();
                        intentMain();
                    }
                } else {
                    dismissProgressDialog();
                    intentMain();
                }
            }
        });
    }

    /**
     * 确定连接到活动
     */
    private void reqConfirmADVLink(final String url, final String title) {
        // Posts to the advert's own link, with its query string merged into the parameters when
        // there is one. It opens the web page when the reply has "status" true and "data", and in
        // every other case, including errors and parse failures, calls intentMain.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        int index = url.indexOf("?");
        if (index >= 0) {
            params.putAll(Util.spliteURL(url.substring(index + 1)));
        }
        OkHttpClientManager.postAsyn(index >= 0 ? url.substring(0, index) : url, params,
            new OkHttpClientManager.ResultCallback<String>() {
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    intentMain();
                }

                public void onResponse(String response) {
                    dismissProgressDialog();
                    LogUtils.d("TAG", "response = " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("status")) {
                            if (object.getBoolean("status")) {
                                if (object.has("data")) {
                                    Bundle bundle = new Bundle();
                                    // 活动链接
                                    bundle.putString("url", object.getString("data"));
                                    bundle.putString("text", title);
                                    bundle.putString("title", mContext.getString(R.string.swiper_result));
                                    // Only this success path opens the web page instead of going
                                    // home.
                                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, 0);
                                } else {
                                    intentMain();
                                }
                            } else {
                                intentMain();
                            }
                        } else {
                            intentMain();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        intentMain();
                    }
                }
            });
    }

    /**
     * Fills the discount panel after a successful trade. It shows up to three lines (points,
     * incentive, merchant-side incentive), each present only when its amount is above zero. The
     * panel is hidden when nothing is shown or any parse fails.
     */
    public void getTradeDiscount() {
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The order number read from the bundle, filled in by initView from the incoming
        // "orderId".
        params.put("orderNo", bundle.getString("orderId"));
        OkHttpClientManager.postAsyn(ApiUtil.get_trade_discount, params,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        progressBar.setVisibility(View.GONE);
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);

                        try {

                            Gson gson = new Gson();
                            JsonHeader header = gson.fromJson(response, JsonHeader.class);
                            // A failed header returns quietly, leaving the panel with only the
                            // heading set in initView.
                            if (!header.getHeader().getSucceed()) {
                                return;
                            }

                            JSONObject object = new JSONObject(response);
                            object = object.getJSONObject("body");
                            // 积分抵扣
                            String deductionFee = object.getString("deductionFee");
                            // 激励金抵扣
                            String verificationFee = object.getString("verificationFee");
                            // 商户端激励金抵扣
                            String deductionMerFee = "0";
                            if (object.has("deductionMerFee")) {
                                deductionMerFee = object.getString("deductionMerFee");
                            }
                            String settlementMmethod = object.getString("settlement_method");
                            StringBuffer sb = new StringBuffer();

                            // Double.valueOf throws on text that is not a number; the catch then
                            // hides the whole panel.
                            if (Double.valueOf(deductionFee) > 0) {
                                // 积分抵扣
                                sb.append(getString(R.string.integral_deduction_fee)).append(MathUtil.twoNumber(deductionFee));
                            }
                            // 激励金抵扣只在结算方式为 "0" 时显示
                            if ("0".equals(settlementMmethod)) {
                                if (Double.valueOf(verificationFee) > 0) {
                                    // 激励金抵扣
                                    if (sb.toString().contains(getString(R.string.integral_deduction_fee))) {
                                        sb.append("\n");
                                    }
                                    sb.append(getString(R.string.encourage_deduction_fee)).append(MathUtil.twoNumber(verificationFee));
                                }
                            }
                            if (Double.valueOf(deductionMerFee) > 0) {
                                // 商户端激励金抵扣
                                if (sb.toString().contains(getString(R.string.integral_deduction_fee)) || sb.toString().contains(getString(R.string.encourage_deduction_fee))) {
                                    sb.append("\n");
                                }
                                sb.append(getString(R.string.encourage_deduction_mer_fee)).append(MathUtil.twoNumber(deductionMerFee));
                            }

                            // 如果积分激励金都是0元，不显示积分抵扣
                            if (Double.valueOf(deductionFee) <= 0 && Double.valueOf(verificationFee) <= 0
                                    && Double.valueOf(deductionMerFee) <= 0) {
                                llFailDetail.setVisibility(View.GONE);
                            }
                            // Also catches the case where only verificationFee is positive but
                            // settlement_method is not "0": the amounts are not all zero, yet
                            // nothing was added.
                            if (TextUtils.isEmpty(sb.toString())) {
                                llFailDetail.setVisibility(View.GONE);
                            }
                            tv_deductionMsg.setText(sb);
                            tv_deductionMsg.setTextColor(getResColor(R.color.discount_text_color));
                        } catch (Exception e) {
                            llFailDetail.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen can only be left through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 删除交易成功后的签名
     */
    private void deleteSignPic() {
        // The path is the SD card root followed by the bundle's "signPic" and "signPath" values
        // and ".png"; it is built before the thread starts, while the bundle still holds them.
        final String newPath = ABFileUtil.SD_CARD_PATH + bundle.getString("signPic") + bundle.getString("signPath") + ".png";
        // The file is deleted on a background thread so disk access does not block the click
        // handler.
        new Thread(new Runnable() {
            public void run() {
                File file = new File(newPath);
                ABFileUtil.deleteFile(file);
            }
        }).start();
    }

    /**
     * Returns to the home screen. NEW_TASK | CLEAR_TOP brings an existing HomeActivity forward and
     * clears the activities above it.
     */
    private void intentMain() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
