/*
 * Shows the merchant's personal page: a masked phone number, the account balance, the super-rebate
 * bonus, a sign-in button and a set of rows that open other activities. initView binds the views,
 * registers a local broadcast receiver for sign-in success and message-state actions, and sets the
 * message icon from stored counters. onResume then starts three asynchronous requests (balance,
 * credit-card warning, bonus count) whose callbacks update the rows. Most rows go through
 * isStatusNormal first, which blocks navigation and shows a dialog unless the stored merchant
 * status is "4". The receiver is registered in initView and unregistered in onDestroy, both
 * through mContext.
 */
package com.albeza.albeza_shop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.albeza.albeza_shop.activity.SuperRebateActivity;
import com.albeza.albeza_shop.activity.WalletActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.sign.SignDialogUtil;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private HorizontalItemView hv_balance,hv_receiveNote,hv_receiveService,hv_merchantNews,hv_helpCenter,hv_refundAlert;
    private HorizontalItemView hv_device, hv_clerk,hv_set, hv_more;
    /**
     * Raw balance string from the last successful reqBalance response; it stays null until then,
     * and onClick refuses to open the wallet while it is empty.
     */
    private String balance;
    private View balanceView;
    private TextView tv_phone;
    private Button btn_sign;
    private HorizontalItemView hv_superRebate;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_super;
    }

    @Override
    protected void initView() {
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the ones compared in receiver.onReceive; the receiver
        // ignores any other action.
        intentFilter.addAction("com.cn.albeza.sign.succ");
        intentFilter.addAction("com.albeza.albeza_shop.activity.MessageActivity");
        // Registered with mContext so that onDestroy can unregister the same receiver from the
        // same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
        tv_phone = getViewById(R.id.tv_my_phone);
        hv_balance = getViewById(R.id.hv_balance);
        hv_receiveNote = getViewById(R.id.hv_receive_note);
        hv_receiveService = getViewById(R.id.hv_receive_serve);
        hv_merchantNews = getViewById(R.id.hv_merchant_news);
        hv_helpCenter = getViewById(R.id.hv_help_center);
        hv_set = getViewById(R.id.hv_set);
        hv_more = getViewById(R.id.hv_more);
        hv_device = getViewById(R.id.hv_apply_devices);
        hv_superRebate = getViewById(R.id.hv_super_rebate);
        btn_sign = getViewById(R.id.btn_sign);
        hv_refundAlert = getViewById(R.id.hv_refund_alert);

        hv_refundAlert.showAlertIv(true);

        // onResume sets this again, so a phone number changed in stored user data shows up when
        // the page returns.
        tv_phone.setText(CardTools.hidePhoneNumWithStar(UserData.getUserDataInSP().getPhone()));
        hv_refundAlert.showAlertIv(false);
        // The apply-for-devices row is hidden when the stored user has no recommended source.
        if(TextUtils.isEmpty(UserData.getUserDataInSP().getRecommendedSource())){
            hv_device.setVisibility(View.GONE);
        }

        isShowSignBtn();

        // Both counters are keyed by phone number, so each account keeps its own pair; for
        // example, last 12 and stored 10 gives the red-dot icon, while equal values give the plain
        // icon.
        if (PreferenceUtils.getIntParam("key_totalelenments_last" + UserData.getUserDataInSP().getPhone()) >
                PreferenceUtils.getIntParam("key_totalelenments" + UserData.getUserDataInSP().getPhone())) {
            hv_merchantNews.setLeftIcon(mContext.getResources().getDrawable(R.drawable.message_img_redpoint));
        } else {
            hv_merchantNews.setLeftIcon(mContext.getResources().getDrawable(R.drawable.message_img));
        }
    }

    /**
     * For users whose showSuperRebate is "1", the button is disabled and labelled as signed in
     * when SignDialogUtil.remaining is 0, and enabled otherwise. The bonus text comes from the
     * "key_bonuscount" value cached by getBonusCount, with "0.00" as the default. For all other
     * users the button is removed and the rebate row is left untouched.
     */
    private void isShowSignBtn() {
        if ("1".equals(UserData.getUserDataInSP().getShowSuperRebate())) {
            if (SignDialogUtil.remaining == 0) {
                btn_sign.setEnabled(false);
                btn_sign.setText(getString(R.string.signed_in));
            } else {
                btn_sign.setEnabled(true);
                btn_sign.setText(getString(R.string.sign));
            }
            hv_superRebate.setRightText(MathUtil.twoNumber(PreferenceUtils.getStringParam("key_bonuscount", "0.00")));
        } else {
            btn_sign.setVisibility(View.GONE);
        }
    }

    @Override
    protected void eventOnClick() {
        hv_balance.setOnClickListener(this);
        hv_receiveNote.setOnClickListener(this);
        hv_receiveService.setOnClickListener(this);
        btn_sign.setOnClickListener(this);
        hv_superRebate.setOnClickListener(this);
        // These two rows are wired by view id instead of through their fields.
        setViewOnclickListener(R.id.hv_apply_devices,this);
        setViewOnclickListener(R.id.hv_refund_alert,this);
        hv_merchantNews.setOnClickListener(this);
        hv_helpCenter.setOnClickListener(this);
        hv_set.setOnClickListener(this);
        hv_more.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the sign state and the cached bonus whenever hidden is true.
        if (hidden == true) {
            isShowSignBtn();
        }
    }

    @Override
    public void onClick(View v) {
        // Rows guarded by isStatusNormal open nothing for merchants whose status is not normal.
        // Help center, settings and more always open, and the balance row depends on the balance
        // field instead.
        switch (v.getId()) {
            case R.id.hv_receive_note://消费记录
                if (isStatusNormal()) {
                   goActivity(RecordActivity.class);
                }
                break;
            case R.id.hv_receive_serve://服务费收款
                if (isStatusNormal()) {
                    goActivity(CollectionServeActivity.class);
                }
                break;
            case R.id.hv_clerk_manage: //收款员管理
                if (isStatusNormal()) {
                    goActivity(ClerkManageActivity.class);
                }
                break;
            case R.id.hv_apply_devices://申请设备
                if (isStatusNormal()) {
                    goActivity(ApplyDeviceActivity.class);
                }
                break;
            case R.id.hv_refund_alert://退单预警
                if (isStatusNormal()) {
                    goActivity(MyCardActivity.class);
                }
                break;
            case R.id.hv_merchant_news://消息通知
                if (isStatusNormal()) {
                    goActivity(MessageActivity.class);
                }
                break;
            case R.id.hv_help_center: //帮助中心
                // WebViewActivity reads the page address and title from the "url" and "title"
                // keys.
                bundle = new Bundle();
                bundle.putString("url", ApiUtil.help_center_url);
                bundle.putString("title", getString(R.string.help_center));
                goActivity(WebViewActivity.class,bundle);
                break;
            case R.id.hv_set://设置
                goActivity(SetupActivity.class);
                break;
            case R.id.hv_more://更多
                goActivity(MoreActivity.class);
                break;
            case R.id.btn_sign: //签到
                if (isStatusNormal()) {
                    SignDialogUtil.getInstance().sign(mContext);
                }
                break;
            case R.id.hv_balance: //余额
                // balance is null or empty until reqBalance succeeds, so an early tap shows the
                // data-error toast instead of opening the wallet.
                if (!TextUtils.isEmpty(balance)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("money_sum", balance);
                    goActivity(WalletActivity.class, bundle);
                } else {
                    showToast(getString(R.string.exception_getdata));
                }
                break;
            case R.id.hv_super_rebate: //超级返现
                if (isStatusNormal()) {
                    goActivity(SuperRebateActivity.class);
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    /**
     * On sign success, repeats the enable and label logic of isShowSignBtn and then refetches the
     * bonus amount from the server. On the message action, the "tag" extra "red" sets the red-dot
     * icon and "no_red" sets the plain one. Any other tag value leaves the icon unchanged.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cn.albeza.sign.succ".equals(action)) {
                if (SignDialogUtil.remaining == 0) {
                    btn_sign.setEnabled(false);
                    btn_sign.setText(getString(R.string.signed_in));
                } else {
                    btn_sign.setEnabled(true);
                    btn_sign.setText(getString(R.string.sign));
                }
                getBonusCount();
            } else if ("com.albeza.albeza_shop.activity.MessageActivity".equals(action)) {
                LogUtils.d("接受到消息通知的广播=" + intent.getStringExtra("tag"));
                if ("red".equals(intent.getStringExtra("tag"))) {
                    hv_merchantNews.setLeftIcon(mContext.getResources().getDrawable(R.drawable.message_img_redpoint));
                } else if ("no_red".equals(intent.getStringExtra("tag"))) {
                    hv_merchantNews.setLeftIcon(mContext.getResources().getDrawable(R.drawable.message_img));
                }
            }
        }
    };

    /**
     * Posts the merchant account query to the balance URL, with the URL also used as the request
     * tag. On a successful header it reads body.balance as a string, keeps it in balance and shows
     * it with the 元 suffix. On a network error it shows a toast and leaves the row as it was.
     */
    private void reqBalance() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("userId", UserData.getUserDataInSP().getMerchantNo());
        params.put("accountType", "M");//账户类型为商户
        params.put("selectType", "2");
        params.put("accountNo", "");//账号
        params.put("accountOwner", "000001"); // 账户归属人
        params.put("cardNo", "");//银行卡的id
        params.put("subjectNo", "224101001");//科目编号
        params.put("currencyNo", "1");//货币代码
        OkHttpClientManager.postAsyn(ApiUtil.account_balance_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(mContext.getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("reqBalance : onResponse = " + response);
                dismissProgressDialog();
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    // The inner try covers a successful header whose body lacks balance; the outer
                    // one covers a response that does not parse as JsonHeader. Both only log,
                    // keeping the previous balance.
                    if (jsonHeader.getHeader().getSucceed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject bodyObject = jsonObject.getJSONObject("body");
                            balance = bodyObject.getString("balance");
                            if (!TextUtils.isEmpty(balance)) {
                                hv_balance.setRightText(balance + "元");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("reqBalance() "+mContext.getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.account_balance_url);
    }

    /**
     * The response body is a bare boolean: true shows the alert icon on the refund-alert row and
     * false hides it. A failed header shows the server's error message instead.
     */
    public void getWarnCreditCard() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_warn_credit_card, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(mContext.getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean showPoint = jsonObject.getBoolean("body");
                        hv_refundAlert.showAlertIv(showPoint);
                        LogUtils.d("showPoint : getWarn = " + showPoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getWarnCreditCard() "+mContext.getString(R.string.exception_getdata));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        tv_phone.setText(CardTools.hidePhoneNumWithStar(UserData.getUserDataInSP().getPhone()));
        // The three requests all need a merchant number, so a user without one keeps the default
        // balance, alert and bonus display.
        if (!TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
            reqBalance(); //余额
            getWarnCreditCard();
            getBonusCount();
        }
    }


    /**
     * Returns true only when the stored merchant status is "4". Otherwise it shows
     * AllUtils.showDialog on the host activity when no merchant number is stored, or
     * AllUtils.showExamDialog with the current status, and returns false.
     */
    private boolean isStatusNormal() {
        boolean result = true;
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
                AllUtils.showDialog(getActivity());
            } else {
                AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
            }
            result = false;
        }
        return result;
    }

    /**
     * Formats body.money to two places and caches it under "key_bonuscount", so isShowSignBtn can
     * show the figure without a request, then updates the rebate row. A network error leaves both
     * the cache and the row unchanged.
     */
    private void getBonusCount(){
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no",UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_bonusCount_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if(jsonHeader.getHeader().getSucceed()){
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                        String money = MathUtil.twoNumber(jsonObjectBody.getDouble("money"));
                        PreferenceUtils.saveParam("key_bonuscount",money);
                        hv_superRebate.setRightText(money);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getBonusCount() "+mContext.getString(R.string.exception_getdata));
                }
            }
        });

    }

}
