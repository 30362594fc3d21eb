/*
 * Lets the user connect a card reader by Bluetooth, which needs location permission first, or by
 * audio jack, through DeviceDialog, and drops any existing connection on entry. The "intent_flag"
 * extra decides what happens once the dialog reports a device. Some flags return the device serial
 * as "_ksn" with result code 100. Others post the merchant number, source and device KSN to the
 * gather-code API and open CardActivity. The shared payMangerUtil holds the connection state, and
 * the bundle field is rebuilt before each hand-off.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.DeviceDialog;
import com.albeza.albeza_shop.model.GatherCodeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 连接设备：蓝牙+声音
 */
public class ConnectDeviceActivity extends BaseActivity implements View.OnClickListener {
	private TitleBar titleBar;
	private Button btn_connectBluetooth;
	private Button btn_insertVoice;
	/**
	 * Overwritten in initView by the "intent_flag" extra; if that extra is missing this becomes
	 * null and showDeviceDialog attaches no listener.
	 */
	private String flag ="connect_into";
	private String froMoney;
	/**
	 * Sent as the "source" request parameter and forwarded to CardActivity by goReceiverActivity;
	 * initView falls back to "1" when the extra is absent.
	 */
	private String source = "1";
	/**
	 * Re-read from payMangerUtil before each use; getGatherCodeApi takes the device KSN from it.
	 */
	private PayManger payManger = null;
	private DeviceDialog mDeviceDialog;
	
