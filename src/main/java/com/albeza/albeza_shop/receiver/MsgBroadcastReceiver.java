/*
 * Listens for JPush broadcasts and turns two kinds of them into in-process local broadcasts. A
 * custom message whose JSON `ope_type` is "1" or "2" becomes a broadcast with `tag`="red" on the
 * message-activity action. A system notification with one fixed title has its extra JSON
 * forwarded, with `amount` and `successCode`, on the payment-result action. Registration and
 * notification-opened actions are accepted but do nothing. Both parse paths catch every exception
 * and only log, so a malformed payload ends the handling quietly instead of throwing out of
 * `onReceive`.
 */
package com.albeza.albeza_shop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.albeza.box.alipay.CustomApplcation;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;

import org.json.JSONObject;

/**
 * 接收jpush广播
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

	CustomDialog mCustomDialog;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 自定义消息
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			parseMessage(msg);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 系统通知
			bundle.getString(JPushInterface.EXTRA_ALERT);
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// 获取额外字段
			String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtils.d("收到推送通知");
			LogUtils.d("msg=" + msg);
			// The literal is on the left, so a null title is just a non-match. Any title that is
			// not exactly this text is only logged.
			if ("您有一笔新的微信收款".equals(title)) {
				showNetPayResultAct(msg);
			} else {
				LogUtils.d("msg else");
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
		}
	}

	private void showNetPayResultAct(String msg) {
		LogUtils.d("msg = " + msg);
		try {
			// `msg` must be a JSON object with `amount` and `successCode`; if either is missing,
			// `getString` throws and no broadcast goes out. Example:
			// `{"amount":"12.50","successCode":"A1"}` gives `amountK`="12.50" and `codeK`="A1".
			JSONObject jsonObject = new JSONObject(msg);
			String amount = jsonObject.getString("amount");
			String successCode = jsonObject.getString("successCode");
			Intent intent = new Intent("com.albeza.albeza_shop.WxPayResultActivity");
			intent.putExtra("amountK", amount);
			intent.putExtra("codeK", successCode);
			// The local broadcast stays inside this process and reaches only receivers registered
			// for this exact action string.
			LocalBroadcastManager.getInstance(CustomApplcation.getInstance()).sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d("解析推送通知出错啦");
		}
	}

	private void parseMessage(String msg) {
		LogUtils.d("msg = " + msg);
		try {
			JSONObject jsonObject = new JSONObject(msg);
			// The `msg` key is required even though its value is not kept; if it is missing, the
			// catch block runs whatever `ope_type` holds.
			jsonObject.getString("msg");
			String ope_type = jsonObject.getString("ope_type");
			if ("1".equals(ope_type) || "2".equals(ope_type)) {
				Intent intent = new Intent("com.albeza.albeza_shop.activity.MessageActivity");
				intent.putExtra("tag", "red");
				LocalBroadcastManager.getInstance(CustomApplcation.getInstance()).sendBroadcast(intent);
			} else {
				LogUtils.d("和签到返注册返无关消息");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d("解析推送消息出错啦");
		}
	}

	/**
	 * From API 23 on, without overlay permission, this opens the system overlay-permission screen
	 * for this package and returns false; otherwise it returns true. `NEW_TASK` is needed because
	 * the activity is started from the application context.
	 */
	private boolean reqAlertPermission(Context context) {
		// 6.0以上需要申请android.permission.SYSTEM_ALERT_WINDOW
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
			Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
			return false;
		}
		return true;
	}


}
