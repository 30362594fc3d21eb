/*
 * Shows a card's action popup, which slides in from the bottom. Tapping the blank area closes it.
 * Delete hands the decision back to the caller as a RESULT_OK result with "operate" set to
 * "del_card". Quick pay requests a gather code with source "2". If the account has a transaction
 * password, it opens CardActivity with the settlement, the gather code and intent_flag "3", then
 * closes. Every close path goes through the overridden finish, so the bottom-out animation always
 * plays.
 */
package com.albeza.albeza_shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 信用卡弹出框
 */
public class CreditPopActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_quickPay;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view://底部空白处关闭界面
                finish();
                break;
            case R.id.btn_quick_pay://快捷支付
                getGatherCodeApi();
                break;
            // No card is deleted here; the caller acts on the "operate" extra it receives.
            case R.id.btn_del://删除
                Intent delIntet = new Intent();
                delIntet.putExtra("operate", "del_card");
                setResult(Activity.RESULT_OK, delIntet);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_credit;
    }

    @Override
    protected void initView() {
        btn_quickPay = getViewById(R.id.btn_quick_pay);
        // getBoolean returns false when "is_credit" is absent.
        boolean isCredit = bundle.getBoolean("is_credit");
        if (isCredit) {
            btn_quickPay.setVisibility(View.GONE);//默认信用卡不显示快捷支付
        }else{
            btn_quickPay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void eventOnClick() {
        btn_quickPay.setOnClickListener(this);
        // The delete button and the blank area have no fields; their ids are wired directly.
        setViewOnclickListener(R.id.btn_del, this);
        setViewOnclickListener(R.id.view, this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that every exit, including the back key and both action
        // paths, uses the slide transition.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    /**获取清算主题和code码*/
    private void getGatherCodeApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The source is fixed at "2", and no device serial is sent, unlike the device-connection
        // flow.
        params.put("source", "2");
        OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getGatherCodeApi response = " + response);
                dismissProgressDialog();
                try {
                    JsonHeader model = new Gson().fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity headEntity = model.getHeader();
                    if (!headEntity.getSucceed()) {
                        showToast(headEntity.getErrMsg());
                    } else {
                        // The body is read with org.json. A missing key throws JSONException,
                        // which the catch below only prints, without a toast.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject bodyObj = jsonObject.getJSONObject("body");
                        String payPwd = bodyObj.getString("pay_pwd");
                        // "0" stops the flow with a prompt to set a transaction password first,
                        // and nothing is opened.
                        if ("0".equals(payPwd)) {
                            showToast("请先去设置交易密码");
                        } else {
                            // Adds to the same bundle that initView read "is_credit" from, so the
                            // incoming extras travel on to CardActivity.
                            bundle.putString("settleMent", bodyObj.getString("settleMent"));
                            bundle.putString("gatherCode", bodyObj.getString("gatherCode"));
                            bundle.putString("intent_flag", "3");
                            goActivity(CardActivity.class, bundle);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
