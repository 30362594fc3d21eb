/*
 * Captures a handwritten signature, saves it as a PNG named after the bundle's orderId, then
 * submits the card trade and uploads the signature. Tapping next checks the drawing, saves a
 * snapshot of the view on a background thread, and posts message 1 to the main-thread handler. The
 * handler either calls swipeCardApi directly or hands off to InputPwdActivity, depending on
 * AllUtils.isHavePwdKey for the card's diviDevice. A successful trade returns a server orderId
 * that signUpLoadApi uses to rename and upload the PNG before opening TradeDetailActivity; the
 * bundle carries results between these steps.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.box.alipay.TimeUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.SwipeTradeModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.RandomUtils;
import com.albeza.albeza_shop.view.ElectronWriteNameView;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class SignActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private Button btn_next;
    LinearLayout writeLayout;
    private ElectronWriteNameView electronWriteName;
    private TextView tv_amount;
    private int screenWidth;
    private int screenHeight;
    private CustomDialog mCustomDialog;
    /**
     * Card fields from the previous screen, read by the handler and copied in full into the trade
     * request.
     */
    Map<String, String> cardInfo;
    /**
     * orderIdKeyBefore is the bill number sent as billNo; orderIdKeyAfter is that number plus
     * 20181818 and appears only inside the hmac input.
     */
    long orderIdKeyBefore;
    long orderIdKeyAfter;
    /**
     * Directory under ABFileUtil.SD_CARD_PATH where signature files are written.
     */
    public static String signPic = "/SfastBox/";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initView() {
        // The signature view is sized from the display, created in code and added as writeLayout's
        // first child, which invalidateLayoout relies on.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();// 获取手机屏幕宽度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取手机屏幕高度
        electronWriteName = new ElectronWriteNameView(mContext, screenWidth, screenHeight);
        cardInfo = (Map<String, String>) bundle.getSerializable("cardinfo");
        // billno must parse as a long, or parseLong throws; e.g. billno 1000 gives orderIdKeyAfter
        // 20182818.
        orderIdKeyBefore = Long.parseLong(bundle.getString("billno"));
        orderIdKeyAfter = orderIdKeyBefore + 20181818;
        titleBar = getViewById(R.id.titleBar);
        tv_amount = getViewById(R.id.tv_amount);
        writeLayout = getViewById(R.id.writeLayout);
        writeLayout.addView(electronWriteName);
        btn_next = getViewById(R.id.btn_next);
        tv_amount.setText(bundle.getString("amount"));
        // The flag is saved before navigating, so the hint screen opens only on the first visit.
        boolean hasHint = PreferenceUtils.getBooleanParam("hasHint", false);
        if (!hasHint) {
            PreferenceUtils.saveParam("hasHint", true);
            goActivity(SignHintActivity.class);
        }
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing rebuilds the signature view instead of erasing it, then resets the new
                // view's state and count.
                invalidateLayoout();
                electronWriteName.cleanSignStatus();
                electronWriteName.intNum = 0;// 重置切换标题清空次数
            }
        });
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_next:
                try {

                    // The button is disabled before the snapshot so a second tap cannot start
                    // another save and trade.
                    if (electronWriteName.isSignOk()) {
                        btn_next.setClickable(false);
                        takeScreenShot(electronWriteName);
                    } else {
                        btn_next.setClickable(true);
                        showToast("请正确签名");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Created as an activity field on the UI thread, so handleMessage runs there and can show
     * toasts and start activities after the background save.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast("签名不符合规则，请重新签名");
                    break;
                case 1:
                    // signPic here is the directory only; signUpLoadApi rebuilds the full file
                    // path.
                    bundle.putString("signPic", signPic);
                    // When isHavePwdKey is true the trade is sent from here and this screen stays
                    // open; otherwise the password screen takes the bundle and this one finishes.
                    if (AllUtils.isHavePwdKey(cardInfo.get("diviDevice"))) {
                        swipeCardApi();//无需输入密码
                    } else {
                        goActivity(InputPwdActivity.class, bundle);
                        finish();//关闭签名界面
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public void takeScreenShot(final View view) throws Exception {
        // The bitmap is taken from the drawing cache on the UI thread; only the file write runs on
        // the worker thread.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        final Bitmap bitmap = view.getDrawingCache();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!ABFileUtil.isFileExist(signPic)) {
                    ABFileUtil.creatSDDir(signPic);
                }
                // The file is named from the bundle's orderId, the name signUpLoadApi later
                // renames; 200 is passed as the capacity argument.
                ABFileUtil.saveBitmap2SDWithCapacity(signPic, bundle.getString("orderId") + ".png", bitmap, 200);
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * The replacement view is inserted at index 0, the slot the old one held, so the layout order
     * is kept.
     */
    private void invalidateLayoout() {
        if (electronWriteName != null) {
            electronWriteName = null;
            writeLayout.removeViewAt(0);
            electronWriteName = new ElectronWriteNameView(mContext, screenWidth, screenHeight);
            writeLayout.addView(electronWriteName, 0);
            writeLayout.invalidate();
        }
    }

    /**
     * 刷卡服务器交易
     */
    private void swipeCardApi() {
        showProgressDialog();
        // Optional fields are added only when present; vipGather is sent as 1 whenever the bundle
        // value is non-empty.
        Map<String, String> params = ApiUtil.getParams();
        if (bundle.containsKey("acqMerchantType")) {
            params.put("acqMerchantType", bundle.getString("acqMerchantType"));
        }
        if (bundle.containsKey("acqMerchantNo")) {
            params.put("acqMerchantNo", bundle.getString("acqMerchantNo"));
        }
        if (!TextUtils.isEmpty(bundle.getString("vipGather"))) {
            params.put("vipGather", "1");
        }
        params.put("orderNo", bundle.getString("orderId"));
        params.put("fastGetMoney", bundle.getString("receiveType"));
        params.put("settleId", bundle.getString("bankId"));
        params.put("tradeId", "merGather");
        params.put("amount", bundle.getString("amount"));
        params.put("billNo", orderIdKeyBefore + "");
        String tempTrackMsg = cardInfo.get("trackMsg");
        params.put("trackMsg", tempTrackMsg);
        // The MD5 input is phone, amount, trackMsg (empty when null) and orderIdKeyAfter joined,
        // e.g. phone P, amount 10.00, no track and key 20182818 give P10.0020182818.
        String tempHmac = UserData.getUserDataInSP().getPhone() + bundle.getString("amount") + (tempTrackMsg == null ? "" : tempTrackMsg) + orderIdKeyAfter;
        String hmac = Md5.encode(tempHmac);
        LogUtils.d("hmac md5后=" + hmac);
        params.put("hmac", hmac);
        // Plain concatenation, so a missing card field contributes the text null to the hashed
        // string.
        String MD5 = cardInfo.get("divNo") + cardInfo.get("trackMsg") + cardInfo.get("cardPwd") + bundle.getString("amount") + cardInfo.get("transTime");
        String md = Md5.encode(MD5);
        LogUtils.d("md之后数据：" + md);
        params.put("transMac", md);
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());//商户编号
        // The sequence number is the current time as yyyyMMddHHmmss followed by
        // RandomUtils.getRandomNumbers(4).
        params.put("mbsSeqNo", TimeUtil.getCurrentTime("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(4));//事务流水号
        params.put("loginMobile", UserData.getUserDataInSP().getPhone());//登录手机号
        params.put("transSource", "SUPER_K");//通道
        params.put("act", "hlf");
        // Card entries are copied last, so a card key matching an earlier parameter replaces its
        // value.
        for (Map.Entry<String, String> entry : cardInfo.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        LogUtils.d("TAG", "fastGetMoney = " + params.get("fastGetMoney"));
        String url = ApiUtil.swipe_card_url;
        // Recharge flows post to the czf payment URL with two extra fields; the request tag stays
        // swipe_card_url either way.
        if (TextUtils.equals("flag_recharge_returns", bundle.getString("intent_flag"))) {
            // 在线充值回情况
            url = ApiUtil.czf_payment_url;
            //订单号
            params.put("czfOrderNo", bundle.getString("czfOrderId"));
            params.put("activityEntityId", bundle.getString("activityEntityId"));
        }
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast("网络异常");
                AllUtils.finishActivity();
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                // Any exception while parsing or reading the model, including a null body on
                // success, lands in the catch and opens the failed detail screen.
                try {
                    Gson gson = new Gson();
                    SwipeTradeModel model = gson.fromJson(response, SwipeTradeModel.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    if (!header.getSucceed()) {
                        showToast(header.getErrMsg());
                        bundle.putString("trade_msg", header.getErrMsg());
                        bundle.putString("trade_status", "failed");
                        goActivity(TradeDetailActivity.class, bundle);
                        // On a failed trade this activity stays open and is passed to
                        // AllUtils.addActivity after TradeDetailActivity starts.
                        AllUtils.addActivity(SignActivity.this);
                    } else {
                        bundle.putSerializable("ticket_info", model.getBody());// 跳转
                        LogUtils.d("TAG", model.getBody().toString());
                        signUpLoadApi(model.getBody().getOrderId());
                    }
                } catch (Exception e) {
                    bundle.putString("trade_msg", getString(R.string.resolve_failed));
                    bundle.putString("trade_status", "failed");
                    goActivity(TradeDetailActivity.class, bundle);
                    AllUtils.addActivity(SignActivity.this);
                }
            }
        }, ApiUtil.swipe_card_url);
    }

    /**
     * 上传签名照
     */
    private void signUpLoadApi(final String orderId) {
        showProgressDialog();
        //签名照路径
        String filepath;
        // The PNG was saved under the bundle's orderId and is renamed to the server orderId before
        // upload, while signPicPath keeps the pre-rename path; retries pass the same orderId, so
        // newPath is identical on each attempt.
        try {
            filepath = ABFileUtil.SD_CARD_PATH + signPic + bundle.getString("orderId") + ".png";
            //新名称
            String newPath = ABFileUtil.SD_CARD_PATH + signPic + orderId + ".png";
            bundle.putString("signPicPath", filepath);
            //打开File
            File file0 = new File(filepath);
            //修改文件名
            String filename = orderId;
            file0.renameTo(new File(newPath));
            //根据新路径 打开文件
            File file = new File(newPath);
            LogUtils.d("TAG", "filename = " + filename);
            OkHttpClientManager.postAsyn(ApiUtil.sign_up_load_url, file, filename, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtils.d("签名照上传失败");
                    dismissProgressDialog();
                    mCustomDialog = new CustomDialog(mContext);
                    // Both failure branches show a non-cancelable dialog whose button reruns
                    // signUpLoadApi with the same orderId.
                    mCustomDialog.setCancelable(false);
                    mCustomDialog.setMessage("网络异常02").setPositiveButton("重试", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            signUpLoadApi(orderId);
                        }
                    }).show();
                }

                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    LogUtils.d("TAG", "response = " + response);
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        mCustomDialog = new CustomDialog(mContext);
                        mCustomDialog.setCancelable(false);
                        //服务端异常
                        mCustomDialog.setMessage(header.getHeader().getError()).setPositiveButton("重试", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                signUpLoadApi(orderId);
                            }
                        }).show();
                    } else {
                        LogUtils.d("签名照上传成功");
                        // The detail screen gets the server orderId as signPath and status
                        // success; this activity is not finished here.
                        bundle.putString("signPath", orderId);
                        bundle.putString("trade_status", "success");
                        Intent intent = new Intent(mContext, TradeDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }, ApiUtil.sign_up_load_url);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
