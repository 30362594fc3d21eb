/*
 * "我的" page: shows the logged-in user's phone number and account balance, plus a menu of entries
 * that open other activities. On every onResume it reads the stored user data again. When a
 * merchant number exists, it sends two async requests: one for the balance and one for the
 * card-reminder flag. Their callbacks fill the balance field and toggle the red dot on the card
 * entry. All clicks go through one switch, and most entries pass isStatusNormal first, which shows
 * a dialog instead of navigating unless the merchant status is "4".
 */
package com.albeza.albeza_shop.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ApplyDeviceActivity;
import com.albeza.albeza_shop.activity.ClerkManageActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.MoreActivity;
import com.albeza.albeza_shop.activity.MyCardActivity;
import com.albeza.albeza_shop.activity.RecordActivity;
import com.albeza.albeza_shop.activity.SetupActivity;
import com.albeza.albeza_shop.activity.WalletActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class My1Fragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_balance;//余额
    private TextView tv_phone;//电话
    private HorizontalItemView hv_receiveNote;//收款记录
    private HorizontalItemView hv_clerk;//员工管理
    private HorizontalItemView hv_receiveService;//收款服务
    private HorizontalItemView hv_refundAlert;//我的卡包
    private HorizontalItemView hv_merchantNews;//商户消息
    private HorizontalItemView hv_helpCenter;//帮助中心
    private HorizontalItemView hv_set;//设置
    private HorizontalItemView hv_more;//更多
    private View balanceView;
    /**
     * Balance text from the last successful balance response; it stays null until then, and the
     * wallet click needs it to be non-empty.
     */
    private String balance;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        balanceView = getViewById(R.id.rl_balance);//余额
        tv_balance = (TextView) getViewById(R.id.tv_balance);//余额总数
        tv_phone = (TextView) getViewById(R.id.tv_phone);//手机号码
        hv_receiveNote = (HorizontalItemView) getViewById(R.id.hv_receive_note);//收款记录
        hv_clerk = (HorizontalItemView) getViewById(R.id.hv_clerk_manage);//员工管理
        hv_receiveService = (HorizontalItemView) getViewById(R.id.hv_receive_serve);//收款服务
        hv_merchantNews = (HorizontalItemView) getViewById(R.id.hv_merchant_news);//商户消息
        hv_helpCenter = (HorizontalItemView) getViewById(R.id.hv_help_center);//帮助中心
        hv_set = (HorizontalItemView) getViewById(R.id.hv_set);//设置
        hv_more = (HorizontalItemView) getViewById(R.id.hv_more); //更多
        hv_refundAlert = (HorizontalItemView) getViewById(R.id.hv_refund_alert);//我的卡包

        hv_refundAlert.showAlertIv(true);
        tv_phone.setText(UserData.getUserDataInSP().getPhone());
        hv_refundAlert.showAlertIv(false);
        // The staff-management entry is shown only when bp_type is "3".
        if ("3".equals(UserData.getUserDataInSP().getBp_type())) {
            hv_clerk.setVisibility(View.VISIBLE);
        } else {
            hv_clerk.setVisibility(View.GONE);
        }
    }

    @Override
    protected void eventOnClick() {
        balanceView.setOnClickListener(this);
        hv_receiveNote.setOnClickListener(this);
        hv_receiveService.setOnClickListener(this);
        hv_clerk.setOnClickListener(this);
        // These two entries are bound by id through setViewOnclickListener; the apply-devices view
        // has no field in this class.
        setViewOnclickListener(R.id.hv_apply_devices, this);
        setViewOnclickListener(R.id.hv_refund_alert, this);
        hv_merchantNews.setOnClickListener(this);
        hv_helpCenter.setOnClickListener(this);
        hv_set.setOnClickListener(this);
        hv_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_balance:
                // The balance is empty when reqBalance has not yet succeeded or returned an empty
                // value, so a toast is shown instead of opening the wallet.
                if (!TextUtils.isEmpty(balance)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("money_sum", balance);
                    goActivity(WalletActivity.class, bundle);
                } else {
                    showToast(getString(R.string.exception_getdata));
                }
                break;
            case R.id.hv_receive_note://收款记录
                if (isStatusNormal()) {
                    goActivity(RecordActivity.class);
                }
                break;
            case R.id.hv_receive_serve://收款服务
                if (isStatusNormal()) {
                    goActivity(CollectionServeActivity.class);
                }
                break;
            case R.id.hv_clerk_manage://员工管理
                if (isStatusNormal()) {
                    goActivity(ClerkManageActivity.class);
                }
                break;
            case R.id.hv_apply_devices://申请设备
                if (isStatusNormal()) {
                    goActivity(ApplyDeviceActivity.class);
                }
                break;
            case R.id.hv_refund_alert://我的提醒
                if (isStatusNormal()) {
                    goActivity(MyCardActivity.class);
                }
                break;
            case R.id.hv_merchant_news://商户消息
                if (isStatusNormal()) {
                    goActivity(MessageActivity.class);
                }
                break;
            case R.id.hv_help_center://帮助中心
                // The bundle variable declared in the rl_balance case is in scope for the whole
                // switch block, so it is only assigned here.
                bundle = new Bundle();
                bundle.putString("url", ApiUtil.help_center_url);
                bundle.putString("title", getString(R.string.help_center));
                goActivity(WebViewActivity.class, bundle);
                break;
            // Help center, settings and more are not gated by merchant status.
            case R.id.hv_set://设置
                goActivity(SetupActivity.class);
                break;
            case R.id.hv_more://更多
                goActivity(MoreActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 余额
     */
    private void reqBalance() {
        // Only userId changes between calls; the other query fields are constant values sent with
        // every balance request.
        Map<String, String> params = ApiUtil.getParams();
        params.put("userId", UserData.getUserDataInSP().getMerchantNo());
        params.put("accountType", "M");
        params.put("selectType", "2");
        params.put("accountNo", "");
        params.put("accountOwner", "000001");
        params.put("cardNo", "");
        params.put("subjectNo", "224101001");
        params.put("currencyNo", "1");

        OkHttpClientManager.postAsyn(ApiUtil.account_balance_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("reqBalance : onResponse = " + response);
                dismissProgressDialog();
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    // When the header reports failure, no toast is shown and the earlier balance
                    // text stays.
                    if (jsonHeader.getHeader().getSucceed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject body = jsonObject.getJSONObject("body");
                            balance = body.getString("balance");
                            // E.g. a body balance of "12.50" is shown as "￥12.50元".
                            if (!TextUtils.isEmpty(balance)) {
                                tv_balance.setText("￥" + balance + "元");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.account_balance_url);
    }


    /**
     * 获取需要提醒PoP
     */
    public void getWarnCreditCard() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());//账号
        OkHttpClientManager.postAsyn(ApiUtil.get_warn_credit_card, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        // The body is read as a bare boolean; true shows the red dot on the card
                        // entry and false hides it.
                        boolean showPoint = jsonObject.getBoolean("body");  //提示红点
                        hv_refundAlert.showAlertIv(showPoint);
                        LogUtils.d("showPoint : getWarn = " + showPoint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The phone number is read again on every resume, not only in initView.
        tv_phone.setText(UserData.getUserDataInSP().getPhone());
        // Without a merchant number, neither the balance nor the reminder request is sent.
        if (!TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
            reqBalance();
            getWarnCreditCard();
        }
    }


    /**
     * Returns true only when merStatus is "4". Otherwise it returns false after showing one
     * dialog: the generic dialog when the merchant number is empty, or the exam dialog given the
     * current status.
     */
    private boolean isStatusNormal() {
        boolean isNormal = true;
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
            isNormal = false;
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
                AllUtils.showDialog(mContext);
            } else {
                AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
            }
        }
        return isNormal;
    }

}