	AnimationDrawable blueAnim;
	AnimationDrawable voiceAnim;
	private ImageView iv_blue;
	private ImageView iv_voice;
	private PayMangerUtil payMangerUtil;
	private static final int REQUEST_FINE_LOCATION= 1;
	private final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_connec_device;
	}
	
	@Override
	protected void initView() {
		// Also selects where getGatherCodeApi sends the user on success.
		flag = bundle.getString("intent_flag");
		froMoney = bundle.getString("frozen_money");

		source = bundle.getString("pay_source", "1");
		titleBar = getViewById(R.id.title_bar);
		iv_blue = getViewById(R.id.iv_blue);
		// The layout image must hold an AnimationDrawable, or this cast throws. The animation is
		// started in onStart and onResume and stopped in onPause.
		blueAnim = (AnimationDrawable) iv_blue.getDrawable();
		iv_voice = getViewById(R.id.iv_voice);
		voiceAnim = (AnimationDrawable) iv_voice.getDrawable();
		btn_connectBluetooth = getViewById(R.id.btn_connect_blue);
		btn_insertVoice = getViewById(R.id.btn_insert_voice);
		payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
		// Starts every visit from a disconnected reader, so the dialog's connect events come from
		// a fresh connection.
		stopConnectDevice();
	}

	/**停止设备连接：若已连接设备则通知断开并标记为未连接*/
	private void stopConnectDevice() {
		// Acts only when the shared util reports a connection. The broadcast with "state" false
		// tells other components the reader is gone, and the flag is cleared even when no
		// PayManger exists, so the util never stays marked connected.
		if (payMangerUtil.isDeviceConnected()) {
			mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", false));
			payManger = payMangerUtil.getPayManger();
			if (payManger != null) {
				payManger.stopConnectionDevice();

				payMangerUtil.setDeviceConnected(false);
			} else {
				payMangerUtil.setDeviceConnected(false);
			}
		}
	}

	@Override
	protected void eventOnClick() {
		btn_connectBluetooth.setOnClickListener(this);
		btn_insertVoice.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Started in both onStart and onResume; AnimationDrawable.start() does nothing when the
		// animation is already running.
		blueAnim.start();
		voiceAnim.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		blueAnim.start();
		voiceAnim.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_connect_blue:
				// Only the Bluetooth path asks for location permission, and its dialog opens with
				// an empty model; the audio path opens directly with "audio".
				setPermission();
				break;
			case R.id.btn_insert_voice:
				showDeviceDialog("audio");
				break;
			default:
				break;
		}
	}

	/**动态获取权限*/
	private void setPermission() {
		try{
			// The listener is a static field, so each tap replaces it; it is assigned before
			// checkPermission runs.
			CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
				@Override
				public void onSuccess() {
					showDeviceDialog("");
				}

				@Override
				public void onFailure() {
					showToast("获取权限失败!");
				}
			};
			CheckPermissionUtil.checkPermission(this, PERMISSIONS, null, REQUEST_FINE_LOCATION);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The grant results are passed on without checking requestCode.
		CheckPermissionUtil.verifyPermissions(grantResults);
	}

	/**
	 * 扫描蓝牙连接的对话框
	 */
	private void showDeviceDialog(String model) {
		// A new dialog is built only when none exists or the last one is no longer showing, so
		// repeated taps do not stack dialogs.
		if (mDeviceDialog == null || (mDeviceDialog != null && !mDeviceDialog.isShowing())) {
			mDeviceDialog = new DeviceDialog(mContext, model);
			mDeviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDeviceDialog.show();
			// "connect_into" uses the bind event: it disconnects the device and returns the event
			// object's text as "_ksn"; toString() throws if that object is null.
			if ("connect_into".equals(flag)) {
				mDeviceDialog.setListenerBind(new UINotifyListener() {
					@Override
					public void onUINotify(int what, Object object) {
						stopConnectDevice();
						Intent intent = new Intent();
						intent.putExtra("_ksn",object.toString());
						setResult(100,intent);
						finish();
					}
				});
			}else if ("connect_swipe".equals(flag)) {
				mDeviceDialog.setConnectListener(new UINotifyListener() {
					@Override
					public void onUINotify(int what, Object object) {
						showToast("设备连接成功");
						Intent intent = new Intent();
						if(object != null){
							intent.putExtra("_ksn", (String)object);
						}
						setResult(100,intent);
						finish();
					}
				});
			}
			else if ("connect_happy_send".equals(flag) || "connect_happy_returns".equals(flag) || "connect_device_qrcode".equals(flag)) {
				mDeviceDialog.setConnectListener(new UINotifyListener() {
					@Override
					public void onUINotify(int what, Object object) {
						payManger = payMangerUtil.getPayManger();
						bundle = new Bundle();
						if(object != null)
							bundle.putString("_ksn", (String) object);
						if (payManger != null && payManger.isDeviceConnected()) {
							getGatherCodeApi();
						}
					}
				});
			}else if ("connect_go_swipe".equals(flag)) {
				mDeviceDialog.setListenerBind(new UINotifyListener() {
					@Override
					public void onUINotify(int what, Object object) {
						payManger = payMangerUtil.getPayManger();
						getGatherCodeApi();
					}
			});
			}
    	}
    }

	/**
	 * 请求收款码接口
	 */
	private void getGatherCodeApi() {
		// The progress dialog is dismissed in both callbacks. The "sn" value comes from the
		// payManger that the calling listener just set.
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("source", source);
		params.put("sn", payManger.getKsn());
		OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d("getGatherCodeApi response = " + response);
				dismissProgressDialog();
				try {
					JsonHeader model = new Gson().fromJson(response, JsonHeader.class);
					JsonHeader.HeaderEntity headEntity = model.getHeader();
					// On a server-side failure the message is shown and the reader disconnected.
					// The happy-send, happy-returns and qrcode flags stay on this screen, and
					// every other flag closes it.
					if (!headEntity.getSucceed()) {
						showToast(headEntity.getErrMsg());
						stopConnectDevice();
						if (!"connect_happy_send".equals(flag) && !"connect_happy_returns".equals(flag) && !"connect_device_qrcode".equals(flag)) {
							finish();
						}
					} else {
						// The same response is parsed a second time to reach the body fields.
						final GatherCodeInfo gatherCodeInfo= new Gson().fromJson(response, GatherCodeInfo.class);
						// Both happy flags open CardActivity with the frozen amount and a fixed
						// pay_source of "1". This activity stays open underneath.
						if("connect_happy_send".equals(flag) || "connect_happy_returns".equals(flag)){
							bundle = new Bundle();
							bundle.putString("settleMent", gatherCodeInfo.getBody().getSettleMent());
							bundle.putString("frozen_money", froMoney);
							bundle.putString("intent_flag", flag);
							bundle.putString("pay_source","1");
							goActivity(CardActivity.class, bundle);
						}else if ("connect_device_qrcode".equals(flag)){
							showToast("设备连接成功");
							Intent mIntent = new Intent();
							if(!TextUtils.isEmpty(payManger.getKsn()))
								mIntent.putExtra("_ksn", payManger.getKsn());
							setResult(100,mIntent);
							finish();
						}else{
							// When "t0_turn_t1" is "1", the server's message is shown first. The
							// positive button continues to the card screen, and the negative
							// button's handler does nothing.
							final String t0t1 = gatherCodeInfo.getBody().getT0_turn_t1();
							if("1".equals(t0t1)){
								CustomDialog customDialog = new CustomDialog(mContext);
								customDialog.setTitles("温馨提示").setMessage(gatherCodeInfo.getBody().getMsg());
								customDialog.setPositiveButton("马上就刷", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										goReceiverActivity(gatherCodeInfo);
									}
								}).setNegativeButton("挥泪离去", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
									}
								}).show();
							}else{
								goReceiverActivity(gatherCodeInfo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.exception_getdata));
					stopConnectDevice();
				}
			}
		});
	}

	/**
	 * Unlike the happy branch, this forwards the real source and closes this screen after starting
	 * CardActivity.
	 */
	private void goReceiverActivity(GatherCodeInfo gatherCodeInfo) {
		try {
			bundle = new Bundle();
			bundle.putString("settleMent", gatherCodeInfo.getBody().getSettleMent());
			bundle.putString("pay_source", source);
			bundle.putString("intent_flag", flag);
			goActivity(CardActivity.class, bundle);
			finish();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
    protected void onPause() {
        super.onPause();
		// Stopped while paused; onResume starts them again.
		blueAnim.stop();
		voiceAnim.stop();
    }
}
