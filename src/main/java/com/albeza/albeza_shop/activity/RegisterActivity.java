/*
 * Serves both the registration and forgotten-password flows, chosen by the intent_flag bundle
 * value "register" or "reset_pwd". That value sets the title, hides the agreement row for a reset,
 * and selects the message type sent to the server. The user enters a phone number and an image
 * code, and requesting an SMS code starts a 60-second countdown before getCaptchaApi runs. When
 * registering under one package name, a phone-check request comes first. The next-step button
 * validates the form through checkWidget and then calls registerApi, which on success hands the
 * phone, the flag and the returned body to SetPwdActivity.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.Utils;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册，忘记密码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private TitleBar titleBar;
    private EditText et_captcha, et_phone, etImagecode;
    private ImageView ivewCode;
    private TextView tv_changeimage, tv_getCaptcha, tv_agreement;
    private Button btn_next;
    private LinearLayout ll_agreement;
    private View view_line;
    /**
     * Flipped on each tap and then written into checked_agreement; checkWidget reads the widget's
     * checked state, not this field.
     */
    private  boolean isAgree = true;
    private CheckedTextView checked_agreement;
    private CountDownTimer mCountDownTimer;
    /**
     * uuid keys the current image code: refreshImagecode regenerates it and getCaptchaApi sends it
     * as "key", so the typed code must match the latest image. phone is captured when the SMS code
     * is requested and read again in registerApi.
     */
    private String intentFlag, phone, uuid = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // Clears any stored user info on entry, so both flows start without saved account data.
        UserData.removeUserInfo();
        if (null!=bundle){
            intentFlag = bundle.getString("intent_flag");
        }
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        et_phone = (EditText) getViewById(R.id.et_phone);
        etImagecode = (EditText) getViewById(R.id.etxt_imagecode);
        et_captcha = (EditText) getViewById(R.id.et_captcha);
       ivewCode = (ImageView) getViewById(R.id.ivew_code);
        view_line = getViewById(R.id.view_line);
        ll_agreement = (LinearLayout)getViewById(R.id.ll_xy);
        tv_agreement = (TextView) getViewById(R.id.tv_xy);
        tv_changeimage = (TextView) getViewById(R.id.txt_changeimage);
        tv_getCaptcha = (TextView) getViewById(R.id.tv_get_captcha);
        checked_agreement = (CheckedTextView) getViewById(R.id.cb_xy);
        btn_next = (Button)getViewById(R.id.btn_next_step);
        // Any other intentFlag, including none, keeps the default title and the visible agreement
        // row, and no "type" entry is put into either request.
        if ("reset_pwd".equals(intentFlag)){
            titleBar.setTitleText("忘记密码");
            ll_agreement.setVisibility(View.GONE);
            view_line.setBackgroundColor(getResources().getColor(R.color.blue));
        }else if ("register".equals(intentFlag)){
            titleBar.setTitleText("注册");
        }
        tv_agreement.setText(getString(R.string.xy_name));
        // 倒计时
     mCountDownTimer = new CountDownTimer(60 * 1000, 1000) { // 总时长,每隔多少秒走一次countDownInterval
            public void onTick(long millisUntilFinished) {
                tv_getCaptcha.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
            }
            public void onFinish() {
                tv_getCaptcha.setTextColor(getResources().getColor(R.color.blue));
                tv_getCaptcha.setText("获取验证码");
                tv_getCaptcha.setEnabled(true);
            }
        };
        // Loads the first image code so that uuid is set before any SMS request is made.
        refreshImagecode();
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_getCaptcha.setOnClickListener(this);
        tv_changeimage.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        checked_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_changeimage://刷新图片验证码
                refreshImagecode();
                break;
            case R.id.tv_get_captcha://获取验证码
                phone = et_phone.getText().toString().trim();
                // The pattern accepts exactly 11 digits starting with 1, so 12345678901 passes and
                // 1234567890 fails; the trimmed value is kept in phone for the requests that
                // follow.
                boolean isRegiest = ABRegUtil.isRegiest(phone,"^[1][0-9]\\d{9}$");
                if (!isRegiest){
                    showToast(getString(R.string.reg_input_phone_hint));
                }else {
                    if (TextUtils.isEmpty(etImagecode.getText().toString())){
                        showToast(getString(R.string.please_input_iamgecode));
                    }else {
                        // Only under the package name tested by isCjk, and only while registering,
                        // is the phone checked with the server before the code is requested; every
                        // other case requests the code directly.
                        if (isCjk() && "register".equals(intentFlag)){//注册时先校验手机号
                            zhfMerRegistCheckUrl();
                        }else {
                            getCaptchaApi();
                        }
                    }
                }
                break;
            case R.id.cb_xy://是否勾选协议
                isAgree = !isAgree;
                checked_agreement.setChecked(isAgree);
                break;
            case R.id.tv_xy://阅读协议
                Bundle bundle = new Bundle();
                bundle.putString("url", "file:///android_asset/xy.html");
                bundle.putString("title", "用户协议");
                goActivity(WebViewActivity.class, bundle);
                break;
            case R.id.btn_next_step://下一步
                // Flag 2 makes checkWidget show a toast for whichever check fails first.
                if(checkWidget(2)){
                    registerApi();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Disables the label and starts the countdown before sending, so repeated taps are blocked
     * while the request is in flight; each failure path calls finishCountDownTimer to re-enable
     * it. The request carries the phone, the typed image code with its uuid key, the message type
     * taken from intentFlag, and an MD5 hmac of the phone joined with a fixed suffix.
     */
    private void getCaptchaApi() {
        tv_getCaptcha.setTextColor(getResources().getColor(R.color.gray_text_color_3));
        tv_getCaptcha.setEnabled(false);
        mCountDownTimer.start();
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile_no", phone);
        params.put("pic_code", etImagecode.getText().toString());
        params.put("key", uuid);
        if ("reset_pwd".equals(intentFlag)){
            params.put("type", Constans.MSG_FORGET_TYPE);
        }
        if ("register".equals(intentFlag)){
            params.put("type", Constans.MSG_REG_TYPE);
        }
        params.put("service_type", "0");
        params.put("hmac", Md5.encode(phone+"HMAC_SALT_PLACEHOLDER"));
        NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String respString, Exception ex) {
                dismissProgressDialog();
                LogUtils.d("registerApi onError : ");
                showToast(getString(R.string.network_err));
                finishCountDownTimer();
            }
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("register : onResponse = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject head = json.getJSONObject("header");
                    boolean flag = head.getBoolean("succeed");
                    if (flag) {
                        showToast("获取验证码成功");
                    } else {
                        // A rejected request loads a new image code, so the user must type a fresh
                        // one before retrying.
                        refreshImagecode();
                        String errMsg = head.getString("errMsg");
                        showToast(errMsg);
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
    private void refreshImagecode() {
        uuid = Utils.getUUID();
        ImageLoaderUtils.loadBackground(ApiUtil.card_createpiccode_url + uuid,
                ivewCode, 0, 0);
    }
    /**
     * cancel alone does not run onFinish, so onFinish is called directly to restore the label
     * text, colour and enabled state immediately.
     */
    private void finishCountDownTimer() {
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }
    /**
     * Sends the phone and the typed SMS code with the flow's type. The phone is re-read from the
     * field, so edits made after requesting the code are the ones used. On success the response
     * body string goes to SetPwdActivity as "code", together with the phone and intentFlag, and
     * this screen finishes.
     */
    private void registerApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        phone = et_phone.getText().toString().trim();
        params.put("mobile", phone);
        params.put("code", et_captcha.getText().toString());
        if ("reset_pwd".equals(intentFlag)){
            params.put("type", Constans.MSG_FORGET_TYPE);
        }else if ("register".equals(intentFlag)){
            params.put("type", Constans.MSG_REG_TYPE);
        }
        NetUtil.getInstance().registerApiHttp(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String respString, Exception ex) {
                dismissProgressDialog();
                LogUtils.d("registerApi onError : ");
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("register : onResponse = " + response);
                try {
                    // Gson reads only the header first, and the raw JSON is parsed again to take
                    // body as a string only on success. Any parse failure is just logged, leaving
                    // the user on this screen with no toast.
                    JsonHeader headModel = new Gson().fromJson(response, JsonHeader.class);
                    if (!headModel.getHeader().getSucceed()) {
                        showToast(headModel.getHeader().getErrMsg());
                    } else {
                        // 成功解析
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("body");
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_flag", intentFlag);
                        bundle.putString("phone", phone);
                        bundle.putString("code", code);
                        goActivity(SetPwdActivity.class, bundle);
                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.d("exam_captcha  json解析出错");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops the countdown and resets the label, so after returning the code
        // can be requested again at once.
        super.onStop();
            mCountDownTimer.cancel();
            mCountDownTimer.onFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks run in the order phone, image code, SMS code, agreement, and the first failure ends
     * them; result becomes true only when all four pass. With flag 1 every failure is silent
     * except the image-code toast, which always shows.
     */
    private boolean checkWidget(int flag) {
        boolean result = false;
        boolean isRegiest = ABRegUtil.isRegiest(et_phone.getText().toString().trim(),"^[1][0-9]\\d{9}$");
        if (!isRegiest){
            if(1 != flag){
                showToast(getString(R.string.reg_input_phone_hint));
            }
        }else if (TextUtils.isEmpty(etImagecode.getText().toString())){
            showToast(getString(R.string.please_input_iamgecode));
        }else if (TextUtils.isEmpty(et_captcha.getText().toString().trim())){
            if(1 != flag){
                showToast(getString(R.string.input_captcha));
            }
        }else if (!checked_agreement.isChecked()){
            if(1 != flag){
                showToast(getString(R.string.reg_xieyi_hint));
            }
        }else {
            result = true;
        }
        return result;
    }


    /**
     * Checks the phone with the server before any code is sent. Only a succeed header goes on to
     * getCaptchaApi; otherwise the server's message is shown and no countdown starts.
     */
    public void zhfMerRegistCheckUrl(){
        showProgressDialog();
        final Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", phone);

        OkHttpClientManager.postAsyn(ApiUtil.zhfMerRegistCheck_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        LogUtils.d("zhfMerRegistCheckUrl onError : ");
                        showToast(getString(R.string.network_err));
                    }
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(" zhfMerRegistCheckUrl = " + response);
                        dismissProgressDialog();
                        try {
                            JsonHeader headModel = new Gson().fromJson(response, JsonHeader.class);
                            if (!headModel.getHeader().getSucceed()) {
                                showToast(headModel.getHeader().getErrMsg());
                            }else {
                                getCaptchaApi();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.exception_getdata));
                        }
                    }
                }, ApiUtil.zhfMerRegistCheck_url);
    }
    public boolean isCjk(){// 当前包名是否为 com.albeza.albeza_shop
        return "com.albeza.albeza_shop".equals(getPackageName());
    }
}
