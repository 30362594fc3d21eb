/*
 * Shown after a successful registration, where either button logs the stored account in again and
 * then opens the home screen or the follow-up registration screen. onClick records which button
 * was pressed in iscomeing and calls loginApi. The async callback of loginApi copies the login
 * body into the UserData singleton, persists it, and writes the phone, password and merchant
 * number to preferences. For one package name, a second request in isShowCustomerApi decides the
 * "customerkey" preference; for every other package that flag is written false. Navigation and
 * finish happen only inside these callbacks, after the flag has been saved.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.LoginModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 注册成功页面
 */
public class RegSucceedActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private Button btn_go, btn_perfect;
    /**
     * Set by onClick before each login request and read in the response callbacks: true leads to
     * HomeActivity, false to IntoRegActivity.
     */
    private boolean iscomeing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_succeed;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        btn_go = (Button) getViewById(R.id.btn_go);
        btn_perfect = (Button) getViewById(R.id.btn_perfect);
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenSwitch.finish(mContext);
            }
        });
        btn_go.setOnClickListener(this);
        btn_perfect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                iscomeing = true;
                loginApi();
                break;
            case R.id.btn_perfect:
                iscomeing = false;
                loginApi();
                break;
            default:
                break;
        }
    }

    /**
     * Logs in with the phone and password held in the stored user data. It also sends this
     * device's JPush registration ID as device_id, with device_type fixed to the string "1".
     */
    private void loginApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        params.put("password", UserData.getUserDataInSP().getPwd());
        params.put("device_id", JPushInterface.getRegistrationID(mContext));
        params.put("device_type", "1");
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.login_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The dialog is dismissed in both callbacks, and a network error leaves the user
                // on this page so they can press a button again.
                dismissProgressDialog();
                LogUtils.d("login  onError : ");
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("login : onResponse = " + response);
                dismissProgressDialog();
                LoginModel infoModel = new Gson().fromJson(response, LoginModel.class);
                // The header's succeed flag picks the branch; on failure the server's errMsg is
                // shown and no user data or preference is changed.
                if (!infoModel.getHeader().getSucceed()) {
                    showToast(infoModel.getHeader().getErrMsg());
                } else {
                    // Each body field is copied into the shared UserData instance before
                    // saveUserInfo runs, so the persisted copy holds all of them.
                    LoginModel.BodyEntity bodyModel = infoModel.getBody();
                    UserData userData = UserData.getInstance();
                    userData.setUserId(bodyModel.getUser_id());
                    userData.setUserName(bodyModel.getUser_name());
                    userData.setMerchantName(bodyModel.getMerchantName());
                    userData.setPhone(bodyModel.getMobilephone());
                    userData.setMerStatus(bodyModel.getMerStatus());
                    userData.setMerchantNo(bodyModel.getEntity_id());
                    userData.setManage(bodyModel.getManage());
                    userData.setBp_type(bodyModel.getBp_type());
                    userData.setPay_pwd(bodyModel.isPay_pwd());
                    // The super-push and card fields are copied only when the package name is
                    // neither of the two listed ones; in those builds these setters are not called
                    // at all.
                    if (!"com.albeza.albeza_shop_zhzf".equals(getPackageName()) && !"com.albeza.albeza_shop_zhf".equals(getPackageName())) {
                        userData.setShowSuperPush(bodyModel.getShowSuperPush());
                        userData.setRecommendedSource(bodyModel.getRecommendedSource());
                        userData.setSuperPushMsg(bodyModel.getSuperPushMsg());
                        userData.setShowMyCard(bodyModel.getShowMyCard());
                    }
                    userData.setSuperPushBpId(bodyModel.getSuperPushBpId());
                    userData.setAgentNo(bodyModel.getAgentNo());
                    userData.setParentNode(bodyModel.getParentNode());
                    userData.setCmAgentNo(bodyModel.getCmAgentNo());
                    userData.setAgentControl(bodyModel.getAgentControl());
                    userData.setNewFlag(bodyModel.getNewFlag());
                    userData.setPerAgent(bodyModel.getPerAgent());
                    userData.setHpId(bodyModel.getHpId());
                    userData.setUserCode(bodyModel.getUserCode());
                    userData.setAlly(bodyModel.getAlly());
                    userData.saveUserInfo();
                    PreferenceUtils.saveParam("phone", userData.getPhone());
                    // The password saved here comes from getDecPwd, not from the getPwd value that
                    // was sent in the request.
                    PreferenceUtils.saveParam("pwd", userData.getDecPwd());
                    PreferenceUtils.saveParam("customerphonekey", userData.getPhone());
                    PreferenceUtils.saveParam("merchantnokey", userData.getMerchantNo());
                    // Only this package makes the extra customer request before navigating; every
                    // other package stores customerkey as false and navigates at once.
                    if ("com.albeza.albeza_shop_zhzf".equals(getPackageName())) {
                        isShowCustomerApi();
                    } else {
                        PreferenceUtils.saveParam("customerkey", false);
                        if (iscomeing) {
                            goActivity(HomeActivity.class);
                        } else {
                            goActivity(IntoRegActivity.class);
                        }
                        finish();
                    }
                }
            }
        }, ApiUtil.login_url);
    }

    /**
     * Asks the server about the customer feature for the current merchant, reading the merchant
     * number from UserData, which loginApi must already have filled. A succeed header stores
     * customerkey as true and anything else stores false; in both cases the same iscomeing-based
     * navigation as loginApi follows.
     */
    private void isShowCustomerApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getInstance().getMerchantNo());
        if ("com.albeza.albeza_shop_zhzf".equals(getPackageName())) {
            params.put("activityNo", "022");
        }

        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.show_customer_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject head = json.getJSONObject("header");
                    boolean flage = head.getBoolean("succeed");
                    if (flage) {
                        PreferenceUtils.saveParam("customerkey", true);
                    } else {
                        PreferenceUtils.saveParam("customerkey", false);
                    }
                    if (iscomeing) {
                        goActivity(HomeActivity.class);
                    } else {
                        goActivity(IntoRegActivity.class);
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.show_customer_url);
    }
}
