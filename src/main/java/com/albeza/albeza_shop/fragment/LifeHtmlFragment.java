/*
 * Shows the finance page for the stored merchant inside a WebView and routes the page's link
 * clicks. initView calls getServiceInfo. eventOnClick configures the WebView, installs the clients
 * and then calls getMonthMoney, which loads the page with the merchant's total amount, or with
 * 0.00 when there is no merchant number or the amount can't be read. Clicks that match the finance
 * page stay in the WebView. Download links launch the app in albezaLoanPackage when it is reported
 * present, and every other link opens WebViewActivity with a title taken from the URL. Downloads
 * go to an external viewer, and onDestroy clears and destroys the WebView.
 */
package com.albeza.albeza_shop.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.Util;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 生活
 */
public class LifeHtmlFragment extends BaseFragment {

    WebView mWebView;
    private TitleBar titleBar;
    /**
     * Ends with "?", so getMonthMoney appends query fields to it directly. It is also the
     * substring matched against clicked URLs and the single origin granted geolocation.
     */
    String jinRongURL = "http://www.shoppay.example/chaojikuai-jinrong/view-html/financial.html?";

    /**
     * Substrings that mark download links in clicked URLs. Either one sends the click to the
     * install check.
     */
    String loadTypeFlag = "epay/appdownload?type=Android";
    String loadApkFlag = "epay/upload/app";

    /**
     * Marker for a page title inside a URL. parseLoadURL takes the text that follows it.
     */
    String tempTitle = "yfbTitle";

    String albezaLoanPackage = "cn.albeza.credit";
    String lanucherAct = "cn.albeza.credit.activity.SplashActivity";

    Intent mIntent = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_life_html;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        titleBar.setShowLeft(View.GONE);

