/*
 * Adds a clerk, or changes a clerk's password and deletes that clerk, depending on the int extra
 * "clerk" (1 adds, 2 modifies). The SMS button checks the phone, asks for a code and starts a
 * 60-second countdown that keeps the button disabled; any failure ends the countdown early.
 * Confirm checks the phone, code, both passwords and, when adding, the name. It then disables
 * itself and posts the add or the password change with an RSA-encrypted password. A successful
 * reply closes the screen. Delete runs after a confirmation dialog. onClick fills phone, smsCode,
 * pwd1 and clerkName before the request methods read them.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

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
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加修改店员页面
 *
 */
public class ModifyClerkActivity extends BaseActivity implements View.OnClickListener,
		TitleBar.RightBtnOnClickListener {

	/**
	 * Values of the "clerk" extra. Any other value, including the default 0, sets up no mode, and
	 * confirm then sends nothing after its checks pass.
	 */
	private final int ADD = 1;
	private final int MODIFY = 2;
	private TitleBar titleBar;
	private LeftRightText modifyNameLrt;
	/**
	 * Each request method replaces this with a fresh map from ApiUtil.getParams.
	 */
	private Map<String, String> params;
	private LabelEditText phoneLet;
	private LabelEditText smsCodeLet;
	private LabelEditText addNameLet;
	private LabelEditText pwdLet;
	private LabelEditText pwd2Let;
	private String phone;
	private String smsCode;
	private String pwd1;
	private String pwd2;
	private String clerkName;
	/**
	 * Passed by the clerk list, and sent as "userId" when deleting.
	 */
	private String uerId;

	private Button smsBtn;
	private Button confirmBtn;
	private int flag;
	private Intent intent;
	private CountDownTimer mCountDownTimer;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_modify_clerk;
	}

	@Override
	protected void initView() {
		titleBar = getViewById(R.id.titleBar);
		modifyNameLrt = getViewById(R.id.lrt_clerk_modify_name);
		phoneLet = getViewById(R.id.let_clerk_phone);
		smsBtn = getViewById(R.id.btn_clerk_sms_code);
		smsCodeLet = getViewById(R.id.let_clerk_input_code);
		smsCodeLet.setFilter(6);
		addNameLet = getViewById(R.id.let_clerk_add_name);
		pwdLet = getViewById(R.id.let_clerk_password);
		pwd2Let = getViewById(R.id.let_clerk_password_confirm);
		confirmBtn = getViewById(R.id.btn_confirm);

		intent = getIntent();
		flag = intent.getIntExtra("clerk", 0);
		if (flag != 0) {
			switch (flag) {
			case ADD:
				modifyNameLrt.setVisibility(View.GONE);
				addNameLet.setVisibility(View.VISIBLE);
				titleBar.setTitleText(getResources().getString(R.string.add_clerk));
				break;
			case MODIFY:
				modifyNameLrt.setVisibility(View.VISIBLE);
				addNameLet.setVisibility(View.GONE);
				titleBar.setTitleText(getResources().getString(R.string.modify_clerk_pwd));
				titleBar.setShowRight(View.VISIBLE);
				titleBar.setRightText(getResources().getString(R.string.delete_clerk));
				// In modify mode the title bar's right button offers deletion, with this activity
				// registered as its listener.
				titleBar.setRightBtnOnClickListener(this);
				//店员列表传过来的，存到里面
				clerkName = intent.getStringExtra("name");
				uerId = intent.getStringExtra("uerId");
				if (!TextUtils.isEmpty(clerkName)) {
					modifyNameLrt.setRightText(clerkName);
				}
				phone = intent.getStringExtra("phone");
				if (phone != null) {
					// Removes every "dy" from the passed phone; for example, "dy12345678901"
					// becomes "12345678901".
					phone = phone.replaceAll("dy","");
				}
				if (!TextUtils.isEmpty(phone)) {
					phoneLet.setEditContent(phone);
					// The phone cannot be edited in modify mode because it is sent as "mobile" to
					// pick the clerk whose password changes.
					phoneLet.setEnableEdit(false);
				}
				break;
			}

		}
	}

	@Override
	protected void eventOnClick() {
		smsBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		// Counts down for 60 seconds with one tick per second; a tick at 59 500 ms left shows 59.
		mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				smsBtn.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				smsBtn.setText("获取验证码");
				smsBtn.setEnabled(true);
			}
		};
	}

	@Override
	public void onClick(View v) {
		// phone is re-read from the field on every click. The SMS branch checks a trimmed copy,
		// but getCaptchaApi sends this value.
		phone = phoneLet.getEditContent();
		switch (v.getId()) {
		case R.id.btn_clerk_sms_code:
			// Accepts exactly 11 digits, the first being 1.
			if (ABRegUtil.isRegiest(phoneLet.getEditContent().trim(), "^[1][0-9]\\d{9}$")) {
				getCaptchaApi();
				// Stays disabled until the timer finishes or finishCountDownTimer runs.
				smsBtn.setEnabled(false);
				mCountDownTimer.start();
			} else {
				showToast("手机号不正确");
			}
			break;
		case R.id.btn_confirm:
			if (!ABRegUtil.isRegiest(phone, "^[1][0-9]\\d{9}$")) {
				showToast(getResources().getString(R.string.please_input_right_phone));
				return;
			}
			smsCode = smsCodeLet.getEditContent();
			if (TextUtils.isEmpty(smsCode)) {
				showToast(getResources().getString(R.string.input_captcha));
				return;
			}
			pwd1 = pwdLet.getEditContent();
			pwd2 = pwd2Let.getEditContent();
			if (TextUtils.isEmpty(pwd1)) {
				showToast(getResources().getString(R.string.please_input_pwd));
				return;
			} else if (TextUtils.isEmpty(pwd2)) {
				showToast(getResources().getString(R.string.please_ensure_password));
				return;
			} else if (!pwd1.equals(pwd2)) {
				showToast(getResources().getString(R.string.two_pwd_not_match));
				return;
			}

			// Confirm is disabled before posting and re-enabled in both callbacks, so a second tap
			// cannot send a duplicate request.
			switch (flag) {
			case ADD:
				clerkName = addNameLet.getEditContent();
				if (TextUtils.isEmpty(clerkName)) {
					showToast(getResources().getString(R.string.input_clerk_name));
					return;
				}
				confirmBtn.setEnabled(false);
				addClerkApi();
				break;
			case MODIFY:
				confirmBtn.setEnabled(false);
				modifyPassWordApi();
				break;
			}
			break;
		case R.id.tv_right:
            // Deletion happens only after the positive button; the negative button just closes the
            // dialog.
            final CustomDialog dialog = new CustomDialog(this, 0);
            dialog.setMessage("是否删除店员？").show();
            dialog.setTitles("温馨提示");
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteClerkApi();
                }
            });
			break;
		}
	}

	/**
	 * 添加店员
	 */
	public void addClerkApi() {
		showProgressDialog();
		params = ApiUtil.getParams();
		params.put("newMobile", phone);
		params.put("code", smsCode);
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("storeName", clerkName);

		try {
			// If encryption throws, the add request is still posted, without a "pwd" entry.
			String encPwd = EncRSA.EncPass(pwd1);
			params.put("pwd",encPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "mobile" is the logged-in user's phone, while "newMobile" is the clerk's.
		params.put("mobile", UserData.getUserDataInSP().getPhone());

		OkHttpClientManager.postAsyn(ApiUtil.add_clerk, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
				confirmBtn.setEnabled(true);
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				confirmBtn.setEnabled(true);
				LogUtils.d(" addClerk :onResponse = " + response);
				Gson gson = new Gson();
				JsonHeader header = gson.fromJson(response, JsonHeader.class);
				// The server's errMsg is shown whether or not the request succeeded; only success
				// closes the screen.
				showToast(header.getHeader().getErrMsg());
				if (header.getHeader().getSucceed()) {
					finish();
				}
			}
		}, ApiUtil.add_clerk);
	}

	/**
	 * 修改店员密码
	 */
	public void modifyPassWordApi() {
		showProgressDialog();

		params = ApiUtil.getParams();
		params.put("mobile", phone);
		try {
			String encPwd = EncRSA.EncPass(pwd1);
			params.put("pwd",encPwd);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("加密出错");
			// The password change request is not sent when encryption fails.
			return;
		}
		params.put("code", smsCode);

		OkHttpClientManager.postAsyn(ApiUtil.update_clerk_Info, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
				confirmBtn.setEnabled(true);
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				confirmBtn.setEnabled(true);
				LogUtils.d(" addClerk :onResponse = " + response);
				Gson gson = new Gson();
				JsonHeader header = gson.fromJson(response, JsonHeader.class);
				showToast(header.getHeader().getErrMsg());
				// A successful password change closes the screen; failure leaves the inputs in
				// place for another try.
				if (header.getHeader().getSucceed()) {
					finish();
				}
			}
		}, ApiUtil.update_clerk_Info);
	}

	/**
	 * 删除店员
	 */
	public void deleteClerkApi() {
		params = ApiUtil.getParams();
		params.put("userId", uerId);
		OkHttpClientManager.postAsyn(ApiUtil.delete_clerk, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				Gson gson = new Gson();
				JsonHeader header = gson.fromJson(response, JsonHeader.class);
				showToast(header.getHeader().getErrMsg());
				// After a successful delete the screen closes and the clerk list becomes visible
				// again.
				if (header.getHeader().getSucceed()) {
					finish();
				}
			}
		}, ApiUtil.delete_clerk);
	}

	/**
	 * 获取短信验证码
	 */
	public void getCaptchaApi() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("mobile_no", phone);
		// The SMS type depends on the mode; with any other flag no "type" is sent.
		switch (flag) {
		case ADD:
			params.put("type", Constans.MSG_ADD_MODIFY_TYPE);
			break;
		case MODIFY:
			params.put("type", Constans.MSG_UPDATE_MODIFY_PWD_TYPE);
			break;
		}

		params.put("service_type", "1");
		// hmac is the MD5 of the phone followed by a fixed suffix.
		params.put("hmac", Md5.encode(phone + "HMAC_SALT_PLACEHOLDER"));
		NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {
			@Override
			public void onError(String error, Exception e) {
				dismissProgressDialog();
				LogUtils.d("registerApi onError : ");
				showToast(getString(R.string.network_err));
				// Ends the countdown at once so the user can ask for a new code.
				finishCountDownTimer();
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				LogUtils.d("register : onResponse = " + response);
				try {
					JSONObject object = new JSONObject(response).getJSONObject("header");

					if (object.getBoolean("succeed")) {
						showToast("获取验证码成功");
					} else {
						showToast(object.getString("errMsg"));
						// A refusal from the server also ends the countdown and re-enables the
						// button.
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

	private void finishCountDownTimer() {
		mCountDownTimer.cancel();
		// cancel alone does not call onFinish, so it is called directly to restore the label and
		// enable the button.
		mCountDownTimer.onFinish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The countdown does not outlive the screen being stopped; on return the SMS button is
		// enabled with its plain label.
		finishCountDownTimer();
	}
}
