/*
 * Drives the second step of a merchant sign-up: the screen collects the merchant name, business
 * address, account holder, ID number, bank card, bank, account area, branch and industry. The
 * screen refills from a draft held by SPUtils and writes that draft back on a successful base
 * check or on destroy. Tapping next runs local checks and then a chain of requests: ID number
 * check, bank card check, merchant name filter and base info check. The chain ends by either
 * opening the photo step or submitting everything. Fields such as accountNo, idNo, city, cnaps_no
 * and params are shared by the click handlers, pickers and request callbacks, which overwrite them
 * as they go. A Baidu location client can fill the business area and address from a network fix.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.BankInfo;
import com.albeza.albeza_shop.model.IntoInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.albeza_shop.view.AreaSelectView;
import com.albeza.albeza_shop.view.TypeSelectView;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.ABPixelUtil;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own clicks, and to focus changes on the bank card field, so that leaving that
 * field looks up the bank name.
 */
public class IntoStep2Activity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {

	/*** 商户输入 ***/
	private LabelEditText merNameLet,nameLet;
	private TextView areaTv,areaLabelTv;
	private EditText addEt;
	private ImageView locationIv;
	private View bisAddView,zhInfoView;

	private LabelEditText idNoLet,bankNoLet;

	private LeftRightText indusLrt,bankNameLrt,areaLrt,branchLrt;

	private Button cautionBtn,nextBtn;

	/**
	 * Shared request map, replaced by a fresh ApiUtil.getParams() in each request method that uses
	 * it; getBranchApi sends this field, so a later call in another method would overwrite it.
	 */
	private Map<String, String> params;

	/**
	 * Plain copies of view contents and picker results; they are only as fresh as the last place
	 * that reread the views, so code that saves them must refresh them first.
	 */
	private String idNo,accountNo,accountName,bankName,bankArea,
			branch,cnaps_no,area,address,city,cityStr,merchantName,
			merMccCode,induMccCode;

	/**
	 * Raw industry data from getMccType; the industry picker is built once, from whatever value
	 * this field holds the first time it opens.
	 */
	private String json;

	Bundle mBundle = null;

	private BankInfo.Body bankInfo;
	private List<BankInfo.Body> bankList;

	private List<PhotoInfo.Body> prayerList;

	/**
	 * Sole permission requested before starting location; setPermission checks it under request
	 * code 100.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**声明LocationClient类对象**/
	public LocationClient mLocationClient = null;
	/**声明定位回调监听器**/
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * SAVE and LOAD select the branch in saveInfo. AREA, INDUSTRY and BIS_AREA select the branch
	 * in showPopWindow.
	 */
	private final int SAVE = 0;
	private final int LOAD = 1;
	private final int AREA = 2;
	private final int INDUSTRY = 3;
	private final int BIS_AREA = 4;

	/**
	 * 0 sends the shared area picker's result to the business area text, 1 sends it to the account
	 * area; each caller sets it just before opening the picker.
	 */
	private int areaType = 0;

	private IntoInfo intoInfo;
	private AreaSelectView bisAreaPop,zhAreaPop;
	private TypeSelectView typePopView;

	private Handler handler = new Handler();

	String province = "";

