/*
 * Runs a clerk's payment screen with two panes, switched by two buttons: a paged list of past
 * collections with pull-to-refresh and load-more, and a pane showing a payment QR code. initView
 * builds the views, registers a local broadcast receiver, then starts two independent requests:
 * one for the first record page and one for the gatherer info. The gatherer response fills ip,
 * gatherCode and receiveType, which getQrcodeMsg combines with registerID, the user name and an
 * optional amount into the URL that the QR code encodes. The set-amount dialog, sharing and saving
 * all rebuild or reuse that URL and the bitmap field, so they depend on the gatherer response
 * having arrived. Sharing text and links go through the ShareInfo singleton.
 */
package com.albeza.albeza_shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.ClerkRecordAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.RecordInfo;
import com.albeza.albeza_shop.model.ShareInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.ShareUtils;
import com.albeza.albeza_shop.view.WechatMoneyDialog;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.ABPixelUtil;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店员收款
 */

public class ClerkActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private Button btn_record, btn_sweep;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Page number sent as "p"; starts at 1, is reset to 1 on refresh or when switching back to the
     * list, is raised by load-more, and is lowered again when a later page fails.
     */
    private int currPage = 1;
    private ListView lv_record;
    protected ClerkRecordAdapter listAdapter;
    private ScrollView scroll_sweep;
    private TextView tv_money,tv_setAmount,tv_clerkName;
    private ImageView iv_qrCode,ivewHY,ivewPY,ivewSave;
    /**
     * When non-empty, each of these is appended to the QR URL by getQrcodeMsg; amount is set only
     * after the dialog value passes validation.
     */
    String amount, orderNo;
    /**
     * JPush registration ID read in initView and sent in the QR URL as android_registerID.
     */
    private static String registerID;
    /**
     * settleMent comes from the gatherer response; receiveType is derived from it and sent as the
     * URL's settleMent parameter.
     */
    private String receiveType,settleMent,ip,gatherCode;
    /**
     * Side length in pixels of the square QR image, half the device width, e.g. 1080 px gives 540.
     */
    int qrCodeWidth;
    /**
     * Most recently generated QR bitmap; the WEIXIN share and gatherPic use it instead of
     * generating a new one.
     */
    Bitmap bitmap;
    //自定义弹框
    WechatMoneyDialog wechatMoneyDialog;
    /**
     * Registered in initView and unregistered in onDestroy, so the two must stay paired.
     */
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_clerk;
    }

    @Override
    protected void initView() {
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one LocalReceiver compares against.
        intentFilter.addAction("com.albeza.albeza_shop.WxPayResultActivity");
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        titleBar = (TitleBar) getViewById(R.id.titleBar);
        btn_record = (Button) getViewById(R.id.btn_record);
        tv_clerkName = (TextView) getViewById(R.id.tv_clerk_name);
        btn_sweep = (Button) getViewById(R.id.btn_sweep_receive);
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // BOTH enables pull-down refresh and pull-up load-more, which drive the two listeners set
        // in eventOnClick.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setLoadNoFull(false);
        lv_record = (ListView) getViewById(R.id.lv_record);
        listAdapter = new ClerkRecordAdapter(mContext);
        lv_record.setAdapter(listAdapter);
        scroll_sweep = (ScrollView) getViewById(R.id.scroll_sweep);
        tv_money = (TextView) getViewById(R.id.wechat_tv_money);
        tv_setAmount = (TextView) getViewById(R.id.wechat_tv_set_amount);
        // Adds an underline to the set-amount text so it reads as a link.
        tv_setAmount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        iv_qrCode = (ImageView) getViewById(R.id.wechat_ivew_qrcode);
        ivewHY = (ImageView) getViewById(R.id.wechat_ivew_hy);
        ivewPY = (ImageView) getViewById(R.id.wechat_ivew_py);
        ivewSave = (ImageView) getViewById(R.id.wechat_ivew_save);
        registerID = JPushInterface.getRegistrationID(mContext);
        // Starts on the record pane; the disabled button marks which pane is showing.
        mSwipeLayout.setVisibility(View.VISIBLE);
        scroll_sweep.setVisibility(View.GONE);
        btn_record.setEnabled(false);
        btn_sweep.setEnabled(true);
        titleBar.setTitleText(UserData.getUserDataInSP().getMerchantName());
        tv_clerkName.setText(UserData.getUserDataInSP().getUserName());
        // The same width later sizes the ImageView, the generated QR code and the saved picture.
        qrCodeWidth = (int) (ABAppUtil.getDeviceWidth(mContext) * 0.5);
        // Both requests run asynchronously, and either may finish first; each shows and dismisses
        // the progress dialog on its own.
        selectCollectionRecord();
        //获取集合器信息
        getGatherCodeApi("3","");
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog exitDialog = DialogUtil.getDoubleCustomDialog(mContext, "温馨提醒", "您确定要退出吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the stored user before opening login, and finish removes this
                        // screen, which is the only way out because the back key is swallowed.
                        UserData.removeUserInfo();
                        goActivity(LoginActivity.class);
                        finish();
                    }
                });
                exitDialog.show();
            }
        });
        btn_record.setOnClickListener(this);
        btn_sweep.setOnClickListener(this);
        ivewHY.setOnClickListener(this);
        ivewPY.setOnClickListener(this);
        ivewSave.setOnClickListener(this);
        setViewOnclickListener(R.id.wechat_tv_set_amount, this);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {//下拉刷新
                // Pull-down always returns to page 1, so the response replaces the list instead of
                // appending to it.
                currPage = 1;
                selectCollectionRecord();
            }
        });

        mSwipeLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {//上拉加载更多
                // Incremented before the request; onError in selectCollectionRecord undoes this if
                // the page fails.
                currPage++;
                selectCollectionRecord();
            }
        });
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_record:
                // The enabled states act as tab indicators: the button for the visible pane is
                // disabled.
                btn_record.setEnabled(false);
                btn_sweep.setEnabled(true);
                mSwipeLayout.setVisibility(View.VISIBLE);
                scroll_sweep.setVisibility(View.GONE);
                // Reloads the list from the first page.
                currPage = 1;
                selectCollectionRecord();
                break;
            case R.id.btn_sweep_receive:
                btn_record.setEnabled(true);
                btn_sweep.setEnabled(false);
                mSwipeLayout.setVisibility(View.GONE);
                scroll_sweep.setVisibility(View.VISIBLE);
                break;
            case R.id.wechat_tv_set_amount:
                // A new dialog is created on each tap, so no earlier input is carried over.
                wechatMoneyDialog = new WechatMoneyDialog(mContext, "");
                wechatMoneyDialog.show();
                wechatMoneyDialog.setClicklistener(new WechatMoneyDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        amount=wechatMoneyDialog.getDealPrice();
                        // Short-circuiting means parseDouble runs only on text MathUtil accepts;
                        // "0", "-3" or "abc" are rejected with a toast and the dialog stays open.
                        if (MathUtil.isDouble(wechatMoneyDialog.getDealPrice())&&Double.parseDouble(wechatMoneyDialog.getDealPrice())>0) {
                            wechatMoneyDialog.dismiss();
                            amount=wechatMoneyDialog.getDealPrice();
                            tv_money.setVisibility(View.VISIBLE);
                            tv_money.setText(String.format(getString(R.string.record_title_amount), amount));
                            // Updating the share URL and redrawing the QR code together keeps the
                            // shared link and the shown code carrying the same amount.
                            ShareInfo.getInstance().setShareurl(getQrcodeMsg());
                            setQrcode();
                        }else{
                            showToast("请输入正确金额");
                        }
                    }

                    @Override
                    public void doCancel() {
                        wechatMoneyDialog.clearDeaPrice();
                    }
                });
                break;
            case R.id.wechat_ivew_hy:
                toShareToFriend();
                break;
            case R.id.wechat_ivew_py:
                toShareToZone();
                break;
            case R.id.wechat_ivew_save:
                // Saves the composed picture (QR code plus captions), not the bare QR bitmap.
                ShareUtils.saveImageToGallery(mContext,gatherPic());
                break;
            default:
                break;
        }
    }
    /**
     * 店员收款记录列表
     */
    private void selectCollectionRecord() {
        Map<String, String> params = ApiUtil.getParams();
        // Page numbers are sent as strings, e.g. page 2 becomes "2".
        params.put("p", "" + currPage);
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.clerk_record_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                // Rolls back a failed load-more so the next attempt asks for the same page; page 1
                // is never decremented.
                if (currPage > 1) {
                    currPage--;
                }
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("selectCollectionRecord : onResponse = " + response);
                dismissProgressDialog();
                // Stops whichever spinner is showing on every response, including error headers
                // and parse failures.
                checkoutRefreshIsOver();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    // A failed header only shows the server message and leaves the list unchanged.
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        // Flattens grouped data: each day becomes a flag-1 header row (date and
                        // total), followed by one flag-2 row per transaction. Two days with 3 and
                        // 1 transactions give 6 rows in total.
                        List<RecordInfo> datas = new ArrayList<RecordInfo>();
                        JSONArray body = (new JSONObject(response)).getJSONArray("body");
                        for (int i = 0; i < body.length(); i++) {
                            JSONObject jsonObject = body.getJSONObject(i);
                            RecordInfo info = new RecordInfo();
                            info.setFlag(1);
                            info.setTrans_date(jsonObject.getString("trans_date"));
                            info.setT0Money(jsonObject.getString("money"));
                            datas.add(info);
                            JSONArray listCount = jsonObject.getJSONArray("listCount");
                            for (int j = 0; j < listCount.length(); j++) {
                                RecordInfo bodyInfo = new RecordInfo();
                                bodyInfo.setFlag(2);
                                bodyInfo.setTrans_time(listCount.getJSONObject(j).getString("trans_time"));
                                bodyInfo.setTrans_amount(listCount.getJSONObject(j).getString("trans_amount"));
                                bodyInfo.setPay_method(listCount.getJSONObject(j).getString("pay_method"));
                                bodyInfo.setPay_method_n(listCount.getJSONObject(j).getString("pay_method_n"));
                                bodyInfo.setNonce_str(listCount.getJSONObject(j).getString("nonce_str"));
                                datas.add(bodyInfo);
                            }
                        }
                        // Page 1 replaces the list and later pages append. Because the adapter is
                        // changed only after the whole loop, a missing key causes no partial
                        // update.
                        if (currPage == 1) {
                            listAdapter.setList(datas);
                        } else {
                            listAdapter.addAll(datas);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });
    }
    /**
     * Clears only one state per call, with refreshing checked first; both callbacks of each
     * request call it.
     */
    public void checkoutRefreshIsOver() {
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }
    //获取集合器信息
    private void getGatherCodeApi(String source,String t0orT1) {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // initView passes "3" as the source.
        params.put("source", source);
        OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getGatherCodeApi response = " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader model = gson.fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    if (!header.getSucceed()) {
                        showToast(header.getErrMsg());
                    } else {
                        JSONObject body = (new JSONObject(response)).getJSONObject("body");
                        settleMent=body.getString("settleMent");
                        // Maps settlement codes to receive types: "1" and "3" give "0", "2" gives
                        // "1"; any other code leaves receiveType unchanged.
                        if("1".equals(settleMent)){
                            receiveType="0";
                        }else if("2".equals(settleMent)){
                            receiveType="1";
                        }else if("3".equals(settleMent)){
                            receiveType="0";
                        }
                        gatherCode=body.getString("gatherCode");
                        ip=body.getString("ip");
                        // Forces the QR view into a qrCodeWidth square before the first code is
                        // drawn into it.
                        ViewGroup.LayoutParams params = iv_qrCode.getLayoutParams();
                        params.width = qrCodeWidth;
                        params.height = qrCodeWidth;
                        iv_qrCode.setLayoutParams(params);
                        // Both calls read ip and gatherCode, so they must run after those fields
                        // are set here.
                        setQrcode();
                        initShare();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * If QR creation throws, bitmap keeps its previous value and that value is shown again.
     */
    private void setQrcode() {
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        try {
            bitmap = ShareUtils.createNormalQrImg(getQrcodeMsg(), qrCodeWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_qrCode.setImageBitmap(bitmap);
    }

    private void initShare() {
        // Both share titles are built from the logged-in user's name.
        ShareInfo.getInstance().setTitleZone("向"+UserData.getUserDataInSP().getUserName()+"付款");
        ShareInfo.getInstance().setTitleFriend("向"+UserData.getUserDataInSP().getUserName()+"付款");
        ShareInfo.getInstance().setDes("点击向我付款");
        ShareInfo.getInstance().setShareurl(getQrcodeMsg());
        // An empty image URL is stored; the share methods pass their own UMImage instead.
        ShareInfo.getInstance().setImgurl("");
    }

    /**
     * Only the user name is Uri-encoded; the other values are appended as they are. For example,
     * amount "12.5" adds "&amount=12.5" at the end.
     */
    private String getQrcodeMsg() {
        String temUrl="http://"+ip+ApiUtil.wechat_qrcode_content_url+"&android_registerID="+registerID+"&settleMent="+receiveType+"&gatherCode="+gatherCode
                +"&merchantName="+Uri.encode(UserData.getUserDataInSP().getUserName());
        if (!TextUtils.isEmpty(amount)) {
            temUrl += "&amount=" + amount;
        }
        if (!TextUtils.isEmpty(orderNo)) {
            temUrl += "&orderNo=" + orderNo;
        }
        return temUrl;
    }
    /**
     * Forwards the result to UMShareAPI so the share callbacks in umShareListener are delivered
     * after returning from the share target.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The friend share sends the current QR bitmap as its image and the ShareInfo URL as its link.
     */
    private void toShareToFriend() {
        UMImage img = new UMImage(mContext, bitmap);
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                .withText(ShareInfo.getInstance().getDes())
                .withTitle(ShareInfo.getInstance().getTitleFriend())
                .withTargetUrl(ShareInfo.getInstance().getShareurl())
                .withMedia(img)
                .setCallback(umShareListener).share();
    }
    /**
     * The moments share uses the app icon as its image, not the QR code.
     */
    private void toShareToZone() {
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        UMImage img = new UMImage(mContext, thumb);
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(ShareInfo.getInstance().getDes())
                .withTitle(ShareInfo.getInstance().getTitleZone())
                .withTargetUrl(ShareInfo.getInstance().getShareurl())
                .withMedia(img).setCallback(umShareListener).share();
    }
    /**
     * Shared by both share methods; each outcome only shows a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功");
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败");
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享被取消");
        }
    };
    /**
     * Builds the saveable picture: a white canvas qrCodeWidth + 7dp wide and qrCodeWidth * 4/3
     * tall, with the QR code centred horizontally and its bottom 7dp above the lower edge, and
     * captions drawn above it. With width 540 and 7dp = 21px this gives a 561 x 720 canvas, with
     * left = 10 and top = 159.
     */
    private Bitmap gatherPic() {
        Bitmap imgTemp = null;
        int spaceWidth=7;
        imgTemp = Bitmap.createBitmap(qrCodeWidth+ABPixelUtil.dp2px(spaceWidth, mContext), qrCodeWidth+qrCodeWidth/3, Bitmap.Config.ARGB_8888);
        try {
            Bitmap qrBitmap = ShareUtils.createNormalQrImg(getQrcodeMsg(), qrCodeWidth);

            // Draws the cached bitmap field, so the picture shows the last code set by setQrcode.
            Bitmap qr = bitmap;

            int imgTemp_W, imgTemp_H, portrait_W, portrait_H, left, top, right, bottom;

            imgTemp_W = imgTemp.getWidth();
            imgTemp_H = imgTemp.getHeight();
            portrait_W = qr.getWidth();
            portrait_H = qr.getHeight();

            left = (imgTemp_W - portrait_W) / 2;
            top = imgTemp_H - portrait_H - ABPixelUtil.dp2px(spaceWidth, mContext);
            right = left + portrait_W;
            bottom = top + portrait_H;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            Rect rect1 = new Rect(left, top, right, bottom);
            Canvas canvas = new Canvas(imgTemp);
            canvas.drawColor(getResources().getColor(R.color.white)); // 填充整个Canvas
            //显示二维码
            Rect rect2 = new Rect(0, 0, portrait_W, portrait_H);
            canvas.drawBitmap(qr, rect2, rect1, paint);

            int width = imgTemp_W;
            int height = 0;
            // Passes the full canvas width so the captions can be centred; height 0 makes the
            // baselines measure from the top edge.
            drawStatusText(canvas,paint, UserData.getUserDataInSP().getUserName() ,width,height);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return imgTemp;
    }
    /**
     * Centres each caption by (width - textWidth) / 2, e.g. width 561 and text width 201 give x =
     * 180. The baselines are at 35dp and 70dp below height, with sizes of 20sp for the user name
     * and 15sp for the fixed prompt.
     */
    private void drawStatusText(Canvas canvas,Paint paint,String title,int width,int height){
        String statusText1 =title;
        String statusText2 ="长按识别二维码,向我付钱";
        float statusTextitle=20,statusTextContent=15;
        int statusTextSizePX = ABPixelUtil.sp2px(statusTextitle, mContext);
        int statusTextSizeContentPX = ABPixelUtil.sp2px(statusTextContent, mContext);
        paint.setColor(mContext.getResources().getColor(R.color.anhei));
        paint.setTextSize(statusTextSizePX);
        int textWidth = (int) paint.measureText(statusText1);
        int newWidth = (width - textWidth) / 2;
        canvas.drawText(statusText1, newWidth, height + ABPixelUtil.dp2px(35, mContext), paint);
        // A separate Paint keeps the caller's paint settings from carrying over to the second
        // line.
        Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);// 抗锯齿
        p1.setColor(mContext.getResources().getColor(R.color.anhei));
        p1.setTextSize(statusTextSizeContentPX);
        int textWidth2 = (int) p1.measureText(statusText2);
        int newWidth2 = (width - textWidth2) / 2;
        canvas.drawText(statusText2, newWidth2, height + ABPixelUtil.dp2px(70, mContext), p1);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key on ACTION_DOWN keeps the clerk on this screen; leaving goes
        // through the title bar's logout dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 屏蔽返回键
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and undoes the registration made in initView.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Receives local broadcasts for the action registered in initView and compares the action
     * before acting.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.albeza.albeza_shop.WxPayResultActivity".equals(action)) {
            }
        }
    }

}
