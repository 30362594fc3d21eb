/*
 * Lists the merchant's orders page by page, posting the merchant number and page number "p" to the
 * order endpoint. A refresh resets to page 1. Load-more advances the page unless the last
 * response's lastPage flag was "true". A response replaces the list unless its firstPage flag is
 * "false", in which case it is appended. On a network error or a failed header, the page counter
 * steps back so the next load-more asks for the same page again.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.AdapterView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.OrderAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.MyOrder;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends ABBaseRefreshActivity<MyOrder> {

	/**
	 * 1-based page number sent as "p"; it is decremented on failure so that it matches the pages
	 * actually loaded.
	 */
	private int currPage = 1;
	/**
	 * Stays null until the first successful response, so load-more still requests pages before
	 * then.
	 */
	private String lastPage;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_order;
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public ABBaseAdapter<MyOrder> getListAdapter() {
		return new OrderAdapter(mContext);
	}

	@Override
	public String getTitleString() {
		// Starts the first page-1 load as a side effect whenever the title is requested.
		myOrderApi();
		return "我的订单";
	}

	@Override
	public void onMyRefresh() {
		currPage =1;
		myOrderApi();
	}

	@Override
	public void onLoadMore() {
		//判断 是否是最后一页 去结束
		if ("true".equals(lastPage)) {
			// On the last page this only ends the refresh indicator; no request is sent.
			checkoutRefreshIsOver();
		} else {
			currPage++;
			myOrderApi();
		}
		
	}

	/**
	 * 我的订单接口
	 */
	private void myOrderApi() {
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("p", currPage + "");
		OkHttpClientManager.postAsyn(ApiUtil.my_order_url, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				checkoutRefreshIsOver();
				// Undoes the increment from onLoadMore but never goes below 1. For example, if
				// loading page 3 fails, currPage goes back to 2.
				if (currPage > 1) {
					currPage--;
				}
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				checkoutRefreshIsOver();
				
				LogUtils.d("TAG","response = " + response);
				Gson gson = new Gson();
				JsonHeader headInfo = gson.fromJson(response, JsonHeader.class);
				if (!headInfo.getHeader().getSucceed()) {
					if (currPage > 1) {
						currPage--;
					}
					showToast(headInfo.getHeader().getErrMsg());
				} else {
					try {
						JSONObject body = new JSONObject(response).getJSONObject("body");
						lastPage = body.getString("lastPage");
						String firstPage = body.getString("firstPage");
						String contentArr = body.getJSONArray("content").toString();
						Type listType = new TypeToken<ArrayList<MyOrder>>() {}.getType();
						ArrayList<MyOrder> datas = gson.fromJson(contentArr, listType);
						// Any value other than "false", including a missing or "true" flag, counts
						// as the first page and replaces the list.
						if ("false".equals(firstPage)) {
							// 不是第一页
							listAdapter.addAll(datas);
						} else {
							// 第一页
							listAdapter.setList(datas);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}


		});
	}
}