	/**
	 * Debounce target for merchant name edits: it runs 1500 ms after the last change. It checks
	 * for at least 4 characters and a match of one or more CJK ideographs, then calls the name
	 * filter with checkInfo false, so only a rejection toast can result and the next button is
	 * left alone.
	 */
	private Runnable delayRun = new Runnable(){
		@Override
		public void run() {

			// 做延时要做的事情
			if(merNameLet.getEditContent().length() >= 4
					&& ABRegUtil.isRegiest(merNameLet.getEditContent(),"([\u4e00-\u9fa5]+)")){
				merchantNameFilter(false);
			}else{
				showToast(getString(R.string.mer_name_rex));
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_into_step2;
	}

	@Override
	protected void initView() {
		// Defaults that stay in effect until the industry picker supplies both codes, so an
		// untouched picker still passes the industry check on next.
		merMccCode = "1101";
		induMccCode = "5812";
		nameLet = (LabelEditText) getViewById(R.id.let_step2_username);
		idNoLet = (LabelEditText) getViewById(R.id.let_step2_idNo);
		bankNoLet = (LabelEditText) getViewById(R.id.let_step2_bank_no);

		bankNameLrt = (LeftRightText) getViewById(R.id.lrt_step2_account);
		areaLrt = (LeftRightText) getViewById(R.id.lrt_step2_area);
		branchLrt = (LeftRightText) getViewById(R.id.lrt_bank_branch);
		indusLrt = (LeftRightText) getViewById(R.id.lrt_step2_industry);

		cautionBtn = (Button) getViewById(R.id.iv_bank_caution);
		nextBtn = (Button) getViewById(R.id.btn_into_next);

		// Plain text, so the ID field accepts characters other than digits.
		idNoLet.setInputType(InputType.TYPE_CLASS_TEXT);


		merNameLet = (LabelEditText) getViewById(R.id.let_into_merName);
		areaTv = (TextView) getViewById(R.id.tv_into_area);
		areaLabelTv = (TextView) getViewById(R.id.tv_area_label);
		addEt = (EditText) getViewById(R.id.et_into_address);
		locationIv = (ImageView) getViewById(R.id.iv_location);
		bisAddView = getViewById(R.id.ll_bis_address);
		zhInfoView = getViewById(R.id.ll_zh_addresss);

		// 声明定位回调监听器
		mLocationClient = new LocationClient(getApplicationContext());
		// 初始化定位参数
		initLocation();
		// 设置定位监听
		mLocationClient.registerLocationListener(myListener);

		// The list passed by the previous screen decides which sections show; both sections are
		// set visible first and each matching item only sets visible again.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			prayerList = (List<PhotoInfo.Body>) bundle.getSerializable("prayerList");
		}
		zhInfoView.setVisibility(View.VISIBLE);
		bisAddView.setVisibility(View.VISIBLE);
		if(prayerList !=null && prayerList.size()>0) {
			for (PhotoInfo.Body prayer : prayerList) {
				switch (prayer.getItem_id()) {
					case 7://门头照片
						bisAddView.setVisibility(View.VISIBLE);
						break;
					case 4://银行卡照
						zhInfoView.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
		prayerList = SPUtils.getList("prayerList");
		// Measures the area label at its natural size, since it may not be laid out yet, and
		// indents the address field by 30 dp plus that width. For example, a 90 px label on a 2x
		// screen gives a 60 + 90 = 150 px left margin.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		areaLabelTv.measure(width, height);
		int marginLeft = areaLabelTv.getMeasuredWidth();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addEt.getLayoutParams();
		params.leftMargin = ABPixelUtil.dp2px(30,mContext)+marginLeft;
		addEt.setLayoutParams(params);
	}

	@Override
	protected void eventOnClick() {
		nextBtn.setOnClickListener(this);
		indusLrt.setOnClickListener(this);
		areaLrt.setOnClickListener(this);
		branchLrt.setOnClickListener(this);
		branchLrt.setRightText(getResources().getString(R.string.select_branch));
		areaTv.setOnClickListener(this);
		areaLabelTv.setOnClickListener(this);
		cautionBtn.setOnClickListener(this);
		locationIv.setOnClickListener(this);

		bankNameLrt.setOnClickListener(this);

		idNoLet.setEditListener(new EditListener());
		bankNoLet.getEditText().setOnFocusChangeListener(this);
		// 经营地址select view
		bisAreaPop = new AreaSelectView(mContext);

		// One picker serves both area fields, and areaType chooses the target; the picker is
		// dismissed after either case.
		bisAreaPop.setOnAreaSelectedListener(new AreaSelectView.OnAreaSelectedListener() {
			@Override
			public void onSelected(String area) {
				switch (areaType) {
					case 0://经营地址
						areaTv.setText(area);
						areaTv.setTextColor(getResources().getColor(R.color.gray_text_color_3));
						break;
					case 1:
						areaLrt.setRightTextColor(area, R.color.gray_text_color_3);
						// The first pick only records the city. A different city later clears
						// branch and cnaps_no, so a branch from the old city cannot be submitted
						// with the new area.
						if (TextUtils.isEmpty(cityStr))
							cityStr = bisAreaPop.getCitySelected();
						else {
							// 与上一次选择的城市不一致，重置支行信息
							if (!cityStr.equals(bisAreaPop.getCitySelected())) {
								cityStr = bisAreaPop.getCitySelected();
								String defaultBranch = getResources().getString(R.string.select_branch);
								branchLrt.setRightText(defaultBranch);
								branch = "";
								cnaps_no = "";
							}
						}
						// The branch lookup sends city as cityName, with the last character of the
						// selected city name dropped; a six-character name becomes five.
						city = cityStr.substring(0, cityStr.length() - 1);
						break;
				}
				bisAreaPop.dismiss();
			}
		});
		merNameLet.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (delayRun != null) {
					//每次editText有变化的时候，则移除上次发出的延迟线程
					handler.removeCallbacks(delayRun);
				}
				//延迟1500ms，如果不再输入字符，则执行该线程的run方法
				handler.postDelayed(delayRun, 1500);
			}
		});
		// Restores the draft only after the listeners exist, then starts the industry download so
		// json is usually filled before the picker opens.
		saveInfo(LOAD);
		// 行业数据在打开行业选择之前取回
		getMccType();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.lrt_step2_area://开户地区
				areaType = 1;
				// Refreshes the bank name from the typed card number, if any, before the area
				// picker opens.
				getAccountBank();
				// The account-area picker. areaType was set to 1 just above, so the result lands
				// in areaLrt.
				showPopWindow(AREA);
				break;

			case R.id.lrt_bank_branch:
				getAccountBank();
				// The branch list is queried by city plus card number, so an account area must
				// have been picked first; getBranchApi(true) opens the selection screen when
				// results arrive.
				if (TextUtils.isEmpty(city))
					showToast("请选择开户地区!");
				else
					getBranchApi(true);
				break;

			case R.id.iv_bank_caution:
				showToast(mContext.getResources().getString(R.string.branch_caution));
				break;

			// Reads every input once, then validates in screen order. Each failure shows a toast
			// and returns with the button still enabled. Passing all checks disables the button
			// and starts the server chain at checkIdNoApi(true).
			case R.id.btn_into_next:
				accountName = nameLet.getEditContent().trim();
				idNo = idNoLet.getEditContent().trim();
				accountNo = bankNoLet.getEditContent().trim();
				bankName = bankNameLrt.getRighText();
				bankArea = areaLrt.getRightText();
				branch = branchLrt.getRighText();

				if (TextUtils.isEmpty(merNameLet.getEditContent())) {
					showToast("请输入商户名称");
					return;
				}else {
					if (merNameLet.getEditContent().length() >= 4
							&& ABRegUtil.isRegiest(merNameLet.getEditContent(),"([\u4e00-\u9fa5]+)")) {
					} else {
						showToast(getString(R.string.mer_name_rex));
						return;
					}
				}
				// The business address is required only while its section is visible; the
				// placeholder text, an empty area and an empty address all fail.
				if(bisAddView.getVisibility() == View.VISIBLE){
					//经营地址
					area = areaTv.getText().toString();
					address =  addEt.getText().toString().trim();
					if("请选择".equals(area) || TextUtils.isEmpty(area) || TextUtils.isEmpty(address)){
						showToast("请选择地区并输入详细地址");
						return;
					}

				}
				// The holder name must be 1 to 30 characters drawn from CJK ideographs, ASCII
				// letters, underscore and the two dot marks. It must also differ from the merchant
				// name.
				if (TextUtils.isEmpty(accountName) || !ABRegUtil.isRegiest(accountName,"[\u4e00-\u9fa5_a-zA-Z\\·\\•]{1,30}")) {
					showToast("请填写有效的用户名");
					return;
				}else{
					if(TextUtils.equals(merNameLet.getEditContent(),accountName)){
						showToast(getString(R.string.two_name_rex));
						return;
					}
				}
				// CardTools.checkCard returning true is treated here as an invalid ID number, the
				// opposite sense from isBankCardNo on the next check.
				if(CardTools.getInstance().checkCard(idNo)){
					showToast("请填写有效的身份证号");
					return;
				}
				if(!CardTools.getInstance().isBankCardNo(accountNo)){
					showToast("请输入有效的银行卡号");
					return;
				}

				// Bank name, account area and branch are enforced only when the account section is
				// visible. cnaps_no is set only by a branch picked in the selection screen or by a
				// restored draft.
				if(zhInfoView.getVisibility() == View.VISIBLE){
					// 银行卡照展示出来，信息不能为空
					if (TextUtils.isEmpty(bankName)) {
						showToast("请获取开户行");
						return;
					}
					if (getResources().getString(R.string.please_select).equals(bankArea) || TextUtils.isEmpty(bankArea)) {
						showToast("请选择开户地区");
						return;
					}
					if (TextUtils.isEmpty(cnaps_no)) {
						showToast(getResources().getString(R.string.select_branch));
						return;
					}
				}

				// merMccCode starts as a non-empty default, so this fails only if the picker
				// supplied an empty value or the placeholder.
				if (getResources().getString(R.string.please_select).equals(merMccCode) || TextUtils.isEmpty(merMccCode)) {
					showToast("请选择所属行业");
					return;
				}

				// Stops repeat taps while the chain runs; each link re-enables the button on its
				// own failure, and onResume also re-enables it.
				nextBtn.setEnabled(false);
				checkIdNoApi(true);
				break;
			case R.id.iv_location:
				setPermission();
				break;

			case R.id.tv_into_area:
				areaType = 0;
				showPopWindow(BIS_AREA);
				break;

			// A new bank lookup can change the bank, so the branch label and cnaps_no are reset
			// and a branch must be picked again.
			case R.id.lrt_step2_account:
				getAccountBank();

				branchLrt.setRightText(getResources().getString(R.string.select_branch));
				cnaps_no = "";
				break;

			case R.id.lrt_step2_industry:
				getAccountBank();
				showPopWindow(INDUSTRY);
				break;
		}
	}

