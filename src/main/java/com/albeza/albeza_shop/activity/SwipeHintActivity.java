/*
 * Runs one card swipe on the connected reader and passes the card to the next payment step.
 * eventOnClick takes the shared PayManger, adds the listener and starts the swipe. The listener
 * advances the progress bar, keeps card data on success and closes the screen on errors. After
 * success, swipeAuthApi sends card number and amount, and the reply chooses
 * RealAuthenticationActivity or SignActivity. From the recharge flow, back shows an exit dialog,
 * and isShowExitDialog holds a finished swipe until that dialog is cancelled.
 */
package com.albeza.albeza_shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.DeviceDialog;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SwipeHintActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_swipeHint;
	private ProgressBar progress;
	private AnimationDrawable swipeAnim;
	private Button btn_connectAgain;//连接其他设备按钮
	private TextView tv_deviceName;
	private TitleBar titleBar;

	PayManger payManger;
	Map<String, String> cardInfo;

	/**
	 * Progress counts in eighths from four; the first progress callback gives 5*100/8 = 62
	 * percent.
	 */
	int intProgress = 4;
	int intTotalProgress = 8;
	String money = "";//交易金额
	boolean isSwipering = true;//是否还在刷卡中
	private String intentFlag; //用来存跳转过来的标志
	/**
	 * Set when the user leaves, so the listener's error branch neither toasts nor finishes again.
	 */
	boolean isBack = false;
	/**
	 * True while the exit dialog is up; success processing waits and errors neither toast nor
	 * finish meanwhile.
	 */
	boolean isShowExitDialog = false;
	boolean isSwipeOk = false;
	private CustomDialog exitDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_swipe_hint;
	}

	@Override
	protected void initView() {
		if (bundle != null) {
			// amount is the trade amount sent both to the reader and to the swipe-auth request.
			money = bundle.getString("amount");
		}
		titleBar = getViewById(R.id.title_bar);
		progress = getViewById(R.id.progress);
		btn_connectAgain = getViewById(R.id.btn_connect_again);
		tv_deviceName = getViewById(R.id.tv_device_name);
		String deviceName = bundle.getString("deviceName");
		if (!TextUtils.isEmpty(deviceName)) {
			tv_deviceName.setText("连接的设备：" + deviceName);

		}
		iv_swipeHint = getViewById(R.id.iv_swipe_hint);
		// The cast requires an AnimationDrawable; it runs between onStart and onStop.
		swipeAnim = (AnimationDrawable) iv_swipeHint.getDrawable();
		intentFlag = bundle.getString("intent_flag");
	}

	@Override
	protected void eventOnClick() {
		titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
			@Override
			public void onClick(View view) {
				if (TextUtils.equals("flag_recharge_returns",
						intentFlag)) {
					showExitDialog(); // 如果是从充值流程跳转过来，则返回给出提示
				} else {
					isBack = true;
					payManger.cancelswiperCard();// 取消刷卡
					finish();
				}

			}
		});
		btn_connectAgain.setOnClickListener(this);
		// The listener is added before startSwipe and removed either in onDestroy or after an
		// error callback.
		payManger = MyApplication.getInstance().getPayMangerUtil().getPayManger();
		payManger.addUINotifyListener(listener);
		startSwipe();

	}

	private void startSwipe() {
		HashMap<String, String> data = new HashMap<>();
		data.put("money", money);
		data.put("md5", money);
		payManger.swiperCard(data);
		// Reset on every start, including restarts after a device reconnect or a RESULT_OK return.
		isSwipering = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_connect_again://重连蓝牙
				if (payManger != null && payManger.isDeviceConnected()) {
					showToast("设备已连接");
				} else {
					showDeviceDialog();
				}
				break;
		}
	}

	UINotifyListener listener = new UINotifyListener() {

		@Override
		public void onUINotify(int what, Object object) {
			// 不记录回调对象，刷卡成功时其中含有卡片数据
			LogUtils.d("what=" + what);
			if (what == 9) {// 蓝牙数据的进度回调
				isSwipering = true;
				intProgress++;
				// Integer division, e.g. a counter of 7 gives 7*100/8 = 87 percent.
				int tempPrg = intProgress * 100 / intTotalProgress;
				LogUtils.d("tempPrg=" + tempPrg);
				progress.setProgress(tempPrg);
			} else if (what == 8) {// 刷卡成功的回调
				// While the exit dialog shows, isSwipeOk keeps this result so the dialog's cancel
				// button can continue with swipeOkOperation.
				cardInfo = (Map<String, String>) object;
				isSwipeOk = true;
				if (!isShowExitDialog) {
					swipeOkOperation();
				}
			} else {// 刷卡错误的回调
				// Any code other than 9 or 8 is treated as an error, with the object shown as its
				// message text.
				isSwipering = false;
				intProgress = 0;
				progress.setProgress(intProgress);

				if (!isBack && !isShowExitDialog) {// 未点击返回且未显示退出提示
					showToast((String) object);
					finish();
				}
				payManger.removeUINotifyListener(listener);
			}
		}
	};

	/**
	 * 刷卡成功的处理方法
	 */
	private void swipeOkOperation() {
		isSwipering = false;
		bundle.putSerializable("cardinfo", (Serializable) cardInfo);
		AllUtils.addActivity(this);
		// A non-IC card jumps three steps and an IC card one; with the counter at 5 that shows 100
		// or 75 percent, then the counter resets to zero.
		if ("No".equals(cardInfo.get("isICcard"))) {
			intProgress += 3;
		} else {
			intProgress += 1;
		}
		int tempPrg = intProgress * 100 / intTotalProgress;
		progress.setProgress(tempPrg);
		intProgress = 0;

		//接口(验证信息)
		swipeAuthApi();
	}

	/**
	 * 弹出蓝牙连接的列表
	 */
	private DeviceDialog mBlueDeviceDialog;

	private void showDeviceDialog() {
		// Built once and reused; choosing a device updates the label and starts a new swipe.
		if (mBlueDeviceDialog == null) {
			mBlueDeviceDialog = new DeviceDialog(mContext);
			mBlueDeviceDialog.setConnectListener(new UINotifyListener() {
				@Override
				public void onUINotify(int what, Object object) {
					tv_deviceName.setText("连接的设备：" + object);
					startSwipe();
				}
			});
		}
		if (!mBlueDeviceDialog.isShowing()) {
			mBlueDeviceDialog.show();
		}
	}

	/**
	 * 提示用户是否退出刷卡
	 */
	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new CustomDialog(mContext);

			exitDialog.setCancelable(false);
			exitDialog.setTitles(getString(R.string.warm_hint_2))
					.setMessage(getString(R.string.is_cancel_recharge))
					.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling resumes a swipe that succeeded while the dialog was open.
							isShowExitDialog = false;
							if (isSwipeOk) {
								// 刷卡成功，进行后续操作
								swipeOkOperation();
							}

						}
					})
					.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isBack = true;
							payManger.cancelswiperCard();// 取消刷卡
							// Clearing drops the amount and card info before returning to
							// RechargeActivity with CLEAR_TOP.
							bundle.clear();
							Intent intent = new Intent(mContext,
									RechargeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					});
		}
		if (!exitDialog.isShowing()) {
			isShowExitDialog = true;
			exitDialog.show();
		}
	}


	/**
	 * 刷卡验证接口
	 **/

	private void swipeAuthApi() {
		Map<String, String> params = ApiUtil.getParams();
		// Without a card number nothing is sent and the screen stays open with only a toast.
		if (TextUtils.isEmpty(cardInfo.get("cardNo"))) {
			showToast("刷卡数据异常");
		} else {
			String cardNo = cardInfo.get("cardNo");
			params.put("amount", money);// 交易金额
			params.put("cardNo", cardNo);// 刷卡后获取到的卡片号码
			// Only the exact string "Yes" maps to "true"; any other value, including null, is sent
			// as "false".
			params.put("isIccard", "Yes".equals(cardInfo.get("isICcard")) ? "true" : "false");// 是否为IC卡
			SPUtils.saveString("cardNo", cardNo);// 保存为上一次刷卡记录的结果cardNo
			params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
			OkHttpClientManager.postAsyn(ApiUtil.swipe_auth_url, params, new OkHttpClientManager.ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					dismissProgressDialog();
					showToast(getString(R.string.network_err));
				}

				@Override
				public void onResponse(String response) {
					dismissProgressDialog();
					// 响应中含有卡片数据，不记录其内容
					LogUtils.d("swipeAuthApi : response received");
					try {
						Gson gson = new Gson();
						JsonHeader msg = gson.fromJson(response, JsonHeader.class);
						if (!msg.getHeader().getSucceed()) {
							showToast(msg.getHeader().getErrMsg());
						} else {
							JSONObject jsonObject = new JSONObject(response).getJSONObject("body");
							//银行卡属性
							JSONObject cardbin = (JSONObject) jsonObject.get("cardBin");
							// cardType is stored for both branches, while cardNo and bankName are
							// added only when validation is required.
							bundle.putString("cardType", cardbin.getString("cardType"));//卡类型
							//是否需要进行验证（true:需要验证,false:不需要验证）
							boolean mustValidate = jsonObject.getBoolean("mustValidate");

							if (mustValidate) {
								bundle.putString("cardNo", cardbin.getString("cardNo"));
								bundle.putString("bankName", cardbin.getString("bankName"));
								final CustomDialog customDialog = new CustomDialog(mContext);
								customDialog.setTitles("认证提示");
								customDialog.setMessage("为了您用卡安全，此次交易需要进行安全认证。");
								customDialog.setPositiveButton("进行认证", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										customDialog.dismiss();
										// The bundle now carries cardinfo, cardType, cardNo and
										// bankName into real-name authentication, and this screen
										// is finished right after.
										goActivityForResult(RealAuthenticationActivity.class,
												bundle, 0);//实名验证
										finish();

									}
								});
								customDialog.setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										customDialog.dismiss();
										finish();
									}
								});
								customDialog.show();
							} else {//跳转到签名验证页面
								goActivity(SignActivity.class, bundle);
								finish();
							}
						}

					} catch (Exception e) {
						showToast("请求数据异常");
						e.printStackTrace();
					}

				}


			}, ApiUtil.swipe_auth_url);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK return restarts the swipe, resetting isSwipering while leaving the progress
		// counter as it was.
		if (resultCode == Activity.RESULT_OK) {// 返回后重新启动刷卡
			startSwipe();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

			// In the recharge branch the key is consumed; otherwise it is passed on to super.onKeyDown.
			case KeyEvent.KEYCODE_BACK: {
				if (TextUtils.equals("flag_recharge_returns",
						intentFlag)) {
					showExitDialog(); // 如果是从充值流程跳转过来，则返回给出提示
					return true;
				} else {
					isBack = true;
					payManger.cancelswiperCard();// 取消刷卡
				}
			}
			break;

			default:
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		swipeAnim.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		swipeAnim.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared PayManger from calling into this destroyed screen.
		payManger.removeUINotifyListener(listener);
	}
}
