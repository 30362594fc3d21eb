/*
 * Lets the user pick a device from the merchant's product list and sends the choice back to the
 * caller. initView requests the list, and the response's "prcductlist" array fills the adapter.
 * Until that asynchronous response arrives the list is empty, so no row can be tapped. Tapping a
 * row returns device_name and ksn with RESULT_OK. It also saves the name, serial and bp_name in
 * preferences under keys prefixed with the user's phone, so each account keeps its own device. The
 * screen then closes.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.DeviceListAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.SwipeDeviceInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySwipeDeviceActivity extends BaseActivity {

	private TitleBar titleBar;
	private ListView lv_device;
	private DeviceListAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_swipe_device;
	}

	@Override
	protected void initView() {
		titleBar = (TitleBar) getViewById(R.id.title_bar);
		lv_device = (ListView) getViewById(R.id.lv_device_list);
		adapter = new DeviceListAdapter(mContext);
		lv_device.setAdapter(adapter);
		merProductApi();
	}

	@Override
	protected void eventOnClick() {
		/**
		 * 列表的点击
		 */
		lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's data list, which setList filled from the
				// response.
				SwipeDeviceInfo info = adapter.getDatas().get(position);
				Intent intent = new Intent();
				intent.putExtra("device_name", info.getType_name());
				intent.putExtra("ksn", info.getSN());
				setResult(RESULT_OK, intent);
				// A key is the phone followed by a fixed suffix; for a phone value P the key is
				// "Pdevice_name".
				PreferenceUtils.saveParam( UserData.getUserDataInSP().getPhone()+"device_name", info.getType_name());
				PreferenceUtils.saveParam( UserData.getUserDataInSP().getPhone()+"ksn", info.getSN());
				PreferenceUtils.saveParam( UserData.getUserDataInSP().getPhone()+"bp_name", info.getBp_name());
				finish();
			}
		});
		
	}

	/**
	 * 获取设备列表
	 */
	private void merProductApi() {
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		OkHttpClientManager.postAsyn(ApiUtil.mer_product_url, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				LogUtils.d("TAG","response = " + response);
				Gson gson = new Gson();
				JsonHeader headInfo = gson.fromJson(response, JsonHeader.class);
				// A failed header shows the server's message and leaves the current list as it is.
				if (!headInfo.getHeader().getSucceed()) {
					showToast(headInfo.getHeader().getErrMsg());
				} else {
					try {
						// The array key must match the response field name exactly as it is
						// spelled here.
						String prcductlist = new JSONObject(response).getJSONObject("body").getJSONArray("prcductlist").toString();
						Type listType = new TypeToken<ArrayList<SwipeDeviceInfo>>() {}.getType();
						ArrayList<SwipeDeviceInfo> datas = gson.fromJson(prcductlist, listType);
						adapter.setList(datas);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		
			}
		}, ApiUtil.goods_show_url);
	}
}
