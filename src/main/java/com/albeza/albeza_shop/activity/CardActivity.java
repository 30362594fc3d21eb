/*
 * Screen where a merchant enters or is shown a payment amount and starts a card payment. initView
 * reads intent_flag and settleMent from the incoming bundle and picks a mode: quick pay, which
 * forwards a typed amount to QuickPay1Activity; two activation modes, which charge a fixed
 * frozen_money amount through a swipe button; or the regular screen, which has a T0/T1 toggle and
 * an optional merchant-type strip. Payment runs shopOrderApi, then billNoApi, then opens
 * SwipeHintActivity, and each step adds its keys to the same shared bundle. Merchant types from
 * getVipMerypeApi fill datas, and when source is "5" picking a type calls merTypeListApi to load
 * acquiring merchants, which ChooseMerchantActivity can then change.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.GalleryAdapter;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.AcqMerTypeEntity;
import com.albeza.albeza_shop.model.AcqMerTypeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShopOrderModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AboutOEMUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.MoneyTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.MyCustomRecyclerView;
import com.albeza.albeza_shop.view.Numpad;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款入口
 */
public class CardActivity extends BaseActivity {

	// 直接刷卡收银
	private Numpad numpad;
	private Button btn_swipe;
	/**
	 * Shows the amount with a one-character currency prefix; the pay listener strips that first
	 * character before validating.
	 */
	private TextView tv_money;
	private TitleBar titleBar;

	/**
	 * Derived from settleMent: "1" gives "0", "2" gives "1", and "3" starts at "0" but can be
	 * toggled by the title bar's right button. It is forwarded under receiveType.
	 */
	private String receiveType;// T0,T1标记

	/**
	 * Read from intent_flag: "3", connect_happy_send and connect_happy_returns select special
	 * modes, and any other value gives the regular screen.
	 */
	private String intentFlag;// 标记收款入口---快捷收款

	/**
	 * Normal and pressed icon tables, indexed by a merchant type's numeric sys_value. They are
	 * filled by initIds only after merchant types arrive, and each holds one entry, so only value
	 * 0 gets a dedicated icon.
	 */
	private Integer[] ids, ids2;
	private GalleryAdapter adapter;
	private LinearLayout ll_merCate, ll_merCateName;

	private MyCustomRecyclerView recyclerView;
	/**
	 * Merchant-type chips. Index 0 is the added "不限" entry with value "0", followed by the
	 * server's types. The list stays null until getVipMerypeApi succeeds.
	 */
	private List<AcqMerTypeEntity> datas;

	private String rateValue;
	/**
	 * Payment source from pay_source, defaulting to "1". Sources "1" and "5" load merchant types;
	 * only "5" loads acquiring merchants per type and marks the order with vipGather.
	 */
	private String source = "1";
	private String merType = null;

	/**
	 * Sent as acqMerchantNo; "0" stands for no specific acquiring merchant, matching the random
	 * label.
	 */
	private String acqMerNo = "0";
	private String acqMerName = "";

	private TextView tv_acqMerName, tv_inputHint;

	/**
	 * Acquiring merchants for the current merType, handed to ChooseMerchantActivity and replaced
	 * by the list it returns.
	 */
	private List<AcqMerTypeInfo.BodyEntity.DataEntity> acqDatas;

	/**
	 * Values of 0 and above are indexes into acqDatas; merTypeListApi sets 0 when it auto-picks
	 * the first entry.
	 */
	private int acqMerNameSelected = -2;// -2 未选择; -1 随机

	/**
	 * "1" fixes T0, "2" fixes T1 and shows the T1 notice, and "3" lets the user switch.
	 */
	private String settleMent;

