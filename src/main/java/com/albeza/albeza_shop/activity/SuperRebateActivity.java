/*
 * Shows the merchant's encouragement-money balance, lets the merchant start a sign-in, and
 * refreshes the balance after a sign-in succeeds. The cached balance from preferences is shown
 * first. A local broadcast receiver registered in initView then triggers getBonusCount, which
 * posts the merchant number, saves the formatted money under the same preference key and updates
 * the label. The receiver is unregistered in onDestroy, so registration and removal must stay
 * paired.
 */
package com.albeza.albeza_shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.sign.SignDialogUtil;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 超级返利（鼓励金）
 */
public class SuperRebateActivity extends BaseActivity implements View.OnClickListener {
	private TextView moneyTv;
	private LinearLayout ll_sign;
	private TitleBar titleBar;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_super_rebate;
	}

	@Override
	protected void initView() {
		//获得广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cn.albeza.sign.succ");
		intentFilter.addAction("com.albeza.albeza_shop.activity.MessageActivity");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
		titleBar = getViewById(R.id.title_bar);
		moneyTv = getViewById(R.id.tv_rebate_money);
		// The last saved balance appears at once; "0.00" is the default before any fetch, and
		// getBonusCount writes the same key.
		moneyTv.setText(MathUtil.twoNumber(PreferenceUtils.getStringParam("key_bonuscount", "0.00")));
		ll_sign = getViewById(R.id.ll_sign);
		ll_sign.setOnClickListener(this);
		getViewById(R.id.tv_explain).setOnClickListener(this);
		// Any value other than "1", including null, hides both the sign-in entry and the
		// encouragement label.
		if(!"1".equals(UserData.getUserDataInSP().getShowSuperRebate())){
			ll_sign.setVisibility(View.GONE);
			//超级返利相关功能是否显示(0:不显示；1:显示)
			getViewById(R.id.tv_get_encourage).setVisibility(View.GONE);
		}
	}

	@Override
	protected void eventOnClick() {
		titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
			@Override
			public void onClick(View view) {
				goActivity(IncomeDetailsActivity.class);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_explain:
				showToast("鼓励金不能提现，只能用于交易抵扣T0提现手续费");
				break;
			case R.id.ll_sign:
				// remaining is a static count kept by SignDialogUtil; at zero the click stops
				// before any status check.
				if (SignDialogUtil.remaining == 0) {
					showToast("已达到当日最大签到次数");
					return;
				}

				if (isStatusNormal()) {
					SignDialogUtil.getInstance().sign(mContext);
				}
				break;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the sign-in success action refreshes the balance.
			if ("com.cn.albeza.sign.succ".equals(action)) {
				getBonusCount();//刷新鼓励金
			}
		}
	};

	/**
	 * 获取鼓励金余额
	 */
	private void getBonusCount() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
		OkHttpClientManager.postAsyn(ApiUtil.get_bonusCount_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				try {
					JsonHeader msg = gson.fromJson(response, JsonHeader.class);
					// The success flag comes from the Gson header, while money is read again from
					// the raw body with org.json; a failed header leaves label and saved value
					// unchanged.
					if (msg.getHeader().getSucceed()) {
						String bonusProfitCount = MathUtil.twoNumber(new JSONObject(response).getJSONObject("body").getDouble("money"));
						PreferenceUtils.saveParam("key_bonuscount", bonusProfitCount);//保存鼓励金余额
						moneyTv.setText(bonusProfitCount);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d( "getBonusCount() " + getString(R.string.exception_getdata));
				}
			}
		});
	}


	/**
	 * Returns true only for merchant status "4". For any other status it shows AllUtils.showDialog
	 * when the merchant number is empty, or the review dialog with the status otherwise, and
	 * returns false.
	 */
	private boolean isStatusNormal() {
		boolean flag = false;
		String merStatus = UserData.getUserDataInSP().getMerStatus();//商户状态
		if (!"4".equals(merStatus)) {
			if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
				AllUtils.showDialog(mContext);
			} else {
				//商户状态非正常时弹出审核提示窗口
				AllUtils.showExamDialog(mContext, merStatus);
			}
		} else {
			flag = true;
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}
}
