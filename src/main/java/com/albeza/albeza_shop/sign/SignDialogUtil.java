/*
 * Singleton that drives the sign-in flow through three `SignMainDialog` subclasses, with sign-in
 * data kept in public static fields that the dialogs read. `sign()` builds all three dialogs and
 * shows the alert dialog on the first call, or the sign-in dialog after that. The alert's OK
 * switches to the sign-in dialog, whose OK calls `signApi`. A successful reply swaps in the
 * success dialog, stores `remaining` and broadcasts `com.cn.albeza.sign.succ`. The success
 * dialog's OK closes it and drops all three references.
 */
package com.albeza.albeza_shop.sign;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 签到
 */
public class SignDialogUtil {
	public static boolean success = false;
	public static String sign_price = "";
	public static String sign_time = "";
	/**
	 * 1 means the next `sign()` shows the alert dialog first; `sign()` sets it to 0, so later
	 * calls in the same process open the sign-in dialog directly.
	 */
	public static int first_sign_in = 1;
	public static int remaining = 0;
	public static String advertising = "";
	public static String adverImgurl = "";
	public static String adUrl = "";
	public static String adId = "";
	public static String description = "";
	
	private static volatile SignDialogUtil instance = null;
	private SignDialogUtil() {}
	/**
	 * Double-checked locking; the `volatile` field lets other threads see a fully built instance
	 * without taking the lock.
	 */
	public static SignDialogUtil getInstance() {
		if (instance == null) {
			synchronized (SignDialogUtil.class) {
				if (instance == null) {
					instance = new SignDialogUtil();
				}
			}
		}
		return instance;
	}
	
	SignMainDialog signOkDialog;
	SignMainDialog signAlertDialog;
	SignMainDialog signInDialog;
	Context mContext;
	
	/**
	 * All three dialogs are rebuilt on each call, so they pick up the static values current at
	 * that moment. This must run before any listener fires, because the listeners use these
	 * fields.
	 */
	public void sign(Context context) {
		mContext = context;
		signOkDialog = new SignOkDialog(context,listener_ok);
		signAlertDialog = new SignAlertDialog(context,listener_alert);
		signInDialog = new SignInDialog(context,listener_in);
		if (first_sign_in == 1) {
			first_sign_in = 0;
			signAlertDialog.show();
		} else {
			signInDialog.show();
		}
	}
	
	private void signApi() {
		// The request sends the stored merchant number, this device's JPush registration ID and a
		// fixed `dev_type` of "1".
		Map<String, String> params = ApiUtil.getParams();
		params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
		params.put("dev_id", JPushInterface.getRegistrationID(mContext));
		params.put("dev_type", "1");
		OkHttpClientManager.postAsyn(ApiUtil.sign_in_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(MyApplication.getInstance(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				// On a network error the sign-in dialog stays open and `doResult` re-enables its
				// button for a retry.
				signInDialog.doResult();
			}
			
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				try {
					JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
					if (jsonHeader.getHeader().getSucceed()) {
						if (signInDialog.isShowing()) {
							signInDialog.dismiss();
						}
						// The success dialog is shown before the body is parsed. If `body` or
						// `remaining` is missing, it stays visible, the catch toast appears and
						// `remaining` keeps its old value.
						signOkDialog.show();
						JSONObject j = new JSONObject(response);		
						JSONObject jb = j.getJSONObject("body");
						// remaining is stored before the broadcast, so receivers of
						// "com.cn.albeza.sign.succ" read the new value.
						remaining = jb.getInt("remaining");
						LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(
								new Intent("com.cn.albeza.sign.succ"));
					} else {
						Toast.makeText(MyApplication.getInstance(), jsonHeader.getHeader().getErrMsg(), Toast.LENGTH_LONG).show();
						signInDialog.doResult();
						// A reply whose header reports failure shows the server's message, resets
						// the button and closes the sign-in dialog.
						signInDialog.dismiss();
					}
				} catch (Exception e) {
					Toast.makeText(MyApplication.getInstance(), "服务器异常，请稍后重试", Toast.LENGTH_LONG).show();
					// Any parse failure leaves the sign-in dialog open with its button enabled
					// again.
					signInDialog.doResult();
				}
			}
		});
	}
	
	View.OnClickListener listener_alert = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			signInDialog.show();
			signAlertDialog.dismiss();
		}
	};
	
	View.OnClickListener listener_in = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			signApi();
		}
	};
	
	View.OnClickListener listener_ok = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			signOkDialog.dismiss();
			// After this, the dialog references are null until `sign()` is called again, so no
			// other listener may run in between.
			signAlertDialog = null;
			signInDialog = null;
			signOkDialog = null;
		}
	};
}
