/*
 * Shows a merchant detail page from a bundle-supplied URL in a WebView. The apply button returns
 * the bundle's bp_id and bp_type to the caller with RESULT_OK, under the extras "bpid" and "type".
 * Page loads toggle a progress dialog, clicked links stay inside the WebView, and the back key
 * walks the WebView history before leaving the screen.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * @Description: 商户详情页面
 */
public class IntoDetailsActivity extends BaseActivity implements View.OnClickListener{

	private Button applyBtn;
	private WebView webView;

	private Intent intent;

	private String url;
	private String bp_id;
	private String bp_type;
	//是否提交了
	private boolean isApply = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_into_details;
	}

	@Override
	protected void initView() {
		url = bundle.getString("url");
		bp_id = bundle.getString("bp_id");
		bp_type = bundle.getString("bp_type");

		webView = (WebView) getViewById(R.id.webView_into_details);
		applyBtn = (Button) getViewById(R.id.btn_into_apply);
	}

	@Override
	protected void eventOnClick() {
		applyBtn.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); //网页支持js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);

		//设置不创建浏览器
		webView.setWebViewClient(new WebViewClient(){
			//点击网页的时候继续在当前网页跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every clicked link in this same WebView and returns true so no outside
				// browser handles it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A loading dialog is shown at each page start and dismissed when that page
				// finishes.
				showProgressDialog(mContext.getResources().getString(R.string.network_loading));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();
			}
		});
		// Loading starts only after the client is set, so the first page also gets the dialog and
		// link handling.
		webView.loadUrl(url);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 重写此方法的目的是控制当用户点击手机物理返回键时,使浏览器返回上一页面，而不是直接退出该Activity.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
				&& webView.canGoBack()) {
			// Back steps through page history first; only when there is no history does the
			// default handling close the activity.
			webView.goBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		isApply = true;
		intent = new Intent();
		intent.putExtra("bpid", bp_id);
		intent.putExtra("type", bp_type);
		// The result is set before finish so the caller receives the ids in onActivityResult.
		setResult(RESULT_OK, intent);
		finish();
	}
}