	/**
	 * Runs the same path as leaving the card field, onFocusChange with no view and hasFocus false.
	 * That path calls checkBankNoApi(false), which only fills the bank name.
	 */
	private void getAccountBank(){
		accountNo = bankNoLet.getEditContent();
		if(!TextUtils.isEmpty(accountNo))
			onFocusChange(null,false);
	}

	/**
	 * 分支result
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Neither requestCode nor resultCode is checked. Any returned intent whose "tag" extra
		// holds a BankInfo.Body sets the branch label, branch and cnaps_no.
		if (data != null) {
			bankInfo = (BankInfo.Body) data
					.getSerializableExtra("tag");
			if (bankInfo != null) {
				branch = bankInfo.getBank_name();
				branchLrt.setRightTextColor(branch, R.color.gray_text_color_3);
				cnaps_no = bankInfo.getCnaps_no();
			}
		}
	}

	/**
	 * AREA and BIS_AREA open the same picker and differ only through the areaType set by the
	 * caller. INDUSTRY builds its picker lazily from json and attaches a new listener on each
	 * open.
	 */
	private void showPopWindow(int taskId) {
		ABAppUtil.hideSoftInput(this);
		switch (taskId) {
			case AREA:
			case BIS_AREA://开户地区，经营地址

				ABAppUtil.hideSoftInput(this);
				if(bisAreaPop == null){
					bisAreaPop = new AreaSelectView(mContext);
				}
				bisAreaPop.showAtLocation(areaTv,
						Gravity.BOTTOM, 0, 0);
				break;
			case INDUSTRY://所属行业
				if(typePopView == null){
					typePopView = new TypeSelectView(mContext,json);
				}
				typePopView.setOnAreaSelectedListener(new TypeSelectView.OnTypeSelectedListener() {
					@Override
					public void onSelected(String merType,String merMcc,String induMcc) {
						indusLrt.setRightTextColor(merType,R.color.gray_text_color_3);
						Log.d("industry","merMcc: "+merMcc+" ||  induMcc: "+induMcc);
						merMccCode = merMcc;
						induMccCode = induMcc;
						typePopView.dismiss();
					}
				});
				// Skips showing again if the industry picker is already up, for example after a
				// fast second tap.
				if(!typePopView.isShowing())
					typePopView.showAtLocation(areaLrt,
							Gravity.BOTTOM, 0, 0);
				break;
		}
	}

