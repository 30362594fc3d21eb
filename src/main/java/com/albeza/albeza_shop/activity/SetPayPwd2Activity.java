/*
 * Collects a six-digit payment password twice, encrypts it with EncRSA and posts it with the saved
 * phone and merchant number. When the header reports success, the saved UserData is marked as
 * having a payment password, written back, and the screen closes. Any failure leaves the screen
 * open with a toast.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.EditText;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 设置支付密码(短信验证码校验通过后)
 */
public class SetPayPwd2Activity extends BaseActivity implements View.OnClickListener{
	EditText ed_pwd;
	EditText ed_pwd_confirm;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_set_pay_pwd2;
	}

	@Override
	protected void initView() {
		ed_pwd = (EditText)getViewById(R.id.et_pay_pwd);
		ed_pwd_confirm = (EditText)getViewById(R.id.et_pay_pwd_confirm);
	}

	@Override
	protected void eventOnClick() {
		getViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_commit:
				String pwd = ed_pwd.getText().toString();
				// matches needs the whole untrimmed string to be exactly six digits: "123456"
				// passes, while "12345", "12a456" or a trailing space fail. The confirm box is
				// only compared for equality, which already implies the same format.
				if(!pwd.matches("\\d{6}")){
					showToast("请输入6位数字支付密码");
				} else if(!pwd.equals(ed_pwd_confirm.getText().toString())){
					showToast(getString(R.string.two_pwd_not_match));
				} else{
					commitPayPwdApi(pwd);
				}
				break;
		}
	}

	/**
	 * 提交支付密码(登录公钥加密)
	 */
	private void commitPayPwdApi(String pwd) {
		String encPwd;
		try {
			// Encryption runs before any request is built; if it throws, nothing is sent.
			encPwd = EncRSA.EncPass(pwd);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.exception_getdata));
			return;
		}
		Map<String, String> params = ApiUtil.getParams();
		params.put("mobile", UserData.getUserDataInSP().getPhone());
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("payPwd", encPwd);
		showProgressDialog();
		OkHttpClientManager.postAsyn(ApiUtil.commit_pay_pwd_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				LogUtils.d("commitPayPwdApi : response = "+response);
				try {
					JsonHeader jsonHeader = new Gson().fromJson(response,JsonHeader.class);
					if(!jsonHeader.getHeader().getSucceed()){
						showToast(jsonHeader.getHeader().getErrMsg());
					} else {
						// The flag is set on the saved user and written back with saveUserInfo.
						UserData userData = UserData.getUserDataInSP();
						userData.setPay_pwd(true);
						userData.saveUserInfo();
						showToast("支付密码设置成功");
						finish();
					}
				}catch (Exception e){
					e.printStackTrace();
					showToast(getString(R.string.exception_getdata));
				}
			}
		},ApiUtil.commit_pay_pwd_url);
	}
}
