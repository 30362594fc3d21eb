/*
 * Collects a card PIN on a grid keypad, submits a card-swipe payment, then uploads the signature
 * image for the resulting order. All input arrives in the activity's bundle: the card info map,
 * order id, bill number, amount and flow flags. The keypad's max-length callback drives the flow.
 * If MyApplication has no cached public key, getPubDataApi fetches one first and then encrypts the
 * PIN and calls swipeCardApi; otherwise those two steps run at once. A successful swipe leads to
 * signUpLoadApi, and swipe failures and upload success both open TradeDetailActivity with
 * trade_status set in the bundle.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.albeza.box.alipay.TimeUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.SwipeTradeModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.RandomUtils;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.gridpasswordview.GridPasswordView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 输入密码界面
 */
public class InputPwdActivity extends BaseActivity{

	private TitleBar titleBar;

	private GridPasswordView gridPasswordView;

	/**
	 * Raw PIN from the keypad, kept so getPubDataApi's callback can encrypt it once the key
	 * arrives.
	 */
	private String pwd;

	/**
	 * RSA-encrypted PIN; it is sent as cardPwd and is also part of the transMac digest input.
	 */
	private String encPwd;

	/**
	 * Card data from the bundle; trackMsg, divNo and transTime feed the digests, and every entry
	 * is copied into the request parameters.
	 */
	private Map<String,String> cardInfo;

	private CustomDialog mCustomDialog;

	private String orderId;

	//存放订单号
	private long orderIdKeyBefore;

