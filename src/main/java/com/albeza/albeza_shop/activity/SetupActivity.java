/*
 * Settings screen with two inline forms, for the login password and for the phone number, plus
 * links to the payment-password and settlement-card screens. Both forms first post the current
 * login password to a validation endpoint. Only when its header succeeds does validationPwdApi
 * chain into updatePwdApi or updatePhoneApi, chosen by the flag it was given. oldPwd, newPwd and
 * newPhone are fields filled from the form at click time and read again by the chained calls.
 * Requesting an SMS code for the new phone starts a 60-second countdown that disables its button;
 * any failure ends the countdown early through finishCountDownTimer.
 */
package com.albeza.albeza_shop.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置: 修改登录密码、修改手机号(先验证登录密码), 设置支付密码, 更换结算卡
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener {

    /** 验证登录密码后要做的操作 */
    private static final int FLAG_UPDATE_PWD = 1;
    /**
     * Continues with the phone change; validationPwdApi sends any flag other than FLAG_UPDATE_PWD
     * down this path.
     */
    private static final int FLAG_UPDATE_PHONE = 2;

    private LinearLayout ll_update_pwd, ll_update_phone;
    private EditText et_old_pwd, et_new_pwd, et_new_pwd_confirm;
    private EditText et_phone_pwd, et_new_phone, et_phone_code;
    private Button btn_phone_code;
    private CountDownTimer mCountDownTimer;
    /**
     * Shared by both forms: oldPwd holds the current password from whichever form was submitted
     * last.
     */
    private String oldPwd, newPwd, newPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup;
    }

    @Override
    protected void initView() {
        ll_update_pwd = (LinearLayout) getViewById(R.id.ll_update_pwd);
        ll_update_phone = (LinearLayout) getViewById(R.id.ll_update_phone);
        et_old_pwd = (EditText) getViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) getViewById(R.id.et_new_pwd);
        et_new_pwd_confirm = (EditText) getViewById(R.id.et_new_pwd_confirm);
        et_phone_pwd = (EditText) getViewById(R.id.et_phone_pwd);
        et_new_phone = (EditText) getViewById(R.id.et_new_phone);
        et_phone_code = (EditText) getViewById(R.id.et_phone_code);
        btn_phone_code = (Button) getViewById(R.id.btn_phone_code);
        // 60 seconds in 1-second ticks; integer division shows whole seconds, so 59500 ms left
        // displays 59.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn_phone_code.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
            }

            // Re-enables the code button; finishCountDownTimer also calls this directly.
            public void onFinish() {
                btn_phone_code.setText("获取验证码");
                btn_phone_code.setEnabled(true);
            }
        };
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.hv_update_pwd, this);
        setViewOnclickListener(R.id.hv_update_phone, this);
        setViewOnclickListener(R.id.hv_pay_pwd, this);
        setViewOnclickListener(R.id.hv_change_card, this);
        setViewOnclickListener(R.id.btn_update_pwd, this);
        setViewOnclickListener(R.id.btn_update_phone, this);
        btn_phone_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hv_update_pwd://修改登录密码
                // Each tap on the header opens or collapses the password form.
                ll_update_pwd.setVisibility(ll_update_pwd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.hv_update_phone://修改手机号
                ll_update_phone.setVisibility(ll_update_phone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.hv_pay_pwd://设置支付密码
                goActivity(SetPayPwd1Activity.class);
                break;
            case R.id.hv_change_card://更换结算卡
                goActivity(ChangeCardActivity.class);
                break;
            case R.id.btn_update_pwd:
                // Stored in fields because updatePwdApi reads them again after validation
                // succeeds.
                oldPwd = et_old_pwd.getText().toString().trim();
                newPwd = et_new_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    showToast("请输入原密码");
                } else if (TextUtils.isEmpty(newPwd)) {
                    showToast(getString(R.string.please_input_pwd));
                } else if (!newPwd.equals(et_new_pwd_confirm.getText().toString().trim())) {
                    showToast(getString(R.string.two_pwd_not_match));
                } else {
                    // The confirm box is trimmed as well, so "abc " and "abc" count as equal.
                    validationPwdApi(FLAG_UPDATE_PWD);
                }
                break;
            case R.id.btn_phone_code://获取新手机号验证码
                newPhone = et_new_phone.getText().toString().trim();
                // The pattern starts with 1 and needs at least ten more digits after it, so the
                // shortest number it accepts has 11 digits.
                if (!ABRegUtil.isRegiest(newPhone, "^[1][0-9]+\\d{9}")) {
                    showToast(getString(R.string.reg_input_phone_hint));
                } else {
                    // Disabled before the request goes out; it comes back through the timer's
                    // onFinish, either after 60 seconds or early on failure.
                    btn_phone_code.setEnabled(false);
                    mCountDownTimer.start();
                    getMsgCode();
                }
                break;
            case R.id.btn_update_phone:
                // The phone form reuses oldPwd for its own password box, overwriting anything left
                // there by the password form.
                oldPwd = et_phone_pwd.getText().toString().trim();
                newPhone = et_new_phone.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    showToast(getString(R.string.please_input_pwd));
                } else if (!ABRegUtil.isRegiest(newPhone, "^[1][0-9]+\\d{9}")) {
                    showToast(getString(R.string.reg_input_phone_hint));
                } else if (TextUtils.isEmpty(et_phone_code.getText().toString().trim())) {
                    showToast(getString(R.string.input_captcha));
                } else {
                    // The SMS code is only checked for presence here; updatePhoneApi reads the box
                    // again when it sends.
                    validationPwdApi(FLAG_UPDATE_PHONE);
                }
                break;
        }
    }

    /**
     * Turns any encryption failure into an empty string; validationPwdApi treats that empty value
     * as the failure signal.
     */
    private String encPass(String pwd) {
        try {
            return EncRSA.EncPass(pwd);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 验证登录密码, 通过后修改密码或手机号
     */
    private void validationPwdApi(final int flag) {
        // Checked before the dialog and the request, so a failed encryption sends nothing.
        String encOldPwd = encPass(oldPwd);
        if (TextUtils.isEmpty(encOldPwd)) {
            showToast(getString(R.string.exception_getdata));
            return;
        }
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        // The account is identified by the phone in saved UserData, not by anything typed into the
        // forms.
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        params.put("password", encOldPwd);
        OkHttpClientManager.postAsyn(ApiUtil.my_validation_pwd_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("validationPwdApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else if (flag == FLAG_UPDATE_PWD) {
                        // This callback has already dismissed its dialog; the chained call shows
                        // its own.
                        updatePwdApi();
                    } else {
                        updatePhoneApi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.my_validation_pwd_url);
    }

    /**
     * 修改登录密码
     */
    private void updatePwdApi() {
        showProgressDialog();
        // Both passwords are encrypted again here; the already validated oldPwd is sent along with
        // the new one.
        final String encPwd = encPass(newPwd);
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        params.put("password", encPass(oldPwd));
        params.put("newPassword", encPwd);
        OkHttpClientManager.postAsyn(ApiUtil.my_update_pwd_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("updatePwdApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        UserData userData = UserData.getUserDataInSP();
                        // The saved user gets the new encrypted and plain password, and the plain
                        // one is also written under the "pwd" preference key.
                        userData.setPwd(encPwd);
                        userData.setDecPwd(newPwd);
                        userData.saveUserInfo();
                        PreferenceUtils.saveParam("pwd", newPwd);
                        showToast("登录密码修改成功");
                        // On success the fields are cleared and the form collapses, ready for
                        // another change.
                        et_old_pwd.setText("");
                        et_new_pwd.setText("");
                        et_new_pwd_confirm.setText("");
                        ll_update_pwd.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.my_update_pwd_url);
    }

    /**
     * 修改手机号
     */
    private void updatePhoneApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        // newPhone comes from the last tap on the update-phone button, not from the earlier code
        // request.
        params.put("newMobile", newPhone);
        params.put("code", et_phone_code.getText().toString().trim());
        params.put("password", encPass(oldPwd));
        OkHttpClientManager.postAsyn(ApiUtil.my_update_phone_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("updatePhoneApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        UserData userData = UserData.getUserDataInSP();
                        userData.setPhone(newPhone);
                        userData.saveUserInfo();
                        // Besides UserData, the new number is written under both the "phone" and
                        // "customerphonekey" preference keys.
                        PreferenceUtils.saveParam("phone", newPhone);
                        PreferenceUtils.saveParam("customerphonekey", newPhone);
                        showToast("手机号修改成功");
                        et_phone_pwd.setText("");
                        et_new_phone.setText("");
                        et_phone_code.setText("");
                        ll_update_phone.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.my_update_phone_url);
    }

    /**
     * 获取新手机号的验证码
     */
    private void getMsgCode() {
        Map<String, String> params = ApiUtil.getParams();
        // The code goes to the new number, with the update-phone message type from Constans.
        params.put("mobile_no", newPhone);
        params.put("type", Constans.MSG_UPDATEPHONE_TYPE);
        params.put("service_type", "1");
        // hmac is Md5.encode of the new phone followed by a fixed string.
        params.put("hmac", Md5.encode(newPhone + "YOUR_HMAC_SALT"));
        NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String error, Exception e) {
                showToast(getString(R.string.network_err));
                // Ending the countdown at once lets the user ask for another code without waiting.
                finishCountDownTimer();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getMsgCode : response = " + response);
                try {
                    JSONObject header = new JSONObject(response).getJSONObject("header");
                    if (header.getBoolean("succeed")) {
                        showToast("获取验证码成功");
                    } else {
                        showToast(header.getString("errMsg"));
                        finishCountDownTimer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                    finishCountDownTimer();
                }
            }
        });
    }

    /**
     * cancel alone does not call onFinish, so it is called by hand to restore the label and
     * re-enable the button.
     */
    private void finishCountDownTimer() {
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so onTick no longer updates the button after the screen is
        // destroyed.
        mCountDownTimer.cancel();
        OkHttpClientManager.cancel(ApiUtil.my_validation_pwd_url);
        OkHttpClientManager.cancel(ApiUtil.my_update_pwd_url);
        OkHttpClientManager.cancel(ApiUtil.my_update_phone_url);
    }
}
