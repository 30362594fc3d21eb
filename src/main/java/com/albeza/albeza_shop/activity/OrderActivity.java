/*
 * Confirms an order and lets the user pay either by card, with "0" or "1" settlement, or by
 * WeChat. The order details come from the bundle field, and loadData shows them on every onResume.
 * receiveType and isWechatPay together hold the selection and follow which option images are
 * visible. Card payment passes the bundle plus receiveType to OrderPayActivity. WeChat requests a
 * gather code and hands amount, gatherCode and ip to WechatDebitActivity. Both paths finish this
 * screen.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 *  确认订单
 */

public class OrderActivity extends BaseActivity implements View.OnClickListener {

	private ImageView cardIv;
	private ImageView norIv;
	private ImageView wechatNorIv;
	private ImageView wechatPreIv;
	private TextView tv_orderTotal;
	private LeftRightText lrt_orderMerchant;
	private LeftRightText lrt_orderPerson;
	private LeftRightText lrt_orderPhone;
	private LeftRightText lrt_orderNo;
	private LeftRightText lrt_orderDealPrice;
	private TextView toPiecesTv;
	private TextView tv_orderPay;
	/**
	 * Holds "0" or "1" from the touch handler or the bundle; "" means card is deselected, which
	 * blocks card payment.
	 */
	private String receiveType;//信用卡收款方式  0：T+0 1：T+1
	/**
	 * True only while the selected WeChat image is shown; onClick keeps it in step with that
	 * image's visibility.
	 */
	private boolean isWechatPay = false;

