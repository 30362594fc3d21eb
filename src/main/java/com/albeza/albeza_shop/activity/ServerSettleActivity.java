/*
 * Shows a settlement bank account for review, pre-filled from the serialized item list passed in
 * under "account", and lets the user correct the items whose status is "2" before returning the
 * updated list with RESULT_OK. Each item's mri_id selects the view it fills and is read back from:
 * "1" account type, "2" holder name, "3" card number, "15" area, "4" branch, and "5" receives the
 * cnaps code of the branch picked on SelectBankActivity. Picking an area calls getBranch with the
 * city and card number to fill bankList, which the branch field then passes to SelectBankActivity.
 * Editing the card number clears the area, branch and bankList, so they must be picked again. On
 * submit, checkUpdate copies edits into the items, and an editable card number is checked by the
 * server before the list is returned.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.BankInfo;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.AreaSelectView;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABAppUtil;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSettleActivity extends BaseActivity implements View.OnClickListener {
	private TextView txtAddress;//开户地区
	private TextView edtxtZh;//支行
	private EditText edtxtAccNo;//结算卡号
	private EditText edtxtAccType;//账户类型
	private EditText edtxtName;//开户名

	private ImageView ivKhdqMore,ivZhMore,ivewZhHint;
	private Button btnConfirm;
	/**
	 * Holds the "tag" extra; "fail" switches the button text and the validation toasts to the
	 * wording for resubmitting changes.
	 */
	private String type;
	/**
	 * Items received under "account"; they are edited in place and put back into the result
	 * intent.
	 */
	private List<ServerPhotoInfo.BodyBean.ItemPrayerBean> datas;

	/**
	 * Branches returned by getBranch for the chosen city; null until a query succeeds and reset to
	 * null whenever the card number text changes.
	 */
	private List<BankInfo.Body> bankList;
	private BankInfo.Body bankInfo;

	private String cnaps_no;//开户支行联行号
	private String zh_name;//支行名称
	/**
	 * Set by reqCheckBankNo once the server accepts the card; checkUpdate writes the new card
	 * number into item "3" only while this is true.
	 */
	private boolean isCardNo = false;
	LinearLayout layout_accountType;
	/**
	 * Set by checkUpdate when item "3" is editable, which makes submit go through the server card
	 * check instead of returning at once.
	 */
	private boolean isNeedCardNo = false;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_server_settle;
	}

	@Override
	protected void initView() {
		// The cast needs the caller to have put an ArrayList under "account".
		datas = (ArrayList<ServerPhotoInfo.BodyBean.ItemPrayerBean>) bundle.getSerializable("account");
		type = bundle.getString("tag");
		layout_accountType=(LinearLayout) getViewById(R.id.layout_accounttype);
		edtxtAccType=(EditText) getViewById(R.id.tv_accounttype);
		edtxtName = (EditText) getViewById(R.id.tv_name);
		edtxtAccNo = (EditText) getViewById(R.id.tv_accno);

		txtAddress = (TextView) getViewById(R.id.tv_khdq);
		edtxtZh = (TextView) getViewById(R.id.tv_zh);
		ivewZhHint = (ImageView) getViewById(R.id.iv_zh_hint);
		btnConfirm = (Button) getViewById(R.id.btn_next);

		ivZhMore = (ImageView) getViewById(R.id.iv_zh_more);
		ivKhdqMore = (ImageView) getViewById(R.id.iv_khdq_more);
		// Status "2" marks an item as editable: its view is enabled and, except for the account
		// type, its text turns red; any other status leaves the view disabled.
		for(ServerPhotoInfo.BodyBean.ItemPrayerBean ipb : datas){
			if("1".equals(ipb.getMri_id())){
				layout_accountType.setVisibility(View.VISIBLE);
				if("2".equals(ipb.getStatus())){
					edtxtAccType.setEnabled(true);
				} else {
					edtxtAccType.setEnabled(false);
				}
				// The account type always shows 对私, whatever the item's content.
				edtxtAccType.setText("对私");
			} else if("2".equals(ipb.getMri_id())){
				if("2".equals(ipb.getStatus())){
					edtxtName.setTextColor(getResources().getColor(R.color.red));
					edtxtName.setEnabled(true);
				} else {
					edtxtName.setEnabled(false);
				}
				edtxtName.setText(ipb.getContent());
			} else if("3".equals(ipb.getMri_id())){
				if("2".equals(ipb.getStatus())){
					edtxtAccNo.setTextColor(getResources().getColor(R.color.red));
					edtxtAccNo.setEnabled(true);
					edtxtAccNo.setText(ipb.getContent());
				} else {
					edtxtAccNo.setEnabled(false);
					// A locked card number is shown masked, so code that needs the full number
					// reads it from the item instead of this view, as onSelected does.
					edtxtAccNo.setText(CardTools.hideCardNumWithStar(ipb.getContent()));
				}
			} else if("15".equals(ipb.getMri_id())){
				if("2".equals(ipb.getStatus())){
					txtAddress.setTextColor(getResources().getColor(R.color.red));
					txtAddress.setEnabled(true);
				} else {
					txtAddress.setEnabled(false);
				}
				txtAddress.setText(ipb.getContent());
			} else if("4".equals(ipb.getMri_id())){
				if("2".equals(ipb.getStatus())){
					edtxtZh.setTextColor(getResources().getColor(R.color.red));
					edtxtZh.setEnabled(true);
				} else {
					edtxtZh.setEnabled(false);
				}
				edtxtZh.setText(ipb.getContent());
			}
		}

		checkIsShowBtn();

	}

	@Override
	protected void eventOnClick() {
		txtAddress.setOnClickListener(this);
		edtxtZh.setOnClickListener(this);
		ivewZhHint.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		edtxtAccNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the card number invalidates the looked-up branches, because
				// getBranch queried them with the old number; area, branch, cnaps code and
				// bankList are all cleared.
				txtAddress.setText("");
				edtxtZh.setText("");
				zh_name = "";
				cnaps_no = "";
				if(bankList != null){
					bankList = null;
				}
			}
		});
		// Created here with its listener so the area click in onClick can show it.
		areaPopView = new AreaSelectView(mContext);
		areaPopView.setOnAreaSelectedListener(new AreaSelectView.OnAreaSelectedListener() {
			@Override
			public void onSelected(String area) {
				areaPopView.dismiss();
				// Without a valid card number no branch query is made and the area text is left
				// unchanged.
				if(edtxtAccNo.isEnabled()&&!CardTools.isBankCardNo(edtxtAccNo.getText().toString())){
					showToast(getString(R.string.please_input_right_account));
					LogUtils.d("结算账号为空");
				} else {
					txtAddress.setText(area);
					String accNo = edtxtAccNo.getText().toString().trim();
					// When the card field is disabled it holds the masked number, so the full
					// number is taken from item "3" instead.
					for(ServerPhotoInfo.BodyBean.ItemPrayerBean ipb : datas){
						if(!edtxtAccNo.isEnabled() && "3".equals(ipb.getMri_id())){
							accNo = ipb.getContent();
						}
					}
					getBranch(areaPopView.getCitySelected(), accNo);
				}

			}
		});
	}

	private AreaSelectView areaPopView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// checkUpdate both validates and writes the edited values into datas; when it
				// returns false it has already shown the reason.
				if(checkUpdate()){
					if(isNeedCardNo){
						reqCheckBankNo();
					} else{
						Intent intent = new Intent();
						intent.putExtra("account", (Serializable)datas);
						setResult(RESULT_OK, intent);
						finish();
					}

				}
				break;
			case R.id.tv_khdq:
				ABAppUtil.hideSoftInput(mContext);
				// A valid card number is required before an area can be picked, since the branch
				// lookup that follows uses it; a disabled card field skips this check.
				if(edtxtAccNo.isEnabled()&&!CardTools.isBankCardNo(edtxtAccNo.getText().toString())){
					showToast(getString(R.string.please_input_right_account));
					return;
				}
				if(areaPopView == null){
					areaPopView = new AreaSelectView(mContext);
				}
				areaPopView.showAtLocation(txtAddress, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.tv_zh:
				Log.d("bank","支行");
				if(edtxtAccNo.isEnabled()&&!CardTools.isBankCardNo(edtxtAccNo.getText().toString().trim())){
					showToast(getString(R.string.please_input_right_account));
					return;
				}
				// Branches can only be chosen after an area has been picked and its lookup
				// returned a non-empty list.
				if(!TextUtils.isEmpty(txtAddress.getText().toString().trim())){
					if(bankList == null||bankList.size() <=0){
						showToast("未查询到支行信息，请更换结算卡");
						return ;
					}
					Log.d("bank", "bankList!=null");
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("list", (Serializable)bankList);
					// The chosen branch comes back in onActivityResult.
					goActivityForResult(SelectBankActivity.class, mBundle, 100);
				} else{
					showToast("请选择开户行地区");
				}
				break;
			case R.id.iv_zh_hint:
				showToast(getString(R.string.branch_caution));
				break;
		}
	}

	//审核成功 不能提交
	private void checkIsShowBtn() {
		// Everything starts hidden and disabled, and only the first item with status "2" decides:
		// if its mri_id is "7" the controls stay hidden, otherwise the button, both arrows and the
		// green background are turned on. If no item has status "2", the page stays read-only.
		btnConfirm.setEnabled(false);
		ivKhdqMore.setVisibility(View.GONE);
		ivZhMore.setVisibility(View.GONE);
		btnConfirm.setVisibility(View.GONE);

		if("fail".equals(type)){
			btnConfirm.setText("提交修改");

		} else{
			btnConfirm.setText("提交");
		}
		if(datas != null){
			for(ServerPhotoInfo.BodyBean.ItemPrayerBean ipb : datas){
				if("2".equals(ipb.getStatus())){
					if("7".equals(ipb.getMri_id())){
						return;
					}
					btnConfirm.setEnabled(true);
					btnConfirm.setBackgroundResource(R.drawable.btn_lvse_select_bg);
					ivKhdqMore.setVisibility(View.VISIBLE);
					ivZhMore.setVisibility(View.VISIBLE);
					btnConfirm.setVisibility(View.VISIBLE);
					return;
				}
			}

		}
	}
	//用来判断是否可以提交
	private boolean checkUpdate(){

		// Only items with status "2" are checked. An item already flagged isUpdate simply takes
		// the current field text; otherwise account type, name and card number must differ from
		// the stored content, and area and branch must be non-empty, before the text is copied and
		// flagged. The first failing item shows its toast and returns false, and later items are
		// not checked.
		for(ServerPhotoInfo.BodyBean.ItemPrayerBean ipb : datas){
			if("1".equals(ipb.getMri_id())){
				if(!"2".equals(ipb.getStatus())){
					continue;
				}
				if(ipb.isUpdate()){
					ipb.setContent(edtxtAccType.getText().toString().trim());
				} else if(!ipb.getContent().equals(edtxtAccType.getText().toString().trim())){
					ipb.setContent(edtxtAccType.getText().toString().trim());
					ipb.setIsUpdate(true);
				} else{
					if("fail".equals(type)){
						showToast("请修改账户类型");
					} else{
						showToast("请选择账户类型");
					}
					return false;
				}
			} else if("2".equals(ipb.getMri_id())){
				if(!"2".equals(ipb.getStatus())){
					continue;
				}
				if(ipb.isUpdate()){
					ipb.setContent(edtxtName.getText().toString().trim());
				} else if(!ipb.getContent().equals(edtxtName.getText().toString().trim())){
					ipb.setContent(edtxtName.getText().toString().trim());
					ipb.setIsUpdate(true);
				} else{
					if("fail".equals(type)){
						showToast("请修改开户名");
					} else{
						showToast("请输入开户名");
					}
					return false;
				}
			} else if("3".equals(ipb.getMri_id())){
				if(!"2".equals(ipb.getStatus())){
					continue;
				}
				// From here on, submit needs the server card check.
				isNeedCardNo = true;
				if(ipb.isUpdate()){
					if (edtxtAccNo.isEnabled() && CardTools.isBankCardNo(edtxtAccNo.getText().toString().trim())) {
						// Until the server has accepted the card this writes nothing, so the first
						// call only validates; reqCheckBankNo calls checkUpdate again with
						// isCardNo true to store the number and set isUpdate.
						if(isCardNo){
							ipb.setContent(edtxtAccNo.getText().toString().trim());
							ipb.setIsUpdate(true);
						}
					} else{
						showToast(getString(R.string.please_input_right_account));
						return false;
					}
				} else if(ipb.getContent().equals(edtxtAccNo.getText().toString().trim())){
					if("fail".equals(type)){
						showToast("请修改结算账号");
					} else{
						showToast("请输入结算账号");
					}
					return false;
				} else{
					if (edtxtAccNo.isEnabled() && CardTools.isBankCardNo(edtxtAccNo.getText().toString().trim())) {
						if(isCardNo){
							ipb.setContent(edtxtAccNo.getText().toString().trim());
							ipb.setIsUpdate(true);
						}
					} else{
						showToast(getString(R.string.please_input_right_account));
						return false;
					}
				}
			} else if("15".equals(ipb.getMri_id())){
				if(!"2".equals(ipb.getStatus())){
					continue;
				}
				// A non-empty value is required even for an item already flagged isUpdate.
				if(ipb.isUpdate() && !TextUtils.isEmpty(txtAddress.getText().toString().trim())){
					ipb.setContent(txtAddress.getText().toString().trim());
				} else if(!TextUtils.isEmpty(txtAddress.getText().toString().trim())){
					ipb.setContent(txtAddress.getText().toString().trim());
					ipb.setIsUpdate(true);
				} else{
					if("fail".equals(type)){
						showToast("请修改开户行地区");
					} else{
						showToast("请选择开户行地区");
					}
					return false;
				}
			} else if("4".equals(ipb.getMri_id())){
				if(!"2".equals(ipb.getStatus())){
					continue;
				}
				if(ipb.isUpdate() && !TextUtils.isEmpty(edtxtZh.getText().toString().trim())){
					ipb.setContent(edtxtZh.getText().toString().trim());
				} else if(!TextUtils.isEmpty(edtxtZh.getText().toString().trim())){
					ipb.setContent(edtxtZh.getText().toString().trim());
					ipb.setIsUpdate(true);
				} else{
					if("fail".equals(type)){
						showToast("请修改支行名称");
					} else{
						showToast("请选择支行名称");
					}
					return false;
				}

			}
		}
		return true;
	}



	private void getBranch(String cityName,String account_no) {
		showProgressDialog("查询支行信息，请稍等");
		Map<String,String> params = ApiUtil.getParams();
		// Every 市 is removed from the city name before sending, so 杭州市 becomes 杭州.
		params.put("cityName", cityName.replace("市", ""));
		params.put("account_no", account_no);
		OkHttpClientManager.postAsyn(ApiUtil.get_branch,params,new OkHttpClientManager.ResultCallback<BankInfo>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast("查询失败");
			}

			@Override
			public void onResponse(BankInfo response) {
				dismissProgressDialog();
				if (null != response) {
					if (response.getHeader().getSucceed()) {
						Log.d("step2", " getBranch: " + response.getBody().length);
						BankInfo.Body[] body = response.getBody();
						// Arrays.asList gives a fixed-size list backed by the response array; it
						// is later passed serialized to SelectBankActivity.
						bankList = Arrays.asList(body);
						Log.d("bank", " 开户行: "+bankList.size());
					} else {
						// On a failed header bankList keeps its earlier value, which is null after
						// any card number change.
						showToast(response.getHeader().getErrMsg());
					}
				}


			}
		});

	}

	public void reqCheckBankNo(){
		Map<String, String> params = ApiUtil.getParams();
		showProgressDialog();
		// Reached only when item "3" is editable, so this is the full typed number rather than the
		// masked one.
		params.put("settleAccountNo", edtxtAccNo.getText().toString().trim());
		OkHttpClientManager.postAsyn(ApiUtil.check_bank_card,params,new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				if (response != null) {
					JSONObject object;
					try {
						object = new JSONObject(response);
						JSONObject oheader = object.getJSONObject("header");
						String status =	oheader.getString("succeed");
						// succeed is read with getString, so a JSON boolean true also compares
						// equal to "true".
						if("true".equals(status)){
							isCardNo = true;
							// This second pass runs with isCardNo set, so it writes the accepted
							// card number into item "3" before the list is returned.
							checkUpdate();
							Intent intent = new Intent();
							intent.putExtra("account", (Serializable)datas);
							setResult(RESULT_OK, intent);
							finish();
						Log.d("bank", " 开户行: "+object.getString("body"));
						} else{
							isCardNo = false;
							String msg = oheader.getString("errMsg");
							showToast(msg);
						}
					} catch (JSONException e) {
						// A malformed reply only prints the stack trace; the page stays open with
						// no toast.
						e.printStackTrace();
					}

				}
			}

		});



	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked: any returned intent carrying a BankInfo.Body
		// under "tag" sets the branch name and writes its cnaps code into item "5", flagged as
		// updated.
		if(data !=null){
			bankInfo =(BankInfo.Body) data.getSerializableExtra("tag");
			if(bankInfo != null){
				zh_name = bankInfo.getBank_name();
				cnaps_no = bankInfo.getCnaps_no();
				edtxtZh.setText(zh_name);
				for(ServerPhotoInfo.BodyBean.ItemPrayerBean ipb : datas){
					if("5".equals(ipb.getMri_id())){
						ipb.setContent(cnaps_no);
						ipb.setIsUpdate(true);
					}
				}
			}
		}
	}

}
