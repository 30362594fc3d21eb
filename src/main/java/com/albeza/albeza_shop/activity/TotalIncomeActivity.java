/*
 * Shows total earnings as a paged list of profit records, grouped by month in an expandable list
 * under a balance header. Each request sends the current filters and page number, and each
 * successful page is merged into groupList and map. Filters arrive from MerAndTradeQuery under
 * request code 110. The withdraw button loads bank and rate data and then opens MerchantTxActivity
 * under code 109. A pull-to-refresh or a returned result resets the filters and paging, then
 * reloads from page 1.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.InComeAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.SuperProfitInfo;
import com.albeza.albeza_shop.model.TXRateInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益总额
 * 
 */
public class TotalIncomeActivity extends BaseExpRefreshActivity implements View.OnClickListener{

	private Button button;
	/**
	 * Month keys in order of first appearance; they add up across pages until a reset.
	 */
	private List<String> groupList = new ArrayList<>();
	/**
	 * Maps each month key to its records, which build up page by page.
	 */
	private Map<String, List<SuperProfitInfo>> map = new HashMap<>();
	/**
	 * Scratch reference to the record list of the month being filled.
	 */
	List<SuperProfitInfo> mList;
	/**
	 * "0" means the server has no further page.
	 */
	private String nextPage;
	private String startTime = "";
	private String endTime = "";
	private String level = "";
	private String mobile;
	/**
	 * One-based; load-more raises it and a failed request rolls it back.
	 */
	private int pageNum = 1;
	private TitleBar titleBar;
	private TextView balanceTv;
	private String balance;
	Intent intent = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_total_income;
	}

	@Override
	protected void initView() {
		super.initView();
		titleBar = getViewById(R.id.titleBar);
		balanceTv = getViewById(R.id.tv_income_balance);
		listView = getViewById(R.id.listView);
		button = getViewById(R.id.btn_income_tx);
		listAdapter = getListAdapter();
		listView.setAdapter(listAdapter);
		listView.setGroupIndicator(null);
		getSuperPushProfit();
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,MerAndTradeQuery.class);
				intent.putExtra("tag","profit");
				// Code 110 marks a filter result, which onActivityResult tells apart from the 109
				// withdrawal return.
				startActivityForResult(intent,110);
			}
		});
		// BOTH turns on pull-down refresh (onMyRefresh) and pull-up load-more (onLoadMore).
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		button.setOnClickListener(this);
	}

	/**
	 * 超级推客详情
	 */
	public void getSuperPushProfit(){
		showProgressDialog();
		Map<String,String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("mobile",mobile);
		params.put("pageNum", "" + pageNum);
		params.put("level", level);
		params.put("beginTime", startTime);
		params.put("endTime",endTime);
		OkHttpClientManager.postAsyn(ApiUtil.super_push_profit_details, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				// Rolling back lets the failed page be asked for again next time; page 1 never
				// drops below 1.
				if (pageNum > 1) {
					pageNum = pageNum - 1;
				}
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String jsonResult) {
				LogUtils.d("SuperPushProfit : onResponse = " + jsonResult);
				dismissProgressDialog();
				checkoutRefreshIsOver();
				Gson gson = new Gson();
				JsonHeader jsonHeader = gson.fromJson(jsonResult, JsonHeader.class);
				// The header is parsed first so the body is read only on success.
				if (jsonHeader.getHeader().getSucceed()) {
					try {
						JSONObject object = new JSONObject(jsonResult);
						JSONObject bodyJson = object.getJSONObject("body");
						balance = bodyJson.getString("balance");
						balanceTv.setText(balance);
						nextPage = bodyJson.getString("nextPage");
						JSONArray array = bodyJson.getJSONArray("data");
						String jsonStr = array.toString();
						Type listType = new TypeToken<ArrayList<SuperProfitInfo>>() {
						}.getType();
						List<SuperProfitInfo> origList = gson.fromJson(jsonStr, listType);
						if (origList != null && origList.size() > 0) {
							for (int i = 0; i < origList.size(); i++) {
								SuperProfitInfo currProfit = origList.get(i);
								String currDate = TimeUtil.longToString(currProfit.getTransDate()
										, "yyyy年MM月dd日");
								// Cuts the date after "月", so "yyyy年MM月dd日" becomes the month key
								// "yyyy年MM月".
								currDate=currDate.substring(0,currDate.indexOf("月")+1);
								// Records keep server order within a month; a month not seen
								// before becomes a new group at the end.
								if (groupList.contains(currDate)) {
									mList = map.get(currDate);
									currProfit.setDateStr(TimeUtil.longToString(currProfit.getTransDate()
											, "MM-dd"));
									mList.add(currProfit);
								} else {
									groupList.add(currDate);
									mList = new ArrayList<SuperProfitInfo>();
									currProfit.setDateStr(TimeUtil.longToString(currProfit.getTransDate()
											, "MM-dd"));
									mList.add(currProfit);
									map.put(currDate,mList);
								}
							}
							// The adapter is updated only when the page has records.
							listAdapter.setGroupList(groupList);
							listAdapter.setData(map);
						}
					 // All groups are expanded again after each successful response, including one
					 // with an empty page.
					 for (int i = 0; i < listAdapter.getGroupCount(); i++) {
							listView.expandGroup(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(jsonHeader.getHeader().getErrMsg());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!= null && resultCode == RESULT_OK ) {
			// A withdrawal return clears every filter so the list reloads unfiltered; any other
			// code carries filter values.
			if(requestCode == 109){
				startTime = "";
				endTime = "";
				level = "";
				mobile = "";
			}else {
				// startDate and endDate are millisecond strings, turned into the date form the
				// server expects.
				startTime = TimeUtil.longToYMDStr(data.getStringExtra("startDate"));
				endTime = TimeUtil.longToYMDStr(data.getStringExtra("endDate"));
				level = data.getStringExtra("level");
				mobile = data.getStringExtra("mobilephone");
			}
			// Paging and the grouped data are reset before reloading, or new results would merge
			// into the old months.
			pageNum = 1;
			groupList.clear();
			map.clear();
			listAdapter.removeAll();
			getSuperPushProfit();
		}
	}

	@Override
	public InComeAdapter getListAdapter() {
		return new InComeAdapter(mContext);
	}

	@Override
	public String getTitleString() {
		return "收益总额";
	}

	@Override
	public void onMyRefresh() {
		mobile = "";
		startTime = "";
		endTime = "";
		level = "";
		pageNum = 1;
		groupList.clear();
		map.clear();
		listAdapter.removeAll();
		getSuperPushProfit();
		// Ends the refresh at once, without waiting for the response.
		checkoutRefreshIsOver();
	}

	@Override
	public void onLoadMore() {
		checkoutRefreshIsOver();
		// Before the first response nextPage is null, which is not "0", so a page is still
		// requested.
		if ("0".equals(nextPage)) {
			showToast(mContext.getResources().getString(R.string.last_page_tips));
		} else {
			pageNum = pageNum + 1;
			getSuperPushProfit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

	}

	@Override
	public void onClick(View view) {
		withdrawalsRules();
	}

	/**
	 * 规则
	 */
	public void withdrawalsRules(){
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		OkHttpClientManager.postAsyn(ApiUtil.super_withdrawals, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String jsonResult) {
				dismissProgressDialog();
				Gson gson = new Gson();
				JsonHeader jsonHeader = gson.fromJson(jsonResult, JsonHeader.class);
				if(jsonHeader.getHeader().getSucceed()){
					try {
						JSONObject jsonObject = new JSONObject(jsonResult);
						JSONObject object = jsonObject.getJSONObject("body");
						String bankNo = object.getString("bankNo");
						// Keeps the last four characters, giving labels such as bankName(last
						// four).
						bankNo = bankNo.substring(bankNo.length() - 4, bankNo.length());
						bankNo = object.getString("bankName")+"("+bankNo+")";
						JSONObject rateObj  = object.getJSONObject("serviceRate");
						String rateStr = rateObj.toString();
						// The serviceRate object is parsed again with Gson into TXRateInfo and
						// passed on as an extra.
						TXRateInfo rateInfo = gson.fromJson(rateStr, TXRateInfo.class);
						intent = new Intent(mContext, MerchantTxActivity.class);
						intent.putExtra("balance",balance);
						intent.putExtra("bank_no",bankNo);
						intent.putExtra("tx_rate_info",rateInfo);
						intent.putExtra("tag","my_merchant");
						// Code 109 makes a successful return reset the filters and reload the
						// list.
						startActivityForResult(intent, 109);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showToast(jsonHeader.getHeader().getErrMsg());
				}
			}
		});
	}
}
