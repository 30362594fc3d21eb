/*
 * Second quick-pay step: the user gets an SMS code and submits it with the order details passed in
 * from the previous screen. On open, the order fields are read from the bundle, the phone field is
 * pre-filled and the code button is locked behind a 60-second countdown. The code button posts an
 * SMS request through NetUtil, and confirm posts the verification through OkHttpClientManager. One
 * CountDownTimer is shared by the screen: it is restarted with each code request and reset through
 * finishCountDownTimer on errors and in onStop. Whether verification succeeds or fails, the result
 * goes into a new bundle for QuickPay3Activity, and this screen closes.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷支付第二步
 *
 */
public class QuickPay2Activity extends BaseActivity implements View.OnClickListener {

    private Button btn_getSmsCode;
    private EditText et_phone;
    private EditText et_smsCode;
    /**
     * Shared 60-second countdown that keeps the code button disabled and counting down until it
     * ends or finishCountDownTimer resets it.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * phone is read again from et_phone on each click; code serves only the empty check before
     * confirm.
     */
    private String phone;
    private String code;

    /**
     * Taken from the incoming bundle and sent unchanged in quickPayValApi; preMobile also
     * pre-fills the phone field.
     */
    private String orderId;
    private String expireDate;
    private String cvv;
    private String preMobile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_pay_2;
    }

    @Override
    protected void initView() {
        orderId = bundle.getString("orderId");
        expireDate = bundle.getString("expireDate");
        cvv = bundle.getString("cvv");
        preMobile = bundle.getString("preMobile");


        et_phone = getViewById(R.id.et_phone);
        et_smsCode = getViewById(R.id.et_sms_code);

        btn_getSmsCode = getViewById(R.id.btn_get_sms_code);

        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds, e.g. 59400 ms left shows "(59)".
                btn_getSmsCode.setText("(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btn_getSmsCode.setText("获取验证码");
                btn_getSmsCode.setEnabled(true);
            }
        };
        mCountDownTimer.start();

        // The button starts disabled, so another code can be requested only after the first
        // countdown ends or is reset.
        btn_getSmsCode.setEnabled(false);
        mCountDownTimer.start();

        et_phone.setText(preMobile);
    }


    @Override
    protected void eventOnClick() {
        btn_getSmsCode.setOnClickListener(this);
        setViewOnclickListener(R.id.btn_confirm, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_sms_code:
                phone = et_phone.getText().toString().trim();
                // The pattern accepts exactly 11 digits starting with 1: a 1 followed by ten
                // digits passes, while 10 digits or a leading 2 fails.
                if (!ABRegUtil.isRegiest(phone, "^[1][0-9]\\d{9}$")) {
                    showToast("请输入正确手机号");
                } else {
                    // The countdown starts at once, without waiting for the reply; the error paths
                    // in getCaptchaApi undo it.
                    getCaptchaApi();
                    btn_getSmsCode.setEnabled(false);
                    mCountDownTimer.start();
                }
                break;

            case R.id.btn_confirm:
                // Only the code is checked here; the verification request sends preMobile from the
                // bundle, not this phone value.
                phone = et_phone.getText().toString().trim();
                code = et_smsCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                } else {
                    quickPayValApi();
                }
                break;

        }
    }

    /**
     * 获取验证码
     */
    public void getCaptchaApi() {
        // ApiUtil.getParams supplies the base parameters; hmac is an MD5 of the phone plus a fixed
        // string, so it must use the same phone as mobile_no.
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile_no", phone);
        params.put("type", "");
        params.put("service_type", "1");
        params.put("hmac", Md5.encode(phone + "HMAC_SALT_PLACEHOLDER"));

        NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String url, Exception e) {
                dismissProgressDialog();
                LogUtils.d("registerApi onError : ");
                showToast(getString(R.string.network_err));
                // Resetting the timer re-enables the button so the user can retry at once.
                finishCountDownTimer();
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("register : onResponse = " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject headerObject = jsonObject.getJSONObject("header");
                    // Success is read from header.succeed; a missing header or key throws
                    // JSONException and lands in the catch below.
                    boolean succeed = headerObject.getBoolean("succeed");
                    if (succeed) {
                        showToast("获取验证码成功");
                    } else {
                        showToast(headerObject.getString("errMsg"));
                        finishCountDownTimer();
                    }
                } catch (JSONException e) {
                    LogUtils.d("exam_captcha  json解析出错");
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                    finishCountDownTimer();
                }
            }
        });
    }

    /**
     * cancel alone stops the ticks but leaves the button disabled and showing a count; calling
     * onFinish by hand restores the label and enabled state.
     */
    private void finishCountDownTimer() {
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }

    /**
     * 验证快捷支付
     */
    private void quickPayValApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        // merchantNo comes from the saved user data; yzm is read again from the field, the same
        // value onClick checked for being non-empty.
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("orderId", orderId);
        params.put("expireDate", expireDate);
        params.put("cvv", cvv);
        params.put("yzm", et_smsCode.getText().toString().trim());
        params.put("preMobile", preMobile);
        OkHttpClientManager.postAsyn(ApiUtil.val_quick_pay_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("quickPayValApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    // A new bundle replaces the field, so QuickPay3Activity gets only orderId,
                    // plus quick_status and quick_amount on success or quick_explain on failure.
                    bundle = new Bundle();
                    bundle.putString("orderId", orderId);

                    if (jsonHeader.getHeader().getSucceed()) {

                        JSONObject bodyObject = new JSONObject(response).getJSONObject("body");
                        String status = bodyObject.getString("trans_status");
                        bundle.putString("quick_status", status);
                        bundle.putString("quick_amount", bodyObject.getString("amount"));
                    } else {
                        bundle.putString("quick_explain", jsonHeader.getHeader().getErrMsg());
                    }
                    // Both outcomes move on to the result screen, and this one closes so back
                    // navigation cannot return to it.
                    goActivity(QuickPay3Activity.class, bundle);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.val_quick_pay_url);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops ticks while the screen is hidden and leaves the button enabled when the user
        // returns.
        finishCountDownTimer();
    }

}
