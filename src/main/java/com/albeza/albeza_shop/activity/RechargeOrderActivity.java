/*
 * Confirms the purchase of a coupon offer and starts a card-swipe payment for it. initView shows
 * the Recharge offer passed under "tag", plus the KSN of the card reader if one is already
 * connected. Paying without a connected reader opens ConnectDeviceActivity, whose result puts the
 * reader's KSN into sn. With a reader connected, shopOrderApi creates the order and copies its
 * fields into the shared bundle. billNoApi then fetches an order number, adds it to the bundle,
 * opens SwipeHintActivity and finishes this screen.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.model.ShopOrderModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值确认订单
 */
public class RechargeOrderActivity extends BaseActivity{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_order;
    }

    Recharge mRecharge;
    TextView tv_state;

    @Override
    protected void initView() {
        // Offer chosen on the previous screen. Its id is later sent as activityEntityId.
        mRecharge = (Recharge) bundle.getSerializable("tag");

        tv_state = (TextView) getViewById(R.id.tv_state);
        setText(R.id.tv_wpmc,mRecharge.getCoupon_name());
        // The price is shown twice, as unit price and total, both formatted by MathUtil.twoNumber
        // with a ￥ prefix.
        setText(R.id.tv_cjdj,"￥"+MathUtil.twoNumber(mRecharge.getCoupon_amount()));
        setText(R.id.tv_total,"￥"+MathUtil.twoNumber(mRecharge.getCoupon_amount()));
        setText(R.id.tv_wpsm,"得" + mRecharge.getCount_recharge()+"再送"+ mRecharge.getGift_recharge()+"分");
        setText(R.id.tv_bz,"积分券有效期" + mRecharge.getEffective_days()+"天从购买当天算起");
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        // sn is only filled here when a reader is already connected; otherwise it stays unset
        // until ConnectDeviceActivity returns a KSN.
        if (payMangerUtil.isDeviceConnected()) {
            sn = payMangerUtil.getPayManger().getKsn();
            tv_state.setText(sn);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data are used. Request code 10001 matches both
        // goActivityForResult calls in eventOnClick, and the KSN comes back in the "_ksn" extra.
        if(data!=null){
            if(requestCode == 10001){
                sn = data.getStringExtra("_ksn");
                tv_state.setText(sn);
            }
        }
    }

    @Override
    protected void eventOnClick() {
        // Tapping the device row opens the connect screen whether or not a reader is already
        // connected.
        getViewById(R.id.layout_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("intent_flag","connect_swipe");
                goActivityForResult(ConnectDeviceActivity.class,bundle,10001);
            }
        });
        getViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked again on each tap, because the reader may have
                // connected or disconnected since initView.
                payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
                if (payMangerUtil.isDeviceConnected()){
                    shopOrderApi();//跳转下一个
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_flag","connect_swipe");
                    goActivityForResult(ConnectDeviceActivity.class,bundle,10001);
                }

            }
        });

    }
    /**
     * First of two chained requests. The progress dialog shown here stays up through billNoApi and
     * is dismissed on any error or when billNoApi gets an answer.
     */
    private void shopOrderApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("amount", mRecharge.getCoupon_amount()+"");
        // sn is the reader's KSN, taken from initView or from the connect screen's result.
        params.put("sn",sn);
        params.put("activityEntityId",""+ mRecharge.getId());//创建订单添加活动ID
        // Because the callback is typed as ShopOrderModel, the response arrives already parsed,
        // and header and body are read from it directly.
        OkHttpClientManager.postAsyn(ApiUtil.czf_order_url, params, new OkHttpClientManager.ResultCallback<ShopOrderModel>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
            @Override
            public void onResponse(ShopOrderModel response) {
                LogUtils.d("TAG","response = "+response);
                try {
                    JsonHeader.HeaderEntity header = response.getHeader();
                    if(!header.getSucceed()){
                        showToast(header.getErrMsg());
                        dismissProgressDialog();
                    }else{
                        ShopOrderModel.BodyEntity body = response.getBody();
                        // These keys are written into the same bundle that holds the offer under
                        // "tag", so SwipeHintActivity receives the offer and the order fields
                        // together.
                        bundle.putString("amount", body.getAmount());
                        bundle.putString("accountName", body.getAccountName());
                        bundle.putString("merchantName", body.getMerchantNo());
                        bundle.putString("orderId",body.getOrderId());
                        bundle.putString("czfOrderId",body.getCzfOrderId());
                        bundle.putString("mobile",body.getMobile());
                        bundle.putString("activityEntityId",""+mRecharge.getId());
                        // The order number is requested only after the order has been created; the
                        // dialog stays open for that second call.
                        billNoApi();//刷卡前，获取订单编号

                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                    showToast(getString(R.string.data_exception));
                }
            }
        });

    }


    /**
     * 下单之前获取订单编号
     */
    private void billNoApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());//商户号
        params.put("userName", UserData.getUserDataInSP().getPhone());//用户名
        OkHttpClientManager.postAsyn(ApiUtil.bill_no_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
            @Override
            public void onResponse(String response) {
                // This is the last request in the chain, so the dialog is closed whatever the
                // outcome.
                dismissProgressDialog();
                LogUtils.d("TAG","response = "+response);
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if(!header.getHeader().getSucceed()){
                        showToast(header.getHeader().getErrMsg());
                    }else{
                        JSONObject jb = new JSONObject(response).getJSONObject("body");
                        String billno = jb.getString("orderId");
                        // An empty orderId counts as a failure, and the user stays on this screen.
                        if(TextUtils.isEmpty(billno)){
                            showToast("获取数据异常");
                        }else{
                            bundle.putString("billno",billno);
                            bundle.putString("receive_flag","receive");
                            bundle.putString("intent_flag","flag_recharge_returns");
                            // deviceName is read from the pay manager again at this point, not
                            // taken from sn.
                            bundle.putString("deviceName",MyApplication.getInstance().getPayMangerUtil().getPayManger().getKsn());
                            bundle.putString("receiveType","1");
                            goActivity(SwipeHintActivity.class,bundle);
                            // This screen is closed once the swipe screen has been started.
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.data_exception));
                }
            }
        });
    }


    /**
     * Reader KSN, sent as "sn" when the order is created.
     */
    private String sn;
    private PayMangerUtil payMangerUtil;
}