	private String shopName;
	private String accountName;
	private String amount;
	private String sum;
	private String orderId;
	private String mobile;
	private Animation mShowAction;
	private Animation mHiddenAction;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_details;
	}

	@Override
	protected void initView() {
		toPiecesTv = (TextView) getViewById(R.id.tv_total_pieces);
		norIv = (ImageView) getViewById(R.id.iv_order_card_nor);
		cardIv = (ImageView) getViewById(R.id.iv_order_card);
		wechatNorIv = (ImageView) getViewById(R.id.iv_order_wx);
		wechatPreIv = (ImageView) getViewById(R.id.iv_order_wx_pre);
		tv_orderTotal = (TextView) getViewById(R.id.tv_order_total);

		lrt_orderMerchant = (LeftRightText) getViewById(R.id.lrt_order_merchant);
		lrt_orderDealPrice = (LeftRightText) getViewById(R.id.lrt_order_deal_price);
		lrt_orderPerson = (LeftRightText) getViewById(R.id.lrt_order_person);
		lrt_orderPhone = (LeftRightText) getViewById(R.id.lrt_order_phone);
		lrt_orderNo = (LeftRightText) getViewById(R.id.lrt_order_no);

		tv_orderPay = (TextView) getViewById(R.id.tv_order_pay);

		// Defaults to "0" with the card option visible, so paying works without any selection.
		receiveType = "0";
		norIv.setVisibility(View.VISIBLE);
		norIv.setImageResource(R.drawable.card_immediatelyl_sel);

		mShowAction = AnimationUtils.loadAnimation(mContext, R.anim.pay_show);
		mHiddenAction = AnimationUtils.loadAnimation(mContext, R.anim.pay_hide);
	}

	private void loadData() {
		// This local shadows the field; only a non-empty value replaces the current choice.
		// Because this runs on each resume, a bundled value overrides the user's touch choice
		// every time.
		String receiveType = bundle.getString("receiveType");
		if (!TextUtils.isEmpty(receiveType)) {
			this.receiveType = receiveType;
			if ("0".equals(receiveType)) {
				norIv.setImageResource(R.drawable.card_immediatelyl_sel);
			} else if ("1".equals(receiveType)) {
				norIv.setImageResource(R.drawable.card_normal_sel);
			}
		}
		shopName = bundle.getString("merchantName");
		accountName = bundle.getString("name");
		amount = bundle.getString("amount");
		sum = bundle.getString("sum");
		orderId = bundle.getString("orderId");
		mobile = bundle.getString("mobile");
		lrt_orderNo.setRightText(orderId);
		lrt_orderMerchant.setRightText(shopName);
		// total_pieces is a format string whose placeholder is filled by sum.
		toPiecesTv.setText(String.format(getResources().getString(R.string.total_pieces), sum));
		lrt_orderDealPrice.setRightText(amount);
		lrt_orderPhone.setRightText(mobile);
		tv_orderTotal.setText(amount);

	}

	@Override
	protected void eventOnClick() {
		cardIv.setOnClickListener(this);
		wechatNorIv.setOnClickListener(this);
		tv_orderPay.setOnClickListener(this);

		norIv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width = v.getWidth();
				float x = event.getX();
				// The right half selects "0" and the left half "1". Each touch event re-evaluates,
				// so the last position wins. On a 200px image, x=150 gives "0" and x=100 gives
				// "1", since 100 is not greater than 200/2.
				if (x>width/2) {
					// T+0 到账
					receiveType = "0";
					norIv.setImageResource(R.drawable.card_immediatelyl_sel);
				} else {
					// T+1 到账
					receiveType = "1";
					norIv.setImageResource(R.drawable.card_normal_sel);
				}
				// Returns false so the event is not consumed and the view still handles it
				// normally.
				return false;
			}
		});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_order_card:
				// If the card options are showing, this deselects card by clearing receiveType.
				// Otherwise it deselects WeChat and shows the card options.
				if (norIv.isShown()) {
					receiveType = "";
					norIv.setVisibility(View.GONE);
				} else {
					if(wechatPreIv.isShown()){
						isWechatPay = false;
						wechatPreIv.setVisibility(View.INVISIBLE);
					}
					norIv.setVisibility(View.VISIBLE);
					// The neutral card_sel image is set without restoring receiveType, so after a
					// deselect the user must touch a half before paying.
					norIv.setImageResource(R.drawable.card_sel);
				}
				break;

			case R.id.iv_order_wx:
				// Selecting WeChat hides the card options but leaves receiveType alone; this is
				// harmless because isWechatPay is checked first.
				if (wechatPreIv.isShown()) {
					isWechatPay = false;
					wechatPreIv.setVisibility(View.INVISIBLE);
				} else {
					isWechatPay = true;
					if(norIv.isShown()){
						norIv.setVisibility(View.GONE);
					}
					wechatPreIv.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.tv_order_pay:
				if (isWechatPay) {
					//请求微信二维码
					reqScanCode();
				} else {
					// Rejects "" and null, so card payment needs an explicit "0" or "1".
					if (!("0".equals(receiveType) || "1".equals(receiveType))) {
						showToast("请选择支付方式");
						return;
					}
					// receiveType goes into the same bundle that brought the order in, so
					// OrderPayActivity also receives every order field.
					bundle.putString("receiveType", receiveType);
					goActivity(OrderPayActivity.class,bundle);
					finish();
				}
				break;

			default:
				break;
		}
	
	}

	/**
	 * 获取微信二维码
	 */
	private void reqScanCode() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("source", "3");
		// settleMent is fixed here and does not follow receiveType.
		params.put("settleMent", "0");
		showProgressDialog();
		OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
				// Besides the toast, a dialog offers a retry that repeats this whole request.
				DialogUtil.getDoubleCustomDialog(mContext, "提示", "网络异常,请重试", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reqScanCode();
					}
				});
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d("reqScanCode : onResponse = " + response);
				dismissProgressDialog();
				try {
					JsonHeader headInfo = new Gson().fromJson(response, JsonHeader.class);
					if (headInfo.getHeader().getSucceed()) {
						JSONObject jsonObject = new JSONObject(response).getJSONObject("body");

						// A fresh bundle replaces the order bundle, so WechatDebitActivity
						// receives only amount, gatherCode and ip.
						bundle = new Bundle();
						bundle.putString("amount",amount);
						bundle.putString("gatherCode", jsonObject.getString("gatherCode"));// 二维码字段
						bundle.putString("ip", jsonObject.getString("ip"));
						goActivity(WechatDebitActivity.class, bundle);
						finish();
					} else {
						showToast(headInfo.getHeader().getErrMsg());
					}
				} catch (Exception e) {
					// Any parse failure, including a missing gatherCode or ip in the body, ends
					// here with a generic message.
					e.printStackTrace();
					showToast(getString(R.string.exception_getdata));
				}
			}
		},ApiUtil.get_gather_code_url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the details and the bundled receiveType from bundle each time the screen
		// resumes.
		loadData();
	}
}