	private static final String SHOW_T1_FLAG = "show_t1_flag";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_card;
	}

	@Override
	protected void initView() {
		// All views are bound before the bundle-driven setup below, since every mode touches them.
		titleBar = (TitleBar) getViewById(R.id.title_bar);
		ll_merCate = (LinearLayout) getViewById(R.id.ll_merchant_category);
		ll_merCateName = (LinearLayout) getViewById(R.id.ll_merchant_category_name);
		tv_acqMerName = (TextView) getViewById(R.id.tv_acq_merchantname);
		recyclerView = (MyCustomRecyclerView) getViewById(R.id.recycler_view);
		tv_money = (TextView) getViewById(R.id.et_money);
		tv_inputHint = (TextView) getViewById(R.id.tv_input_hint);
		numpad = (Numpad) getViewById(R.id.num_pad);
		btn_swipe = (Button) getViewById(R.id.btn_swipe);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The numpad is given half the screen height: a 1920 px tall display gives a 960 px numpad.
		int height = metric.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		numpad.setLayoutParams(params);
		// The numpad writes keyed input into tv_money, and the pay listener reads it back from
		// there.
		numpad.setTextView(tv_money);

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// The adapter starts empty; getVipMerypeApi supplies its list later.
		adapter = new GalleryAdapter(mContext);
		recyclerView.setAdapter(adapter);

		// bundle is also the extras passed to the next screen, so keys read here travel onward
		// together with the keys added later.
		intentFlag = bundle.getString("intent_flag");

		// Quick pay hides the merchant-type strip and the switch button; the amount is typed on
		// the numpad.
		if ("3".equals(intentFlag)) {
			ll_merCate.setVisibility(View.GONE);
			titleBar.setTitleText("快捷收款");
			titleBar.setShowRight(View.GONE);
			settleMent = bundle.getString("settleMent");
			numpad.setPayBtnText("收款");
		} else if ("connect_happy_send".equals(intentFlag)) {
			titleBar.setTitleText("欢乐送激活");
			titleBar.setShowRight(View.GONE);
			settleMent = bundle.getString("settleMent");
			if ("1".equals(settleMent)) {
				receiveType = "0";
			} else if ("2".equals(settleMent) || "3".equals(settleMent)) {
				receiveType = "1";
			}
			tv_money.setText("¥" + bundle.getString("frozen_money"));
			btn_swipe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shopOrderApi(bundle.getString("frozen_money"));
				}
			});
			btn_swipe.setVisibility(View.VISIBLE);
			numpad.setVisibility(View.GONE);
		} else if ("connect_happy_returns".equals(intentFlag)) {
			// Unlike the send activation, this mode also loads merchant types, and billNoApi later
			// forwards the selected type.
			getVipMerypeApi();
			titleBar.setTitleText("欢乐返激活");
			titleBar.setShowRight(View.GONE);
			settleMent = bundle.getString("settleMent");
			if ("1".equals(settleMent)) {
				receiveType = "0";
			} else if ("2".equals(settleMent) || "3".equals(settleMent)) {
				receiveType = "1";
			}
			tv_money.setText("¥" + bundle.getString("frozen_money"));
			btn_swipe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shopOrderApi(bundle.getString("frozen_money"));
				}
			});
			btn_swipe.setVisibility(View.VISIBLE);
			numpad.setVisibility(View.GONE);
		} else {
			// Regular mode: settlement "3" leaves the right button visible so T0/T1 can be
			// toggled.
			source = bundle.getString("pay_source", "1");
			if (TextUtils.equals("5", source) || TextUtils.equals("1", source)) {
				getVipMerypeApi();
			}

			settleMent = bundle.getString("settleMent");
			titleBar.setRightText(getString(R.string.switch_to));
			if ("1".equals(settleMent)) {
				receiveType = "0";
				titleBar.setTitleText(getString(R.string.t0));
				titleBar.setShowRight(View.GONE);
			} else if ("2".equals(settleMent)) {
				showT1Dialog();

				receiveType = "1";
				titleBar.setTitleText(getString(R.string.t1));
				titleBar.setShowRight(View.GONE);
			} else if ("3".equals(settleMent)) {
				receiveType = "0";
				titleBar.setTitleText(getString(R.string.t0));
			}
		}
	}

	@Override
	protected void eventOnClick() {
		titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
			@Override
			public void onClick(View view) {
				// The current mode is judged from the title text, so titles set elsewhere must
				// keep matching R.string.t0 and R.string.t1.
				if (getString(R.string.t0).equals(titleBar.getCenterText())) {// t0切换 t1
					showT1Dialog();
					receiveType = "1";
					titleBar.setTitleText(getString(R.string.t1));
				} else {
					showToast("您的交易已切换为T0结算");
					receiveType = "0";
					titleBar.setTitleText(getString(R.string.t0));
				}
			}
		});
		adapter.setOnRecyclerViewListener(new GalleryAdapter.OnRecyclerViewListener() {
			@Override
			public void onItemClick(int position) {
				recyclerViewPerclick(position);// recyclerView点击
			}

			@Override
			public void onItemLongClick(int position) {

			}
		});

		numpad.setPayCardListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, "¥12.5" becomes "12.5" before checking, while "¥" alone fails the
				// length test. The value must pass MoneyTools.isAmount and stay above zero after
				// MathUtil.twoNumber.
				String money = tv_money.getText().toString().trim();
				if (money.length() < 2) {
					showToast("请输入正确金额");
				} else {
					money = money.substring(1, money.length());
					if (!MoneyTools.isAmount(money) || !(Float.parseFloat(MathUtil.twoNumber(money)) > 0.0F)) {
						showToast("请输入正确金额");
					} else {
						if ("3".equals(intentFlag)) { // 去快捷收款界面
							bundle.putString("amount", MathUtil.twoNumber(money));
							goActivity(QuickPay1Activity.class, bundle);
							finish();
						} else {
							bundle.putString("amount", MathUtil.twoNumber(money));
							// The device KSN is stored here and stored again in billNoApi before
							// the swipe screen opens.
							bundle.putString("deviceName", MyApplication.getInstance().getPayMangerUtil().getPayManger().getKsn());
							shopOrderApi(MathUtil.twoNumber(money));
						}
					}
				}
			}
		});

		tv_acqMerName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(mContext, ChooseMerchantActivity.class);
					// When the label shows the random text, the tag is forced to -1 so the chooser
					// can mark the random option.
					if (TextUtils.equals(tv_acqMerName.getText().toString(), mContext.getString(R.string.random_ticket))) {
						acqMerNameSelected = -1;
					}
					intent.putExtra("tag", acqMerNameSelected);
					intent.putExtra("merchant_no", merType);
					intent.putExtra("list", (Serializable) acqDatas);
					startActivityForResult(intent, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a notice that cannot be cancelled by back or outside taps; only its button dismisses
	 * it. The message group's bottom margin is cleared to fit the custom view.
	 */
	private void showT1Dialog() {
		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_t1, null);
		Button btn = (Button) view.findViewById(R.id.btn_know);
		dialog.setView(view);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) dialog.getMessageGroup().getLayoutParams();
		ll.bottomMargin = 0;
		dialog.getMessageGroup().setLayoutParams(ll);
		dialog.show();
	}

	/**
	 * 当前选中的商户类型下标
	 */
	private int selectIndex = 0;

	/**
	 * recyclerView点击
	 */
	private void recyclerViewPerclick(int position) {
		// Unmarks the old chip and marks the new one, then resets the old chip's icon and sets the
		// new chip's pressed icon, each looked up by sys_value. With one-entry tables, value "0"
		// gets the quanbu icons and a value such as "2" falls back to the generic tongyong
		// drawables.
		datas.get(selectIndex).setSelected(false);
		datas.get(position).setSelected(true);

		if (selectIndex >= 0 && selectIndex < datas.size()) {
			String sys_value = datas.get(selectIndex).getSys_value();
			if (Integer.parseInt(sys_value) < ids.length) {
				datas.get(selectIndex).setResId(ids[Integer.parseInt(sys_value)]);
			} else {
				datas.get(selectIndex).setResId(R.drawable.tongyong_btn_nor);
			}
		} else {
			datas.get(selectIndex).setResId(R.drawable.tongyong_btn_nor);
		}

		if (position < datas.size()) {
			String sys_value = datas.get(position).getSys_value();
			if (Integer.parseInt(sys_value) < ids2.length) {
				datas.get(position).setResId(ids2[Integer.parseInt(sys_value)]);
			} else {
				datas.get(position).setResId(R.drawable.tongyong_btn_pree);
			}
		} else {
			datas.get(position).setResId(R.drawable.tongyong_btn_pree);
		}

		// Only for source "5" and only when the selection actually changes. Picking "不限" hides the
		// acquiring-merchant row; any other type resets to the random choice, empties acqDatas and
		// reloads it for that type.
		if ("5".equals(source) && position != selectIndex) { // 选择商户类型后获取对应的收单机构
			if (position != 0) {
				merType = datas.get(position).getSys_value();
				acqMerNo = "0";
				if (!AboutOEMUtils.isCjk(this)) {
					ll_merCateName.setVisibility(View.VISIBLE);
					tv_acqMerName.setText(getString(R.string.random_ticket));
				}
				acqMerNameSelected = -1;
				if (acqDatas != null && acqDatas.size() != 0) {
					acqDatas.clear();
				}
				merTypeListApi(merType);
			} else if (position == 0 && ll_merCateName.getVisibility() == View.VISIBLE) {
				ll_merCateName.setVisibility(View.GONE);
			}
		}
		// selectIndex is updated last because the icon reset and the position comparison above
		// both need the previous index.
		selectIndex = position;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 访问接口获取对应的收单机构并显示
	 * 
	 * @param merType
	 */
	public void merTypeListApi(String merType) {
		// Queries acquiring merchants for the merchant, device KSN and chosen type; the progress
		// dialog closes in both callbacks.
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("divNo", PayMangerUtil.getInstance().getPayManger().getKsn());
		params.put("merType", merType);
		OkHttpClientManager.postAsyn(ApiUtil.mer_type_list_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				LogUtils.d("MerTypeListApi  =  " + response);
				try {
					JSONObject js = new JSONObject(response);
					Gson gson = new Gson();
					JsonHeader jh = gson.fromJson(response, JsonHeader.class);
					// The body array is parsed separately with a TypeToken, and on success the
					// first merchant is selected automatically.
					if (jh != null && jh.getHeader().getSucceed()) {// 获取显示数据成功
						String acqMerTypes = js.getJSONArray("body").toString();
						Type t4 = new TypeToken<List<AcqMerTypeInfo.BodyEntity.DataEntity>>() {
						}.getType();
						acqDatas = gson.fromJson(acqMerTypes, t4);

						if (acqDatas != null && acqDatas.size() != 0) {
							ll_merCateName.setVisibility(View.VISIBLE);
							acqMerNo = acqDatas.get(0).getZxMerNo();
							acqMerName = acqDatas.get(0).getZxMerName();
							acqMerNameSelected = 0;
							tv_acqMerName.setText(acqMerName);
						} else {
							// An empty list hides the row when AboutOEMUtils.isCjk holds;
							// otherwise the row falls back to the random choice with a reload
							// hint.
							if (AboutOEMUtils.isCjk(CardActivity.this)) {
								ll_merCateName.setVisibility(View.GONE);
							} else {
								ll_merCateName.setVisibility(View.VISIBLE);
								acqMerNo = "0";
								tv_acqMerName.setText(getString(R.string.random_ticket));
								acqMerNameSelected = -1;
								showToast(getString(R.string.network_err_reload2));
							}
						}
					} else { // 获取显示收单机构类型失败
						if (AboutOEMUtils.isCjk(CardActivity.this)) {
							ll_merCateName.setVisibility(View.GONE);
						}
						if (jh != null) {
							showToast(jh.getHeader().getErrMsg() != null ? jh.getHeader().getErrMsg() : getString(R.string.network_err_reload2));
						} else {
							showToast(getString(R.string.network_err_reload2));
						}
					}

				} catch (Exception e) { // 获取显示收单机构异常
					showToast(getString(R.string.network_err_reload2));
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * First step of the payment chain. On success it copies the order fields into the bundle and
	 * calls billNoApi while keeping the progress dialog open, and billNoApi's callbacks close it.
	 */
	private void shopOrderApi(String swiperAmount) {
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("amount", swiperAmount);
		OkHttpClientManager.postAsyn(ApiUtil.shop_order_url, params, new OkHttpClientManager.ResultCallback<ShopOrderModel>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(ShopOrderModel response) {
				LogUtils.d("TAG", "response = " + response);
				JsonHeader.HeaderEntity header = response.getHeader();
				if (!header.getSucceed()) {
					dismissProgressDialog();
					showToast(header.getErrMsg());
				} else {
					ShopOrderModel.BodyEntity body = response.getBody();
					bundle.putString("amount", body.getAmount());
					bundle.putString("accountName", body.getAccountName());
					// The merchant number returned by the order call is stored under the
					// merchantName key.
					bundle.putString("merchantName", body.getMerchantNo());
					bundle.putString("orderId", body.getOrderId());
					bundle.putString("mobile", body.getMobile());
					billNoApi();
				}

			}
		});
	}

	/**
	 * 生成订单
	 */
	private void billNoApi() {
		// No progress dialog is opened here because the one from shopOrderApi is still showing.
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("userName", UserData.getUserDataInSP().getPhone());
		OkHttpClientManager.postAsyn(ApiUtil.bill_no_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				LogUtils.d("TAG", "response = " + response);
				Gson gson = new Gson();
				JsonHeader jh = gson.fromJson(response, JsonHeader.class);
				if (!jh.getHeader().getSucceed()) {
					showToast(jh.getHeader().getErrMsg());
				} else {
					try {
						JSONObject js = new JSONObject(response);
						// The bill number comes from body.orderId; an empty value stops the flow
						// with a toast.
						String billNo = js.getJSONObject("body").getString("orderId");
						if (TextUtils.isEmpty(billNo)) {
							showToast("获取数据异常");
						} else {
							bundle.putString("billno", billNo);
							bundle.putString("receive_flag", "receive");
							bundle.putString("deviceName", MyApplication.getInstance().getPayMangerUtil().getPayManger().getKsn());
							// Both branches set receiveType, but the send activation skips the
							// merchant-type extras that the other modes add.
							if ("connect_happy_send".equals(intentFlag)) {
								bundle.putString("receiveType", receiveType);
							} else { // 刷卡页面
								bundle.putString("receiveType", receiveType);
								if (datas != null && datas.size() > 0) {
									// The selected chip's sys_value is forwarded, which is "0"
									// when "不限" is chosen.
									bundle.putString("acqMerchantType", datas.get(selectIndex).getSys_value());
								}
								if ("5".equals(source)) { // VIP 收款出单
									// acqMerchantNo is added only when a concrete type, not "不限",
									// is selected.
									if (datas != null && datas.size() > 0 && !"0".equals(datas.get(selectIndex).getSys_value())) {
										bundle.putString("acqMerchantNo", acqMerNo);
									}
									bundle.putString("vipGather", "1");
								}
							}
							goActivity(SwipeHintActivity.class, bundle);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.exception_getdata));
					}

				}

			}
		});
	}

	/**
	 * 获取商户类型单选列表
	 */
	private void getVipMerypeApi() {
		// Loads the merchant types for this merchant and device; the list is prefixed with "不限"
		// and fed to the strip.
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("divNo", PayMangerUtil.getInstance().getPayManger().getKsn());
		OkHttpClientManager.postAsyn(ApiUtil.get_vip_merchant_type_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				LogUtils.d("MerTypeListApi  = /n" + response);
				try {
					Gson gson = new Gson();
					AcqMerTypeInfo acqmertypeInfo = gson.fromJson(response, AcqMerTypeInfo.class);
					// A toast appears only for a failure that has a message; a failure without a
					// message goes on to read the body like a success.
					if (!acqmertypeInfo.getHeader().getSucceed() && !TextUtils.isEmpty(acqmertypeInfo.getHeader().getErrMsg())) {
						showToast(acqmertypeInfo.getHeader().getErrMsg());
					} else {// 获取显示收单机构类型成功
						if (acqmertypeInfo.getBody() != null && acqmertypeInfo.getBody().size() > 0) {
							ll_merCate.setVisibility(View.VISIBLE);
							// initIds must run before the synthetic entry is built because that
							// entry takes its pressed icon from ids2.
							initIds();
							datas = new ArrayList<AcqMerTypeEntity>();
							// The "不限" entry starts selected, matching the initial selectIndex of
							// 0, and the server's types start with the normal icon.
							AcqMerTypeEntity ter = new AcqMerTypeEntity("0", "不限", ids2[0], true);
							datas.add(ter);
							for (int i = 0; i < acqmertypeInfo.getBody().size(); i++) {
								AcqMerTypeEntity ter1 = new AcqMerTypeEntity();
								ter1.setSys_name(acqmertypeInfo.getBody().get(i).getSys_name());
								ter1.setSys_value(acqmertypeInfo.getBody().get(i).getSys_value());
								ter1.setResId(R.drawable.tongyong_btn_nor);
								datas.add(ter1);
							}
							adapter.setList(datas);
							// The adapter is set again after its list is replaced so the strip
							// redraws with the new data.
							recyclerView.setAdapter(adapter);
						} else {
							// With no types the strip stays hidden, and datas keeps whatever it
							// held before.
							ll_merCate.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) { // 获取显示收单机构异常
					e.printStackTrace();
					ll_merCate.setVisibility(View.GONE);
					showToast(getString(R.string.exception_getdata));
				}
			}
		});
	}

	/**
	 * 从子列表中获取所选项
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 matches the request code used to open ChooseMerchantActivity; other results are
		// ignored.
		if (data != null && 100 == requestCode && RESULT_OK == resultCode) {
			try {
				acqMerName = data.getStringExtra("acqMerName");
				acqMerNo = data.getStringExtra("acqMerNo");
				tv_acqMerName.setText(acqMerName);
				// A missing tag is read as -1, the random choice.
				acqMerNameSelected = data.getIntExtra("tag", -1);
				if (data.getSerializableExtra("list") != null) {
					// The returned list replaces acqDatas only when one is sent back, so the
					// previous list survives otherwise.
					acqDatas = (List<AcqMerTypeInfo.BodyEntity.DataEntity>) data.getSerializableExtra("list");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each table holds a single entry, for merchant type value 0.
	 */
	private void initIds() {
		ids = new Integer[] { R.drawable.quanbu_btn_nor};
		ids2 = new Integer[] { R.drawable.quanbu_btn_pree};
	}
}
