/*
 * Shows a QR code for receiving a payment and waits for a payment-result broadcast. initView
 * registers a local receiver and reads the amount, gather code, server ip and settlement type from
 * the extras. It then encodes the URL built by getQrcodeMsg into a bitmap about 60% of the screen
 * width. When the broadcast arrives, its extras are forwarded to WxPayResultActivity and this page
 * finishes; onDestroy unregisters the receiver.
 */
package com.albeza.albeza_shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.ShareUtils;
import com.albeza.shop_library.utils.ABAppUtil;

/**
 * 微信收款: 显示收款二维码, 收到微信收款推送后进入收款结果
 */
public class WechatDebitActivity extends BaseActivity {

    private ImageView iv_qrCode;
    private TextView tv_amount;
    private String amount, gatherCode, ip, receiveType;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wechat_debit;
    }

    @Override
    protected void initView() {
        // 微信收款推送(MsgBroadcastReceiver 转发)
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.registerReceiver(payResultReceiver, new IntentFilter("com.albeza.albeza_shop.WxPayResultActivity"));
        iv_qrCode = (ImageView) getViewById(R.id.iv_wechat_qrcode);
        tv_amount = (TextView) getViewById(R.id.tv_wechat_amount);
        amount = bundle.getString("amount");
        gatherCode = bundle.getString("gatherCode");
        // ip becomes the host of the QR URL. The settlement mapping below turns settleMent "2"
        // into receiveType "1", and anything else, including a missing extra, into "0".
        ip = bundle.getString("ip");
        // settleMent "2" 只能T1, 其他按T0收款
        receiveType = "2".equals(bundle.getString("settleMent")) ? "1" : "0";
        if (!TextUtils.isEmpty(amount)) {
            tv_amount.setVisibility(View.VISIBLE);
            tv_amount.setText("收款金额：" + amount + "元");
        }
        // Example: a screen 1080 pixels wide gives a width of 648; the cast drops any fraction.
        int qrCodeWidth = (int) (ABAppUtil.getDeviceWidth(mContext) * 0.6);
        try {
            Bitmap bitmap = ShareUtils.createNormalQrImg(getQrcodeMsg(), qrCodeWidth);
            iv_qrCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            // On failure the page stays open with an empty QR view, and the receiver stays
            // registered.
            e.printStackTrace();
            showToast("二维码生成失败");
        }
    }

    @Override
    protected void eventOnClick() {
    }

    /**
     * 二维码内容: 收款页面地址
     */
    private String getQrcodeMsg() {
        // Only the merchant name passes through Uri.encode; the other values are appended as they
        // are.
        String temUrl = "http://" + ip + ApiUtil.wechat_qrcode_content_url + "&android_registerID=" + JPushInterface.getRegistrationID(mContext)
                + "&settleMent=" + receiveType + "&gatherCode=" + gatherCode + "&merchantName=" + Uri.encode(UserData.getUserDataInSP().getUserName())
                + "&appNo=" + ConfigPorperties.getInstance().getAppNo() + "&client=android";
        // The amount parameter is added only when an amount was passed in, which matches whether
        // the amount line is shown.
        if (!TextUtils.isEmpty(amount)) {
            temUrl += "&amount=" + amount;
        }
        return temUrl;
    }

    /**
     * Created as a field initializer, so it already exists when initView registers it.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // amountK, codeK 交给收款结果页
            goActivity(WxPayResultActivity.class, intent.getExtras());
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(payResultReceiver);
    }
}