        mWebView = (WebView) getViewById(R.id.webView);
        getServiceInfo();
    }

    @Override
    protected void eventOnClick() {
        // These settings must be in place before getMonthMoney loads the first page at the end of
        // this method.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);  //开启数据库功能
        // getDir creates this private app directory if it does not exist yet. Its path holds the
        // geolocation database.
        String dir = getActivity().getApplicationContext().getDir("database", 0).getPath();  //设置数据库路径
        webSettings.setGeolocationDatabasePath(dir);  //地理定位数据库路径设置
        webSettings.setGeolocationEnabled(true);  //打开地理定位功能
        webSettings.setDomStorageEnabled(true);//启用DOM storage API
        showProgressDialog();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("点击的url=" + url);
                // Download markers are checked before the finance substring, so a URL containing
                // both goes to the install check.
                if (url.contains(loadTypeFlag) || url.contains(loadApkFlag)) {
                    boolean installed = Util.isMobile_spExist(mContext, albezaLoanPackage);
                    if (installed) {
                        ComponentName comp = new ComponentName(albezaLoanPackage,
                                lanucherAct);
                        mIntent = new Intent();
                        mIntent.setComponent(comp);
                        mIntent.setAction("android.intent.action.VIEW");
                        mIntent.putExtra("merchantNo", UserData.getInstance().getMerchantNo());
                        // The merchant number travels as the "merchantNo" extra on an explicit
                        // VIEW intent aimed at the activity named in lanucherAct.
                        startActivity(mIntent);
                    } else {
                        view.loadUrl(url);
                    }
                } else if (url.contains(jinRongURL)) {
                    view.loadUrl(url);
                } else {
                    parseLoadURL(url);
                }
                // Returning true on every branch stops the WebView from loading the URL itself.
                // The branches that stay in the WebView call loadUrl explicitly.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog closes at 80 percent rather than 100, and each later progress call at
                // or above 80 dismisses it again.
                if (newProgress >= 80) {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Only the finance page's origin is granted location access and the grant is not
                // retained, so each later request is answered again here.
                Uri allowed = Uri.parse(jinRongURL);
                Uri requested = Uri.parse(origin);
                boolean allow = allowed.getScheme().equalsIgnoreCase(String.valueOf(requested.getScheme()))
                        && allowed.getHost().equalsIgnoreCase(String.valueOf(requested.getHost()))
                        && allowed.getPort() == requested.getPort();
                callback.invoke(origin, allow, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        getMonthMoney();
    }

    /**
     * 解析url,参数
     *
     * @param url
     */
    private void parseLoadURL(String url) {
        // tempTitle is 8 characters, so index + 9 also skips the one character after it. For
        // "a?yfbTitle=Pay" the title is "Pay". It is URL-decoded as UTF-8; if decoding throws, no
        // title is stored. The full URL is passed on unchanged.
        if (url.contains(tempTitle)) {
            int index = url.indexOf(tempTitle);
            String title = url.substring(index + 9);
            bundle = new Bundle();
            try {
                bundle.putString("title", URLDecoder.decode(title, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putString("url", url);
            ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
        } else {
            // Links without the marker open with an empty title and the URL unchanged.
            bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("url", url);
            ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
        }
    }

    /**
     * 获取金融需求
     */
    private void getMonthMoney() {
        // When no merchant number is stored, no request is made and the page loads at once with
        // amount 0.00. The merchantNo field then carries that empty value, or the text null if it
        // was null.
        if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
            mWebView.loadUrl(jinRongURL + "merchantNo=" + UserData.getUserDataInSP().getMerchantNo() + "&amount=" + "0.00" + "&bgcolor=" + Util.changeColor(mContext, R.color.titlebar_bg_color));
        } else {
            Map<String, String> params = ApiUtil.getParams();
            params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
            showProgressDialog();
            OkHttpClientManager.postAsyn(ApiUtil.month_money_url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    LogUtils.d("getServiceInfo  onError : ");
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.d("getServiceInfo : response = " + response);
                    // Starts as 0.00 and keeps that value if the header reports failure or parsing
                    // throws.
                    String amount = "0.00";
                    try {
                        JsonHeader jsonh = new Gson().fromJson(response, JsonHeader.class);
                        if (jsonh.getHeader().getSucceed()) {
                            JSONObject jsonObject = new JSONObject(response);
                            //获取总金额
                            amount = jsonObject.getJSONObject("body").getString("totalAmount");
                        } else {
                            dismissProgressDialog();
                            showToast(jsonh.getHeader().getErrMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dismissProgressDialog();
                        // Loads the page on every response outcome. Example: merchant M1 with
                        // totalAmount "12.50" gives jinRongURL +
                        // "merchantNo=M1&amount=12.50&bgcolor=" followed by Util.changeColor's
                        // value for the title bar color. onError loads no page.
                        mWebView.loadUrl(jinRongURL + "merchantNo=" + UserData.getUserDataInSP().getMerchantNo() + "&amount=" + amount + "&bgcolor=" + Util.changeColor(mContext, R.color.titlebar_bg_color));
                    }
                }
            }, ApiUtil.get_pub_data);
        }
    }

    /**
     * 获取通道信息
     */
    private void getServiceInfo() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("name", "SERVICE_URL");
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        params.put("position", "3");
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.service_info_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("getServiceInfo  onError : ");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getServiceInfo : response = " + response);
                try {
                    JsonHeader jsonh = new Gson().fromJson(response, JsonHeader.class);
                    if (jsonh.getHeader().getSucceed()) {
                        JSONObject jsonObject = new JSONObject(response);

                        //获取服务列表
                        String groupListStr = jsonObject.getJSONObject("body").getJSONArray("services").toString();
                    } else {
                        dismissProgressDialog();
                        showToast(jsonh.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the dialog on every response path. onError closes it separately.
                    dismissProgressDialog();
                }
            }
        }, ApiUtil.get_pub_data);

    }

    // 下载链接交给外部应用打开
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Any download URL is handed to ACTION_VIEW, so the system picks the app that opens
            // it. startActivity throws ActivityNotFoundException if no app can.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy comes after the clear calls because those calls need a live WebView. The final
        // dismiss closes the dialog if the page never reached 80 percent.
        mWebView.freeMemory();
        mWebView.clearSslPreferences();
        mWebView.clearView();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearMatches();
        mWebView.removeAllViews();
        mWebView.destroy();
        dismissProgressDialog();
    }
}