	/**
	 * 商户基础信息验证 <br>
	 *
	 */
	private void checkBaseInfoApi() {
		// Sends the account number, ID number, holder name and cnaps_no together for a combined
		// check; these fields are added only when a draft exists. Any response re-enables the
		// button. On success the draft is saved first, because both next steps read it back from
		// SPUtils.
		showProgressDialog();
		setCancelable(false);

		intoInfo = SPUtils.getIntoInfo();
		params = ApiUtil.getParams();
		if (intoInfo != null) {
			params.put("agentNo", intoInfo.getAgentNo());
			params.put("mobilephone", UserData.getUserDataInSP().getPhone());
			params.put("account_no", accountNo);
			params.put("id_card_no", idNo);
			params.put("account_name", accountName);
			params.put("cnaps_no", cnaps_no);
		}
		OkHttpClientManager.postAsyn(ApiUtil.check_base_info, params,
				new OkHttpClientManager.ResultCallback<JsonHeader>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();

						showToast(getString(R.string.network_err));
						nextBtn.setEnabled(true);
					}

					@Override
					public void onResponse(JsonHeader response) {
						dismissProgressDialog();

						nextBtn.setEnabled(true);
						if (response != null) {
							Log.d("step2", " 三码验证: "
									+ response.getHeader().getSucceed());
							if (response.getHeader().getSucceed()) {
								saveInfo(SAVE);
								//如果存在可识别项则进入照片界面识别，否则直接提交数据
								List<PhotoInfo.Body> ariList = SPUtils.getList("ariList");
								if (ariList == null || ariList.size() == 0) {
									commitApi();
								} else {
									AllUtils.addActivity(IntoStep2Activity.this);
									goActivity(IntoPhotoActivity.class);
								}

							} else {
								showToast(response.getHeader().getErrMsg());
							}

						} else
							showToast(getString(R.string.exception_getdata));
					}
				});
	}

	/**
	 * 商户入网信息提交 <br>
	 *
	 */
	private void commitApi() {
		// Rereads every view rather than trusting the fields, since a round trip through the photo
		// step may have passed. It needs a stored draft, because intoInfo is used without a null
		// check. cnaps_no is taken from that draft, which the base info check just saved.
		nextBtn.setEnabled(false);

		merchantName = merNameLet.getEditContent().trim();
		accountName = nameLet.getEditContent().trim();
		area = areaTv.getText().toString();
		address =  addEt.getText().toString().trim();
		idNo = idNoLet.getEditContent().trim();
		accountNo = bankNoLet.getEditContent().trim();
		bankName = bankNameLrt.getRighText();
		bankArea = areaLrt.getRightText();
		branch = branchLrt.getRighText();


		IntoInfo intoInfo = SPUtils.getIntoInfo();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantName", merchantName);
		// The address is sent as area, a hyphen, then the detail, and only while the address
		// section is visible.
		if (bisAddView.getVisibility() == View.VISIBLE) {
			params.put("address", area + "-" + address);
		}
		if(!TextUtils.isEmpty(intoInfo.getMerchantType()))
			params.put("merchantType",intoInfo.getMerchantType());
		else
			params.put("merchantType","1");
		params.put("id_card_no",idNo);
		params.put("account_no",accountNo);
		params.put("bank_name",bankName);
		params.put("account_name",accountName);
		params.put("account_type","对私");
		params.put("zh_name",branch);
		params.put("zh_address",bankArea);
		params.put("business_type",merMccCode);
		params.put("industryType",induMccCode);
		params.put("bpId", intoInfo.getBpId());
		params.put("cnaps_no",intoInfo.getCnaps_no());
		// Registration type 0 sends the sn value and 1 sends pasmNo; any other value sends
		// neither.
		switch (intoInfo.getRegType()) {
			case 0://注册用sn码
				params.put("sn", intoInfo.getSn());
				break;
			case 1://注册用pos机号
				params.put("pasmNo", intoInfo.getPasmNo());
				break;
		}
		params.put("agentNo",intoInfo.getAgentNo());
		params.put("parentNode",intoInfo.getParentNode());
		params.put("merchantNo","");

		// 商户手机号
		params.put("mobilephone", UserData.getUserDataInSP().getPhone());
		params.put("userId", UserData.getUserDataInSP().getUserId());
		params.put("dev_id", JPushInterface.getRegistrationID(mContext));
		params.put("dev_type","1");

		// Three extra user fields are sent only when perAgent is exactly "1".
		if (TextUtils.equals(UserData.getUserDataInSP().getPerAgent(), "1")) {
			params.put("perAgent", UserData.getUserDataInSP().getPerAgent());
			params.put("hpId", UserData.getUserDataInSP().getHpId());
			params.put("userCode", UserData.getUserDataInSP().getUserCode());
		}

		Log.d("commit", " datas >>> "+intoInfo.toString());
		showProgressDialog("提交数据中，请稍等");
		setCancelable(false);
		OkHttpClientManager.postAsyn(ApiUtil.save_into_info, params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();

						showToast(getString(R.string.network_err));
						nextBtn.setEnabled(true);
					}

					@Override
					public void onResponse(String response) {
						dismissProgressDialog();

						// Any errMsg in the header is toasted, even on success. On success the
						// returned merchantNo, if present, is saved to the user data. The draft is
						// then removed and the step is closed after the commit screen opens.
						if (response != null) {
							try {
								Log.d("human", " 提交："+response.toString());
								JSONObject object = new JSONObject(response);
								JSONObject header = object.getJSONObject("header");
								boolean succeed = header.getBoolean("succeed");
								String errMsg = header.optString("errMsg", null);
								if(errMsg != null)
									showToast(errMsg);
								nextBtn.setEnabled(true);
								if(succeed){
									String merchantNo = object.getJSONObject("body").optString("merchantNo", null);
									if(merchantNo != null){
										UserData.getUserDataInSP().setMerchantNo(merchantNo);
										UserData.getUserDataInSP().saveUserInfo();
									}
									goActivity(IntoCommitActivity.class);
									AllUtils.addActivity(IntoStep2Activity.this);
									SPUtils.removeHistory("intoInfo");
									AllUtils.finishActivity();
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				},ApiUtil.save_into_info);
	}

	/**
	 * 保存/加载 第二步信息 <br>
	 */
	private void saveInfo(int task) {
		// SAVE takes the merchant name, area and address straight from the views, but every other
		// value from the fields, so callers refresh those fields first, as onClick and onDestroy
		// do. LOAD fills the views from the draft and restores cnaps_no and city, which have no
		// view of their own.
		switch (task) {
			case SAVE:
				if (intoInfo == null)
					intoInfo = SPUtils.getIntoInfo();
				address = addEt.getText().toString().trim();
				area = areaTv.getText().toString();
				intoInfo.setMerchantName(merNameLet.getEditContent());
				intoInfo.setAddress(address);
				intoInfo.setArea(area);
				intoInfo.setAccount_name(accountName);
				intoInfo.setId_card_no(idNo);
				intoInfo.setAccoun_no(accountNo);
				intoInfo.setBank_name(bankName);
				intoInfo.setZh_address(bankArea);
				intoInfo.setZh_name(branch);
				intoInfo.setBusiness_type(merMccCode);
				intoInfo.setIndustryType(induMccCode);
				intoInfo.setCnaps_no(cnaps_no);
				intoInfo.setIndustryStr(indusLrt.getRightText());
				intoInfo.setZh_city(city);
				SPUtils.saveIntoInfo(intoInfo);
				break;

			case LOAD:
				intoInfo = SPUtils.getIntoInfo();
				if (intoInfo != null) {
					merNameLet.setEditContent(intoInfo.getMerchantName());
					areaTv.setText(intoInfo.getArea());
					areaTv.setTextColor(getResources().getColor(R.color.gray_text_color_3));
					addEt.setText(intoInfo.getAddress());
					nameLet.setEditContent(intoInfo.getAccount_name());
					idNoLet.setEditContent(intoInfo.getId_card_no());
					bankNoLet.setEditContent(intoInfo.getAccoun_no());
					bankNameLrt.setRightText(intoInfo.getBank_name());
					areaLrt.setRightTextColor(intoInfo.getZh_address(),R.color.gray_text_color_3);
					branchLrt.setRightTextColor(intoInfo.getZh_name(),R.color.gray_text_color_3);
					cnaps_no = intoInfo.getCnaps_no();
					indusLrt.setRightTextColor(intoInfo.getIndustryStr(),R.color.gray_text_color_3);
					city = intoInfo.getZh_city();
				}
				break;
		}
	}

	/**
	 * 获取支行请求 <br>
	 * @param isGo 是否进入分支列表
	 */
	private void getBranchApi(final boolean isGo) {
		// Returns without a request when the card number or city is empty. A successful response
		// with isGo true and at least one bank opens SelectBankActivity under request code 100,
		// whose pick returns through onActivityResult.
		accountNo = bankNoLet.getEditContent();
		if(TextUtils.isEmpty(accountNo)||TextUtils.isEmpty(city)){
			return;
		}
		showProgressDialog();
		params = ApiUtil.getParams();
		params.put("cityName", city);
		params.put("account_no", accountNo);
		OkHttpClientManager.postAsyn(ApiUtil.get_branch, this.params,
				new OkHttpClientManager.ResultCallback<BankInfo>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();

						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(BankInfo response) {
						dismissProgressDialog();

						if (response != null) {
							if (response.getHeader().getSucceed()) {
								Log.d("step2",
										" body: "
												+ response.getBody().length);
								BankInfo.Body[] body = response.getBody();
								bankList = Arrays.asList(body);
								if (isGo && bankList != null
										&& bankList.size() > 0) {
									Log.d("bank","bankList!=null");
									mBundle = new Bundle();
									mBundle.putSerializable("list",
											(Serializable) bankList);
									goActivityForResult(SelectBankActivity.class, mBundle, 100);
								}
							} else
								showToast(response.getHeader().getErrMsg());
						}
					}
				});
	}

	/**
	 * 行业类型请求
	 */
	public void getMccType(){

		// Keeps the industry response as a raw string without parsing it; TypeSelectView receives
		// it when first built, and a failed request leaves json unchanged.
		showProgressDialog();
		OkHttpClientManager.getAsyn(ApiUtil.get_mcc,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();

						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(String response) {
						dismissProgressDialog();

						if(response != null){
							json = response;
						}
					}
				}, ApiUtil.get_mcc);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Runs only when the card field loses focus with some text in it. The check passes
		// checkInfo false, so it only fills the bank name and never continues the submit chain.
		if(!hasFocus){
			accountNo = bankNoLet.getEditContent();
			if(!TextUtils.isEmpty(accountNo))
				checkBankNoApi(false);

		}
	}


	/**
	 * 验证身份证号
	 */
	public void checkIdNoApi(final boolean checkBank){
		// Checks the ID locally first; only a local pass sends the number to the server.
		idNo = idNoLet.getEditContent();
		// checkBank true continues to the card check. false only verifies the ID. The button is
		// re-enabled when this response arrives, unless the chain goes on to the card check.
		if(CardTools.getInstance().checkCard(idNo) == false){
			params = ApiUtil.getParams();

			params.put("id_card_no", idNo);
			OkHttpClientManager.postAsyn(ApiUtil.check_id_no, params,
					new OkHttpClientManager.ResultCallback<JsonHeader>() {
						@Override
						public void onError(Request request, Exception e) {
							showToast(getString(R.string.network_err));
							nextBtn.setEnabled(true);
						}

						@Override
						public void onResponse(JsonHeader response) {
							// Any exception while reading the response re-enables the button, so
							// the form cannot stay locked.
							try {
								if(response != null){
									boolean status = response.getHeader().getSucceed();
									if(status){
										if(checkBank)
											checkBankNoApi(checkBank);
									}else{
										Log.d("step2",
												" 身份证验证: "
														+ response.getHeader().getSucceed());
										showToast(response.getHeader().getErrMsg());
									}
									if(!status || !checkBank)
										nextBtn.setEnabled(true);
								}
							}catch (Exception e){
								e.printStackTrace();
								nextBtn.setEnabled(true);
							}
						}
					});

		}else
			showToast("身份证号有误！");
	}

	/**
	 * 银行卡号验证
	 */
	public void checkBankNoApi(final boolean checkInfo){
		// Trims the card number, checks it locally, and on a pass sends it as settleAccountNo. A
		// successful response's body is the bank name shown in the bank row. With checkInfo true
		// the chain continues to merchantNameFilter(true), and the button stays disabled until a
		// later link ends. A missing errMsg on failure raises JSONException, which is caught and
		// re-enables the button.
		accountNo = bankNoLet.getEditContent().trim();
		if(CardTools.getInstance().isBankCardNo(accountNo) == true){
			params = ApiUtil.getParams();

			params.put("settleAccountNo", accountNo);
			OkHttpClientManager.postAsyn(ApiUtil.check_bank_card, params,
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							showToast(getString(R.string.network_err));
							nextBtn.setEnabled(true);
						}

						@Override
						public void onResponse(String response) {
							try {
								if(response != null){
									JSONObject object = new JSONObject(response);
									JSONObject header = object.getJSONObject("header");
									boolean status = header.getBoolean("succeed");
									if(status){

										Log.d("bank"," 开户行: "+object.getString("body"));
										bankNameLrt.setRightText(object.getString("body"));
										if(checkInfo)
											merchantNameFilter(checkInfo);
									}else{
										String errMsg = header.getString("errMsg");
										showToast(errMsg);
									}
									if(!status || !checkInfo)
										nextBtn.setEnabled(true);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								nextBtn.setEnabled(true);
							}
						}
					});

		}else
			showToast("请输入有效的银行卡号");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables next on every return to this screen, including back from the photo step or
		// branch selection while the chain had it disabled.
		nextBtn.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These fields are refreshed from the views because saveInfo(SAVE) reads most values from
		// fields rather than views.
		accountName = nameLet.getEditContent();
		idNo = idNoLet.getEditContent();
		accountNo = bankNoLet.getEditContent();
		bankName = bankNameLrt.getRighText();
		bankArea = areaLrt.getRightText();
		branch = branchLrt.getRighText();
		// Keeps the current inputs as a draft unless a submit removed it, so the step refills
		// through saveInfo(LOAD) next time.
		if (SPUtils.getIntoInfo() != null)
			saveInfo(SAVE);
		// Removing the pending debounce keeps the name filter from firing after the screen is
		// gone; the location client is detached and stopped for the same reason.
		handler.removeCallbacks(delayRun);
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();

		OkHttpClientManager.cancel(ApiUtil.check_base_info);
		OkHttpClientManager.cancel(ApiUtil.save_into_info);
		OkHttpClientManager.cancel(ApiUtil.get_branch);
		OkHttpClientManager.cancel(ApiUtil.get_mcc);
		OkHttpClientManager.cancel(ApiUtil.check_id_no);
		OkHttpClientManager.cancel(ApiUtil.check_bank_card);
	}

	/**
	 * Fires an ID-only check as soon as the text reaches exactly 18 characters; shorter or longer
	 * input sends nothing.
	 */
	class EditListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

			if(editable.toString().length() == 18) // 输入身份证号以后执行身份证号验证
				checkIdNoApi(false);
		}
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a network fix changes the form; a GPS fix only builds the unused text buffer.
			// The province loses one trailing suffix character, and the area becomes
			// province-city-district. The address is the text after the first occurrence of the
			// district name. For example, "ProvCityDist9 Lane 5" with district "Dist9" gives "
			// Lane 5". The whole string is kept when the district is null or not found.
			StringBuffer sb = new StringBuffer(256);
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				/**
				 * 获取当前位置详细的地址信息(String格式)，需要 LocationClientOption.setIsNeedAddress(true)
				 * 时才可以
				 */
				sb.append("addr : ");
				sb.append(location.getAddrStr());
			}
			else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				sb.append("addr : ");
				sb.append(location.getAddrStr());
				province = location.getProvince();
				if (province.contains("省"))
					province = province.replace("省", "");
				else if (province.contains("市"))
					province = province.replace("市", "");
				area = province+"-"+location.getCity()
						+"-"+location.getDistrict();
				String addrStr = location.getAddrStr() == null ? "" : location.getAddrStr();
				String district = location.getDistrict();
				int start = district == null ? -1 : addrStr.indexOf(district);
				address = start < 0 ? addrStr : addrStr.substring(start + district.length());
				areaTv.setText(area);
				areaTv.setTextColor(getResources().getColor(R.color.gray_text_color_3));
				if(address != null){
					addEt.setText(address);
				}
			}
			// The client is set to rescan every 1000 ms, so stopping on the first callback keeps
			// each location tap to a single fill.
			mLocationClient.stop();
		}
	}

	/**
	 * Address output must be on for getAddrStr, getProvince, getCity and getDistrict to carry
	 * values; coordinates use the bd09ll type.
	 */
	private void initLocation() {
		LocationClientOption mOption = new LocationClientOption();
		/**
		 * 设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
		 */
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		/**
		 * 设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标； bd09ll：百度经纬度坐标；
		 */
		mOption.setCoorType("bd09ll");
		/**
		 * 设置发起定位请求的间隔，int类型，单位ms如果设置为0，则代表单次定位，即仅定位一次，默认为0
		 */
		mOption.setScanSpan(1000);
		/**
		 * 设置是否需要地址信息
		 */
		mOption.setIsNeedAddress(true);
		/**
		 * 设置是否使用gps,默认false 使用高精度和仅用设备两种定位模式的，参数必须设置为true
		 */
		mOption.setOpenGps(true);
		/**
		 * 设置是否当GPS有效时按照1S或1S以上的间隔刷新当前位置,默认false
		 */
		mOption.setLocationNotify(true);
		/**
		 * 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”，
		 * 默认false
		 */
		mOption.setIsNeedLocationDescribe(true);
		/**
		 * 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		 */
		mOption.setIsNeedLocationPoiList(true);
		/**
		 * 设置为真表示位置服务会在杀死进程后继续(设置为false杀死进程后会导致位置服务被终止)，
		 * 默认值为false。如果不是非常的必要的话，尽量不要去设置
		 */
		mOption.setIgnoreKillProcess(false);
		mOption.SetIgnoreCacheException(false);
		/**
		 * 设置是否需要过滤卫星定位仿真结果
		 */
		mOption.setEnableSimulateGps(false);
		mLocationClient.setLocOption(mOption);
	}

	/**
	 * The result listener is assigned to a static field on CheckPermissionUtil before the check.
	 * On success the client is started only if it is not already running; request code 100 ties
	 * the reply to onRequestPermissionsResult.
	 */
	private void setPermission(){
		try {
			CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
				@Override
				public void onSuccess() {
					if(!mLocationClient.isStarted())
						mLocationClient.start();
				}

				@Override
				public void onFailure() {
					Toast.makeText(mContext,getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
				}
			};
			CheckPermissionUtil.checkPermission(this, PERMISSIONS, getViewById(R.id.layout_into_step2),100);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// SelectBankActivity also uses code 100, but its result comes through onActivityResult, so
		// only the location permission reply arrives here.
		if(requestCode == 100){
			CheckPermissionUtil.verifyPermissions(grantResults);
		}
	}

	/**
	 * 商户名称过滤
     */
	private void merchantNameFilter(final boolean checkInfo){
		// checkInfo true means this call is part of the submit chain: a pass moves on to
		// checkBaseInfoApi, and any failure re-enables the button. With checkInfo false, from the
		// debounce, a rejection only shows its message. A body that Gson cannot parse is caught as
		// JsonSyntaxException.
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantName", merNameLet.getEditContent());
		OkHttpClientManager.postAsyn(ApiUtil.merchant_name_filter_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				showToast(getString(R.string.network_err));
				if(checkInfo)
					nextBtn.setEnabled(true);
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d(response);
				try{
					JsonHeader header = new Gson().fromJson(response,JsonHeader.class);
					if(header.getHeader().getSucceed()){
						if(checkInfo)
							checkBaseInfoApi();
					}else{
						showToast(header.getHeader().getErrMsg());
						if(checkInfo)
							nextBtn.setEnabled(true);
					}
				}catch (JsonSyntaxException e){
					e.printStackTrace();
					if(checkInfo)
						nextBtn.setEnabled(true);
				}
			}
		});
	}
}
