/*
 * Handles the first step of setting the payment password: the user requests an SMS code for the
 * stored phone number and enters it, and once the server accepts the code the next screen,
 * SetPayPwd2Activity, opens. As soon as the request goes out, the send button is disabled and a
 * 60-second countdown starts. A failed send, or leaving the page through onStop, cuts the
 * countdown short so the button can be used again. eventOnClick creates the timer, so it must run
 * before a click or onStop uses it.
 */
package com.albeza.albeza_shop.activity;

import android.annotation.TargetApi;
import android.os.Build;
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
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwd1Activity extends BaseActivity implements View.OnClickListener{
	Button btnMsgCode;
	EditText ed_code;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_set_pay_pwd1;
	}


	@Override
	protected void initView() {
		ed_code=(EditText)getViewById(R.id.et_msgcode);
		btnMsgCode = (Button)getViewById(R.id.btn_msg);

	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void eventOnClick() {
		btnMsgCode.setOnClickListener(this);
		getViewById(R.id.btn_next).setOnClickListener(this);
		// Ticks once a second for 60 s; the label shows whole seconds left through integer
		// division, so about 42500 ms left shows (42).
		mCountDownTimer = new CountDownTimer(60000,1000) {
			public void onTick(long l) {
				btnMsgCode.setText("获取验证码(" + l / 1000 + ")");
			}
			@Override
			public void onFinish() {
				btnMsgCode.setText("获取验证码");
				btnMsgCode.setEnabled(true);
			}
		};
	}


	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// Only an empty code is blocked here; whether the code is correct is left to the
				// server.
				if(TextUtils.isEmpty(ed_code.getText().toString())){
					showToast("请输入验证码");
				} else{
					validationCodeApi();
				}
				break;
			case R.id.btn_msg:
				getMsgCode();
				// The button is locked and the countdown started without waiting for the send
				// result; the failure paths in getMsgCode undo this.
				btnMsgCode.setEnabled(false);
				mCountDownTimer.start();
				break;
		}
	}
	/**
	 * 校验验证码
	 */
	private void validationCodeApi() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("code", ed_code.getText().toString());
		// This is the same stored phone number that getMsgCode sent the code to.
		params.put("mobile", UserData.getUserDataInSP().getPhone());
		OkHttpClientManager.postAsyn(ApiUtil.validation_code_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				LogUtils.d("validationCodeApi : response = "+response);

				try {
					// A Gson parse error, or a reply without a header, falls into the catch below
					// and shows the generic data error.
					JsonHeader jsonHeader = new Gson().fromJson(response,JsonHeader.class);
					if(!jsonHeader.getHeader().getSucceed()){
						showToast(jsonHeader.getHeader().getErrMsg());
					} else {
						// Finishing takes this step off the back stack, so pressing back on the
						// next screen does not return here.
						goActivity(SetPayPwd2Activity.class);
						finish();
					}
				}catch (Exception e){
					e.printStackTrace();
					showToast(getString(R.string.exception_getdata));
				}

			}
		},ApiUtil.validation_code_url);
	}

	/**
	 * 获取验证码
	 */
	private void getMsgCode() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("mobile_no", UserData.getUserDataInSP().getPhone());
		params.put("type", Constans.MSG_SETTINT_PAY_PWD_TYPE);
		params.put("service_type", "1");
		// hmac is the MD5 of the stored phone number followed by a fixed string; it is computed
		// from the same number sent as mobile_no.
		params.put("hmac", Md5.encode(UserData.getUserDataInSP().getPhone()+ "YOUR_HMAC_SALT"));

		NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {
			@Override
			public void onError(String error, Exception e){
				dismissProgressDialog();
				LogUtils.d("registerApi onError : ");
				showToast(getString(R.string.network_err));
				finishCountDownTimer();
			}

			@Override
			public void onResponse(String response){
				dismissProgressDialog();
				LogUtils.d("register : onResponse = "+ response);
				try {
					JSONObject jsonO = new JSONObject(response);
					JSONObject header = jsonO.getJSONObject("header");
					// 根据succeed字段的值判断验证码是否获取成功
					if (header.getBoolean("succeed")) {
						showToast("获取验证码成功");
					} else {
						showToast(header.getString("errMsg"));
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

	private CountDownTimer mCountDownTimer;

	/**
	 * cancel stops further ticks, and calling onFinish directly restores the label and re-enables
	 * the button at once.
	 */
	private void finishCountDownTimer(){
		mCountDownTimer.cancel();
		mCountDownTimer.onFinish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the page stops the countdown, so the button is enabled on return even if 60 s
		// have not passed.
		finishCountDownTimer();
	}
}
