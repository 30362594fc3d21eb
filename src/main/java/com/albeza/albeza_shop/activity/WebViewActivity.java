/*
 * Opens the "url" extra in CommonWebView under the "title" extra, and shows the optional "text"
 * line above the page when it is non-empty. The title-bar back button and the hardware back key
 * both go through goBack, so web history is walked back before the page closes.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.view.CommonWebView;
import com.albeza.shop_library.view.TitleBar;

/**
 * 网页: 以 title 为标题打开 url, 有 text 时在网页上方显示
 */
public class WebViewActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView tv_text;
    private CommonWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        tv_text = (TextView) getViewById(R.id.tv_text);
        webView = (CommonWebView) getViewById(R.id.web_view);
        titleBar.setTitleText(bundle.getString("title"));
        String text = bundle.getString("text");
        if (!TextUtils.isEmpty(text)) {
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(text);
        }
        webView.loadUrl(bundle.getString("url"));
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * 在线客服按钮: 页面要求不显示(isNeedOpenKF 为 false)时不显示, 否则按客服是否开通(isHasOpenKF, 默认登录时的设置)
     */
    @Override
    public boolean isShowCustomView() {
        // Example: if isNeedOpenKF is false, the button is hidden whatever isHasOpenKF holds. If
        // isNeedOpenKF is absent or true and isHasOpenKF is absent, the stored customerkey setting
        // from the base class decides.
        return bundle.getBoolean("isNeedOpenKF", true)
                && bundle.getBoolean("isHasOpenKF", super.isShowCustomView());
    }

    /**
     * 网页能后退时先后退, 否则关闭
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed. Returning true stops the default back handling,
        // which would close the page at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed first; after that the base class dismisses its progress
        // dialog.
        webView.destroy();
        super.onDestroy();
    }
}
