/*
 * Drives the promotion screen: a WebView showing a fixed notice page, two totals fetched from the
 * server, and buttons that share a link or open further pages. initView finds the views and then,
 * in order, sets up and loads the WebView, requests the totals, and stores the share texts and
 * link in the ShareInfo singleton. The two share methods read those values back later.
 * eventOnClick routes every button and the title bar's right button to the single onClick, which
 * lets them act only when the stored merchant status is "4".
 */
package com.albeza.albeza_shop.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.MyMerchantActivity;
import com.albeza.albeza_shop.activity.TotalIncomeActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShareInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener interfaces declare onClick(View), so the one method below implements both, and
 * every click on this screen meets the same status check.
 */
public class SuperPushFragment extends BaseFragment implements View.OnClickListener,TitleBar.RightBtnOnClickListener{


    private TitleBar titleBar;
    private WebView webView;
    private View profitLayout,myMerLayout;
    private TextView profitTv,myMerTv;
    private Button wechatBtn,friendsBtn,qrCodeBtn;
    /**
     * Reassigned with a new Bundle by each click that opens WebViewActivity; it carries nothing
     * from one click to the next.
     */
    Bundle bundle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enterprise;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.titleBar);
        webView = (WebView) getViewById(R.id.webView);

        profitLayout=getViewById(R.id.layout_profit);
        myMerLayout=getViewById(R.id.layout_merchant);

        profitTv = (TextView) getViewById(R.id.tv_totalProfit);
        myMerTv = (TextView) getViewById(R.id.tv_my_merchant);
        wechatBtn = (Button) getViewById(R.id.btn_share_wechat);
        friendsBtn = (Button) getViewById(R.id.btn_share_friends);
        qrCodeBtn = (Button) getViewById(R.id.btn_share_code);

        // Share texts are set by initShare at the end of this method, and the share buttons read
        // them from ShareInfo, so sharing depends on initView having run first.
        initWebView();

        getSuperPushProfitApi();

        initShare();
    }

    @Override
    protected void eventOnClick() {

        titleBar.setRightBtnOnClickListener(this);
        profitLayout.setOnClickListener(this);
        myMerLayout.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);
        friendsBtn.setOnClickListener(this);
        qrCodeBtn.setOnClickListener(this);
    }

    /**
     * 超级推广到帐佣金
     */
    public void getSuperPushProfitApi(){
        // Only the merchant number is sent; the totals shown in the two text views come from the
        // reply's body object.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());

        OkHttpClientManager.postAsyn(ApiUtil.super_push_profit,
                params,new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();

                        Gson gson = new Gson();
                        JsonHeader header = gson.fromJson(response,JsonHeader.class);

                        // A failing header only shows its message and leaves both text views
                        // unchanged.
                        if(!header.getHeader().getSucceed()){
                            showToast(header.getHeader().getErrMsg());
                        }else {
                            try {
                                JSONObject jsonObject =new JSONObject(response);
                                JSONObject resObj = jsonObject.getJSONObject("body");
                                // getString throws JSONException when a key is missing; the catch
                                // below then leaves both views as they were, because neither is
                                // set until both values have been read.
                                String totalProfit = resObj.getString("totalProfit");
                                String totalMerchant = resObj.getString("totalMerchantNum");
                                // An empty value keeps whatever text the view already shows
                                // instead of blanking it.
                                if (!TextUtils.isEmpty(totalProfit)){
                                    profitTv.setText(totalProfit);
                                }
                                if (!TextUtils.isEmpty(totalMerchant)){
                                    myMerTv.setText(totalMerchant);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        );

    }

    @Override
    public void onClick(View v) {
        // The status is read from UserData on every click, so until it is "4" each button only
        // shows a dialog. With no merchant number that is the plain dialog; otherwise it is the
        // exam dialog, given the current status.
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())){
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())){
                AllUtils.showDialog(getActivity());
            }else {
                //判断是否没有提交资料1.资料被驳回2.没有认证3.是否是审核中
                AllUtils.showExamDialog(mContext,UserData.getUserDataInSP().getMerStatus());
            }
        }else {
            switch (v.getId()){
                case R.id.layout_profit://总收益
                    goActivity(TotalIncomeActivity.class);
                    break;
                case R.id.layout_merchant://我的商户
                    goActivity(MyMerchantActivity.class);
                    break;
                case R.id.btn_share_wechat://微信分享
                    toShareToFriend();
                    break;
                case R.id.btn_share_friends://朋友圈
                    toSharePicToZone();
                    break;
                case R.id.btn_share_code://二维码
                    bundle = new Bundle();
                    // The user id is appended directly onto the base address, so the page opened
                    // is specific to this user.
                    String url=ApiUtil.super_push_qrcode + UserData.getUserDataInSP().getUserId();
                    bundle.putString("url", url);
                    bundle.putString("title",mContext.getResources().getString(R.string.we_enterprise));
                    goActivity(WebViewActivity.class, bundle);
                    break;
                // Reached when the clicked view carries the tv_right id; it opens the activity
                // details page at a fixed address.
                case R.id.tv_right://活动详情
                    bundle = new Bundle();
                    bundle.putString("url", ApiUtil.super_push_wcy_details);
                    bundle.putString("title",mContext.getResources().getString(R.string.activity_details));
                    goActivity(WebViewActivity.class, bundle);
                    break;

            }
        }
    }

    //发送到微信好友
    private void toShareToFriend() {
        // Both share methods send the same icon and read the link and texts that initShare stored
        // in ShareInfo.
        UMImage imageLocal = new UMImage (getContext(), ApiUtil.super_push_wechat_share_icon);

        // The chat share sends the description as its text and the friend title as its title; the
        // moments share below sends that title as its text and sets no separate title.
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                .withText(ShareInfo.getInstance().getDes())
                .withTitle(ShareInfo.getInstance().getTitleFriend())
                .withTargetUrl(ShareInfo.getInstance().getShareurl())
                .withMedia(imageLocal)
                .setCallback(umShareListener)
                .share();
    }

    //分享到朋友圈
    private void toSharePicToZone() {
        UMImage imageLocal = new UMImage (getContext(), ApiUtil.super_push_wechat_share_icon);

        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(ShareInfo.getInstance().getTitleFriend())
                .withTargetUrl(ShareInfo.getInstance().getShareurl())
                .withMedia(imageLocal)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Used by both share actions; each outcome only shows a toast and changes no state.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast("分享被取消");
        }
    };

    //友盟分享
    private void initShare() {
        // Both title setters receive the same string resource, so the moments title and the chat
        // title are identical.
        ShareInfo.getInstance().setTitleZone(getContext().getResources().getString(R.string.super_friends_share_title));

        ShareInfo.getInstance().setTitleFriend(getContext().getResources().getString(R.string.super_friends_share_title));//朋友圈title

        ShareInfo.getInstance().setDes(getContext().getResources().getString(R.string.super_wechat_share_text));

        // The share link is the base address plus the user id, the same per-user suffix that the
        // QR code page uses.
        ShareInfo.getInstance().setShareurl(ApiUtil.super_push_wechat_share + UserData.getUserDataInSP().getUserId());

        ShareInfo.getInstance().setImgurl("");
    }

    /**公告：
     * webView初始化
     */
    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        //让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        //设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        // Geolocation data is kept in an app-private directory named database, which getDir
        // creates if it does not exist.
        String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //缓存模式设置：不使用缓存，只从网络加载
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 关闭内置缩放控件
        webSettings.setBuiltInZoomControls(false);

        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps every tapped link
                // inside the fragment instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // A load error on any URL other than the notice page brings the view back to the notice page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The comparison stops a loop: when the notice page itself fails to load, it is
                // not reloaded again and again.
                if (!ApiUtil.super_push_notice.equals(failingUrl)) {
                    webView.loadUrl(ApiUtil.super_push_notice);
                }
            }

        });
        // 加载url
        webView.loadUrl(ApiUtil.super_push_notice);
    }

}
