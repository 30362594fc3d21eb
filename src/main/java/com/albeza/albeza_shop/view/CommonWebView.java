/*
 * Extends WebView with a thin horizontal progress bar, custom URL routing, and callbacks for
 * title, progress and page finish. A WebViewClient sends payment and messenger schemes out as
 * ACTION_VIEW intents. It loads http links itself with a Referer header taken from the link
 * before, records each started page in listHistory, and cancels loading on SSL errors. A
 * WebChromeClient drives the progress bar and forwards progress and titles to onXWebViewListener.
 * The constructor adds the bar, installs both clients and applies the settings. setNoNeedLoadMore
 * and setReferer change how later links are routed.
 */
package com.albeza.albeza_shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.shop_library.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonWebView extends WebView {
    private static final String TAG = "XWebview";

    /**
     * 进度条
     */
    private ProgressBar progressbar;
    /**
     * 默认高度为3
     */
    private int progressHeight = 3;
    /**
     * 标题
     */
    private TextView title;

    /**
     * 历史地址
     */
    private List<String> listHistory = new ArrayList<String>();
    /**
     * Optional receiver of title, progress and page-finish events; every call site checks it for
     * null first.
     */
    private onXWebViewListener onXWebViewListener;
    /**
     * 不需要再加载 （对原生Url处理）
     */
    private boolean noNeedLoadMore = false;
    private onOverrideUrlListener onOverrideUrlListener;
    /**
     * Holds the last http URL this view loaded itself, which is sent as the Referer of the next
     * one. It is empty until the first intercepted link or a call to setReferer.
     */
    private String referer = "";

    @SuppressLint("NewApi") @SuppressWarnings("deprecation")
    private WebViewClient client = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 微信支付对webView的处理
            if (onOverrideUrlListener != null) {
                // The listener is only notified; nothing it does changes the routing below.
                onOverrideUrlListener.shouldOverrideUrlLoading(view, url);
            }
            LogUtils.d("此时响应的url=" + url);
            boolean isHandle = true;
            // A URL with any of these prefixes, such as "alipays:...", is handed to another app.
            // The method then returns true, so the WebView itself does not navigate. If the intent
            // fails, the exception is printed and nothing loads.
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin") || url.startsWith("wechat") || url.startsWith("mqqapi") || url.startsWith("mqqwpa")|| url.startsWith
                ("alipays:") || url.startsWith
                ("alipay")) {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When noNeedLoadMore is true, isHandle stays true, so the navigation is consumed
                // and nothing is loaded.
                if (!noNeedLoadMore) {
                      if (url.startsWith("http") || url.startsWith("https")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", referer);
                        // Loading the URL here and returning true replaces the WebView's own
                        // navigation with one that carries the Referer header.
                        view.loadUrl(url, extraHeaders);
                        // Example: tapping link A and then link B sends the current referer for A,
                        // then A as the Referer for B.
                        referer = url;
                    } else {
                        // Any other scheme falls back to the base WebViewClient's decision.
                        isHandle = super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
            return isHandle;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书校验失败时不继续加载
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Each page start is appended with no de-duplication or trimming, so the list only
            // grows while the view lives.
            listHistory.add(url);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // onPageFinish is also sent from onProgressChanged 300 ms after progress reaches 100,
            // so a listener can receive it twice for one load.
            if (onXWebViewListener != null) {
                onXWebViewListener.onPageFinish(webView);
            }
            super.onPageFinished(webView, url);
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(final WebView webView, int newProgress) {
            // At 100 the bar is filled, then after 300 ms it is hidden and reset to 0 so the next
            // load starts from an empty bar.
            if (newProgress == 100) {
                progressbar.setProgress(100);
                // The Handler binds to the looper of the thread running this callback, so the
                // delayed work runs on that same thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        progressbar.setProgress(0);
                        if (onXWebViewListener != null) {
                            onXWebViewListener.onPageFinish(webView);
                        }
                    }
                }, 300);
            } else {
                // Any progress below 100 shows the bar again, since it was hidden after the
                // previous load.
                if (progressbar.getVisibility() == View.GONE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            if (onXWebViewListener != null) {
                onXWebViewListener.onProgressChange(webView, newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (onXWebViewListener != null) {
                onXWebViewListener.onTitle(title);
            }
        }
    };

    /**
     * Returns the live list rather than a copy, so callers see later additions and any change they
     * make alters this view's history.
     */
    public List<String> getListHistory() {
        return listHistory;
    }

    public CommonWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x14E75);
        // The bar is added as a child of the WebView, MATCH_PARENT wide and progressHeight (3)
        // tall, at position 0,0.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, progressHeight, 0, 0));
        addView(progressbar);
        // Both clients must be installed for the URL routing, history and progress behavior above
        // to take effect.
        setWebViewClient(client);
        setWebChromeClient(chromeClient);
        initWebViewSettings(context);
    }

    // 初始化WebView设置
    private void initWebViewSettings(Context context) {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // A later call in this method sets LOAD_DEFAULT, which is the mode in effect once the
        // method returns.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 缓存模式
        // 开启 database storage API 功能
        webSetting.setDatabaseEnabled(true);
        webSetting.setDatabasePath("/data/data");

        // 启用javascript
        webSetting.setJavaScriptEnabled(true);
        webSetting.supportMultipleWindows();
    /*
    * 设置缓存模式,
    * LOAD_DEFAULT: 根据cache-control决定是否从网络上取数据。
    * LOAD_NORMAL: API level 17中已经废弃, 从API level 11开始作用同LOAD_DEFAULT模式
   * LOAD_CACHE_ELSE_NETWORK: 只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
   * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
   * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
   */
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 是否需要初始焦点
        webSetting.setNeedInitialFocus(true);
        // 是否能自动加载图片
        webSetting.setLoadsImagesAutomatically(true);

        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(true);

        // 自动保存表单数据
        webSetting.setSaveFormData(true);

        // This replaces the setUseWideViewPort(true) made earlier, so the wide viewport ends up
        // off.
        settings.setUseWideViewPort(false);

        // 设置编码
        settings.setDefaultTextEncodingName("utf-8");

    /*
    * 设置应用缓存，对于js中window.localstorage的使用需要设置这个属性，否则不生效。
   * 设置应用缓存在手机中的路径，设置本地缓存目录，对应js，则使用的是和WebStorage路径一致的路径。
   */
        String cachePath = getContext().getCacheDir().getAbsolutePath();
        // The app cache is placed in the app's own cache directory, taken from the Context.
        settings.setAppCachePath(cachePath);
    }

    public boolean isNoNeedLoadMore() {
        return noNeedLoadMore;
    }

    /**
     * When true, http links and other non-app schemes are swallowed by shouldOverrideUrlLoading
     * instead of loaded. App-scheme links still open externally.
     */
    public void setNoNeedLoadMore(boolean noNeedLoadMore) {
        this.noNeedLoadMore = noNeedLoadMore;
    }

    public String getReferer() {
        return referer;
    }

    /**
     * Sets the Referer for the next intercepted http link. After that link, the field is
     * overwritten with the link's own URL.
     */
    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setOnXWebViewListener(onXWebViewListener onXWebViewListener) {
        this.onXWebViewListener = onXWebViewListener;
    }

    public interface onXWebViewListener {
        void onTitle(String title);

        void onProgressChange(WebView view, int newProgress);

        void onPageFinish(WebView view);
    }

    public interface onOverrideUrlListener {
        void shouldOverrideUrlLoading(WebView view, String url);
    }

}
