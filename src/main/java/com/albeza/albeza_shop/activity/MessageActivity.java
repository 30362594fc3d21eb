/*
 * Shows the merchant's messages in a list that refreshes when pulled down and loads the next page
 * when pulled up. Each refresh or load-more posts the merchant number and the current page number
 * to the message endpoint. On success, the first page replaces the adapter's list and later pages
 * are appended. The server's total count is saved in preferences under the user's phone, and a
 * local broadcast tagged "no_red" is sent. The listeners and the callback share currPage and
 * lastPage, and a failed load-more rolls currPage back.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.albeza.box.alipay.CustomApplcation;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.MessageAdapter;
import com.albeza.albeza_shop.model.MerMessage;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * 消息界面
 *
 */
public class MessageActivity extends ABBaseRefreshActivity {

	/**
	 * Page number sent as "p". Refresh resets it to 1, load-more raises it, and a failed request
	 * past page one lowers it again.
	 */
	private int currPage = 1;
	private ImageView iv_nothing;
	/**
	 * Taken from the server's last-page flag after each successful body; while true, load-more
	 * sends no request.
	 */
	boolean lastPage = false;
	String TAG = "MessageActivity";
	/**
	 * Holds only the items of the most recent response page, not everything shown in the list.
	 */
	private List<MerMessage.Content> content;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_message;
	}

	@Override
	protected void initView() {
		super.initView();
		iv_nothing = getViewById(R.id.iv_nothing);
		iv_nothing.setVisibility(View.GONE);
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		// Enables both pull directions, and registers this activity so pulling up reaches
		// onLoadMore.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setOnLoadListener(this);
	}

	@Override
	public ABBaseAdapter<MerMessage.Content> getListAdapter() {
		return new MessageAdapter(mContext);
	}

	@Override
	public String getTitleString() {
		// The first page request starts here, so the list loads when the title is asked for.
		merMessageApi();
		return getString(R.string.mer_message);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onMyRefresh() {
		currPage = 1;
		merMessageApi();
	}

	@Override
	public void onLoadMore() {
		if (lastPage) {
			showToast("已经是最后一页了");
			// No request is sent, so the refresh or load indicator is ended here instead of in a
			// callback.
			checkoutRefreshIsOver();
			return;
		}
		// For example, page 2 becomes 3 before the request is posted.
		currPage++;
		merMessageApi();
	}

	/**
	 * 消息列表API请求
	 */
	private void merMessageApi() {
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("p", currPage + "");
		OkHttpClientManager.postAsyn(ApiUtil.mer_message_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Log.i(TAG,"Exception = " + e.toString());
				dismissProgressDialog();
				checkoutRefreshIsOver();
				// Undoes the increment from onLoadMore so a retry asks for the same page; a
				// failure on page 3 leaves currPage at 2.
				if (currPage > 1) {
					currPage--;
				}
				iv_nothing.setVisibility(View.VISIBLE);
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				checkoutRefreshIsOver();
				LogUtils.d("merMessageApi : response = " + response);
				Gson gson = new Gson();
				Log.i(TAG,response.toString());
				try {
					MerMessage msg = gson.fromJson(response, MerMessage.class);
					if (!msg.getHeader().getSucceed()) {
						iv_nothing.setVisibility(View.VISIBLE);
					} else {
						if(msg.getBody() == null){
							iv_nothing.setVisibility(View.VISIBLE);
						}else {
							content = msg.getBody().getContent();
							int total = msg.getBody().getTotalElements();
							// The key joins a fixed prefix with the logged-in phone, so each user
							// keeps a separate total.
							PreferenceUtils.saveParam("key_totalelenments" + UserData.getUserDataInSP().getPhone(), total);
							Intent intent = new Intent("com.albeza.albeza_shop.activity.MessageActivity");
							intent.putExtra("tag","no_red");
							LocalBroadcastManager.getInstance(CustomApplcation.getInstance()).sendBroadcast(intent);

							// Shows the empty-state image when the page has no items; a null or
							// empty list both count as empty.
							if (content != null && content.size() != 0) {
								iv_nothing.setVisibility(View.GONE);
							} else {
								iv_nothing.setVisibility(View.VISIBLE);
							}
							boolean firstPage = msg.getBody().getFirstPage();
							lastPage = msg.getBody().getLastPage();
							// The server's first-page flag, not currPage, decides whether the list
							// is replaced or extended.
							if (firstPage) {
								listAdapter.setList(content);
							} else {
								listAdapter.addAll(content);
							}
						}
					}
				} catch (Exception e) {
					iv_nothing.setVisibility(View.VISIBLE);
					showToast(getString(R.string.exception_getdata));
					e.printStackTrace();
				}


			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the HTTP manager to cancel requests for the message URL when the screen is
		// destroyed.
		OkHttpClientManager.cancel(ApiUtil.mer_message_url);
	}
}
