/*
 * Final step of registration or password recovery. The caller passes intent_flag, the phone number
 * and the SMS code, and the user enters a new login password twice. The password is RSA-encrypted
 * and posted with the phone and code, to the register URL when intent_flag is "register" and to
 * the update-password URL otherwise. A successful registration saves the phone and both password
 * forms in UserData and opens RegSucceedActivity; a successful reset only closes the screen.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 设置密码: 注册(register)或忘记密码(reset_pwd)时短信验证通过后设置登录密码
 */
public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private EditText et_pwd, et_pwd_confirm;
    private Button btn_commit;
    /**
     * pwd and encPwd are kept as fields because the response callback saves both after a
     * registration.
     */
    private String intentFlag, phone, code, pwd, encPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pwd;
    }

    @Override
    protected void initView() {
        intentFlag = bundle.getString("intent_flag");
        phone = bundle.getString("phone");
        code = bundle.getString("code");
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        et_pwd = (EditText) getViewById(R.id.et_pwd);
        et_pwd_confirm = (EditText) getViewById(R.id.et_pwd_confirm);
        btn_commit = (Button) getViewById(R.id.btn_commit);
        // Only "reset_pwd" gets the reset title; any other value, including null or "register",
        // shows the set-password title.
        if ("reset_pwd".equals(intentFlag)) {
            titleBar.setTitleText("重置密码");
        } else {
            titleBar.setTitleText("设置密码");
        }
    }

    @Override
    protected void eventOnClick() {
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Trimmed, so leading and trailing spaces are dropped before the comparison and
                // the encryption.
                pwd = et_pwd.getText().toString().trim();
                String pwdConfirm = et_pwd_confirm.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast(getString(R.string.please_input_pwd));
                } else if (TextUtils.isEmpty(pwdConfirm)) {
                    showToast(getString(R.string.please_ensure_password));
                } else if (!pwd.equals(pwdConfirm)) {
                    showToast(getString(R.string.two_pwd_not_match));
                } else {
                    setPwdApi();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册提交 register_url, 忘记密码提交 update_pwd_url; 密码用登录公钥加密
     */
    private void setPwdApi() {
        try {
            // A failed encryption stops here, before any request or progress dialog.
            encPwd = EncRSA.EncPass(pwd);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("密码加密失败，请返回登录页重试");
            return;
        }
        // Only the exact flag "register" selects register_url; "reset_pwd", null and any other
        // value post to update_pwd_url.
        final boolean isRegister = "register".equals(intentFlag);
        // The chosen URL also serves as the request tag passed to postAsyn.
        final String url = isRegister ? ApiUtil.register_url : ApiUtil.update_pwd_url;
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", phone);
        params.put("password", encPwd);
        params.put("code", code);
        showProgressDialog();
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("setPwdApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else if (isRegister) {
                        // 注册成功页用保存的手机号和加密密码登录
                        UserData userData = UserData.getInstance();
                        // Both the encrypted password and the plain text entered here are saved
                        // along with the phone before saveUserInfo writes them out.
                        userData.setPhone(phone);
                        userData.setPwd(encPwd);
                        userData.setDecPwd(pwd);
                        userData.saveUserInfo();
                        goActivity(RegSucceedActivity.class);
                        finish();
                    } else {
                        // 回到登录页
                        showToast("密码重置成功，请重新登录");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both URLs are cancelled because either one may be the pending request.
        OkHttpClientManager.cancel(ApiUtil.register_url);
        OkHttpClientManager.cancel(ApiUtil.update_pwd_url);
    }
}