	//计算之后存放的订单
	private long orderIdKeyAfter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_input_pwd;
	}

	@Override
	protected void initView() {
		titleBar = (TitleBar) getViewById(R.id.title_bar);
		gridPasswordView = (GridPasswordView)  getViewById(R.id.pswView);

		gridPasswordView.setPasswordVisibility(false); //显示或者隐藏密码
		cardInfo = (Map<String,String>) bundle.getSerializable("cardinfo");
		orderId = bundle.getString("orderId");
		// billno must be a decimal string that fits a long; a null or non-numeric value makes
		// parseLong throw NumberFormatException here.
		orderIdKeyBefore = Long.parseLong(bundle.getString("billno"));
		// The offset value is used only inside the hmac input, while the unmodified number is sent
		// as billNo; for example, billno "1000" gives 20182818.
		orderIdKeyAfter = orderIdKeyBefore + 20181818;
		LogUtils.d("计算之后的orderIdKey=" + orderIdKeyAfter);
		setCancelable(false);
	}

	@Override
	protected void eventOnClick() {
		gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onChanged(String psw) {
				LogUtils.d("pwd changed");
			}

			@Override
			public void onMaxLength(String psw) {
				LogUtils.d("onMaxLength");
				pwd = psw;
				try {
					// An empty cached key defers the swipe to getPubDataApi's success callback,
					// which repeats the encrypt-and-submit steps of the else branch.
					if (TextUtils.isEmpty(MyApplication.publicKey)) {
						getPubDataApi();
					}else {
						encPwd = EncRSA.EncPass(pwd);
						showProgressDialog();
						swipeCardApi();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("加密出错");
					AllUtils.finishActivity();
				}
			}
		});
	}
	/**
	 * 功能描述：刷卡支付
	 */
	private void swipeCardApi() {
		Map<String, String> params = ApiUtil.getParams();
		if(bundle.containsKey("acqMerchantType")) {
			params.put("acqMerchantType", bundle.getString("acqMerchantType"));
		}
		if(bundle.containsKey("acqMerchantNo")) {
			params.put("acqMerchantNo", bundle.getString("acqMerchantNo"));
		}
		// Any non-empty vipGather value is sent as the fixed flag "1".
		if(!TextUtils.isEmpty(bundle.getString("vipGather"))) {
			params.put("vipGather", "1");
		}
		params.put("orderNo", bundle.getString("orderId"));
		params.put("fastGetMoney", bundle.getString("receiveType"));
		params.put("settleId",bundle.getString("bankId"));
		params.put("tradeId", "merGather");
		params.put("amount", bundle.getString("amount"));
		params.put("cardPwd", encPwd);
		params.put("billNo", "" + orderIdKeyBefore);
		//刷卡交易的时候也需要trackMsg
		String tempTrackMsg = cardInfo.get("trackMsg");
		// trackMsg may be null; it is put into the parameters as is, but both digests below use an
		// empty string in its place.
		params.put("trackMsg", tempTrackMsg);
		//hmac字段
		final String tempHmac =  UserData.getUserDataInSP().getPhone() + bundle.getString("amount") + (tempTrackMsg == null?"":tempTrackMsg) + orderIdKeyAfter;
		// hmac is the MD5 of phone + amount + trackMsg + the offset bill key, joined as strings
		// with no separators.
		String hmac = Md5.encode(tempHmac);
		LogUtils.d("hmac md5后=" + hmac);
		params.put("hmac",hmac);
		// transMac digests divNo, trackMsg, encrypted PIN, amount and transTime in that order; a
		// null divNo or transTime becomes the text "null" through string concatenation.
		final String MD5 = cardInfo.get("divNo") + (tempTrackMsg == null?"":tempTrackMsg) + encPwd + bundle.getString("amount") + cardInfo.get("transTime");
		String md = Md5.encode(MD5);
		LogUtils.d("md之后数据：" + md);
		params.put("transMac", md);
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		// The sequence number is the current time to the second, followed by the result of
		// RandomUtils.getRandomNumbers(4).
		params.put("mbsSeqNo",TimeUtil.getCurrentTime("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(4));
		params.put("loginMobile", UserData.getUserDataInSP().getPhone());
		params.put("transSource",  "SUPER_K");

		params.put("act", "hlf");

		// Copied last, so any card-info key replaces a same-named parameter set above.
		for (Map.Entry<String,String> entry : cardInfo.entrySet()){
			params.put(entry.getKey(),entry.getValue());
		}
		LogUtils.d("TAG", "cardPwd = "+ params.get("cardPwd")+", fastGetMoney = "+ params.get("fastGetMoney"));
		String url = ApiUtil.swipe_card_url;
		// The recharge-return flow posts to the czf payment URL with two extra order fields; the
		// request tag stays swipe_card_url in both cases.
		if (TextUtils.equals("flag_recharge_returns",bundle.getString("intent_flag"))){
			url = ApiUtil.czf_payment_url;
			params.put("czfOrderNo",bundle.getString("czfOrderId"));
			params.put("activityEntityId",bundle.getString("activityEntityId"));
		}

			OkHttpClientManager.postAsyn(url, params,new OkHttpClientManager.ResultCallback<String>(){
				@Override
				public void onError(Request request, Exception e) {
					// A network failure ends the flow through AllUtils.finishActivity without
					// opening the detail screen.
					dismissProgressDialog();
					showToast("网络异常");
					AllUtils.finishActivity();
				}

				@Override
				public void onResponse(final String response) {
					dismissProgressDialog();
					LogUtils.d("TAG", "response = "+ response);
					try {
						SwipeTradeModel tradeModel = new Gson().fromJson(response, SwipeTradeModel.class);
						JsonHeader.HeaderEntity header = tradeModel.getHeader();
						// A business failure stores the server message and a failed status in the
						// bundle, then shows TradeDetailActivity and registers this activity with
						// AllUtils.
						if(!header.getSucceed()){
							showToast(header.getErrMsg());
							bundle.putString("trade_msg",header.getErrMsg());
							bundle.putString("trade_status","failed");
							goActivity(TradeDetailActivity.class,bundle);
							AllUtils.addActivity(InputPwdActivity.this);
						}else {
							bundle.putSerializable("ticket_info", tradeModel.getBody());
							LogUtils.d("TAG", tradeModel.getBody().toString());
							// The server's order id, not the bundle's orderId, names the uploaded
							// signature file.
							signUpLoadApi(tradeModel.getBody().getOrderId());
						}
					} catch (Exception e) {
						// Any parse failure, including a missing header or body, is reported as a
						// failed trade with a generic message.
						bundle.putString("trade_msg",getString(R.string.resolve_failed));
						bundle.putString("trade_status","failed");
						goActivity(TradeDetailActivity.class,bundle);
						AllUtils.addActivity(InputPwdActivity.this);
					}
				}
			},ApiUtil.swipe_card_url);
	}

	/**
	 * 功能描述：签名图 上传
	 */

	private void signUpLoadApi(final String orderId) {
		showProgressDialog();
		try {
			// The signature saved under the bundle's order id is renamed to the server order id
			// before upload, while signPicPath keeps the old path.
			String signPicPath = ABFileUtil.SD_CARD_PATH + SignActivity.signPic + bundle.getString("orderId") + ".png";
			String newPath = ABFileUtil.SD_CARD_PATH + SignActivity.signPic + orderId + ".png";
			bundle.putString("signPicPath",signPicPath);
			File oldfile=new File(signPicPath);
			String fileName = orderId;
			oldfile.renameTo(new File(newPath));
			File imageFile=new File(newPath);
			LogUtils.d("TAG", "filename = "+ fileName);
			// The server order id is used as the uploaded file name.
			OkHttpClientManager.postAsyn(ApiUtil.sign_up_load_url, imageFile, fileName,new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					LogUtils.d("签名照上传失败");
					dismissProgressDialog();
					// Upload errors show a non-cancellable dialog whose retry button calls this
					// method again with the same order id, repeating the rename and upload.
					mCustomDialog = new CustomDialog(mContext);
					mCustomDialog.setCancelable(false);
					mCustomDialog.setMessage("网络异常02")
							.setPositiveButton("重试", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									signUpLoadApi(orderId);
								}
							})
							.show();
				}

				@Override
				public void onResponse(String response) {
					dismissProgressDialog();
					LogUtils.d("TAG", "response = "+ response);
					JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
					// On success, signPath and a success status are added, and TradeDetailActivity
					// receives the whole bundle, which also holds ticket_info from the swipe.
					if(jsonHeader.getHeader().getSucceed()){
						LogUtils.d("签名照上传成功");
						bundle.putString("signPath",orderId);
						bundle.putString("trade_status","success");
						Intent intent = new Intent(mContext, TradeDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}else {
						mCustomDialog = new CustomDialog(mContext);
						mCustomDialog.setCancelable(false);
						mCustomDialog.setMessage(jsonHeader.getHeader().getError())
								.setPositiveButton("重试", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										signUpLoadApi(orderId);
									}
								})
								.show();
					}
				}
			}, ApiUtil.sign_up_load_url);
		} catch (IOException e) {
			// An IOException while preparing the upload is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 功能描述：获取rsa密钥
	 *
	 */
	private void getPubDataApi() {
		// Requests the login public key for this app number; caching it in MyApplication.publicKey
		// lets later PIN entries skip this call.
		Map<String, String> params = ApiUtil.getParams();
		params.put("appType", ConfigPorperties.getInstance().getAppNo());
		showProgressDialog();
		OkHttpClientManager.postAsyn(ApiUtil.get_pub_data, params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();
						LogUtils.d("getPubData  onError : ");
						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(String response) {
						LogUtils.d("response  : " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject header = jsonObject.getJSONObject("header");
							if (header.getBoolean("succeed")) {
								// The key is read from the top level of the response, not from
								// inside the header.
								MyApplication.publicKey = jsonObject.getString("loginPubkey");
								try {
									encPwd = EncRSA.EncPass(pwd);
									showProgressDialog();
									swipeCardApi();
								} catch (Exception e) {
									e.printStackTrace();
									showToast("加密出错");
									AllUtils.finishActivity();
								}
							} else {
								// A failed header or malformed JSON only shows a toast; no swipe
								// request is sent.
								showToast(header.getString("errMsg"));
								dismissProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissProgressDialog();
							showToast(getString(R.string.exception_getdata));
						}
					}
				}, ApiUtil.get_pub_data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
