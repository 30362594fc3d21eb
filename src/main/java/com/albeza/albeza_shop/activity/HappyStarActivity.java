/*
 * Shows the merchant's progress in the share-reward activity and whether the reward can be
 * withdrawn. getReachStatusApi is called from initView and again in onResume. It posts the
 * merchant number and fills the texts, each with a grey five-character label prefix. It then picks
 * the status image, the progress value and the withdraw button's state from the status code. The
 * withdraw button hands the frozen amount and cashServiceId to HappyTixianActivity, and the
 * agreement text opens the agreement URL in WebViewActivity.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.HappySendInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.NumProgressBar;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.Map;

/**
 * @Description:分享有礼首页
 */

public class HappyStarActivity extends BaseActivity implements View.OnClickListener {


    private TextView froMoneyTv, reachTv, actIntroTV, taskAmountTv, agreementTv;


    private ImageView statusIv;
    private NumProgressBar numPb = null;

    private Button txBtn;

    Bundle bundle = null;
    /**
     * Last price from the server, passed on as a string when the user withdraws.
     */
    private double froMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_happy_star;
    }

    @Override
    protected void initView() {
        froMoneyTv = getViewById(R.id.tv_frozen_money);
        statusIv = getViewById(R.id.iv_status_bar);
        reachTv = getViewById(R.id.tv_reach_progress);
        actIntroTV = getViewById(R.id.tv_activity_introduce);
        taskAmountTv = getViewById(R.id.tv_task_amount);
        agreementTv = getViewById(R.id.tv_agreement);

        numPb = getViewById(R.id.progressBar_reach);
        txBtn = getViewById(R.id.btn_withdrawals);//提现按钮
        getReachStatusApi();
    }

    @Override
    protected void eventOnClick() {
        txBtn.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdrawals://提现

                bundle = new Bundle();
                bundle.putString("frozen_money", String.valueOf(froMoney));
                // String.valueOf of an int is never empty, so "cashServiceId" is always added; it
                // holds 0 until a status "3" response sets it.
                if (!TextUtils.isEmpty(String.valueOf(cashServiceId))) {
                    bundle.putString("cashServiceId", String.valueOf(cashServiceId));
                }

                goActivity(HappyTixianActivity.class, bundle);
                break;
            case R.id.tv_agreement://服务协议
                bundle = new Bundle();
                bundle.putString("url", ApiUtil.happy_send_agreement);//分享有礼服务协议地址
                ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
                break;
        }
    }


    private HappySendInfo.Body body;
    /**
     * Assigned only in the status "3" branch of the response handler.
     */
    private int cashServiceId;

    /**
     * 请求有礼信息
     */
    public void getReachStatusApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.show_happy_send, params, new OkHttpClientManager.ResultCallback<HappySendInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
                dismissProgressDialog();
            }

            @Override
            public void onResponse(HappySendInfo entity) {
                dismissProgressDialog();
                // The body is logged only when it is present; the success branch below reads it
                // without a null check.
                if (entity.getBody() != null) {
                    LogUtils.d(" happySend : onResponse = " + entity.getBody().getActivitiesText());
                }
                if (!entity.getHeader().getSucceed()) {
                    showToast(entity.getHeader().getErrMsg());
                } else {
                    body = entity.getBody();
                    // Each label such as "达成进度：" is exactly five characters long, so the spans
                    // over 0..5 colour just the prefix and leave the value in the default colour.
                    SpannableStringBuilder reach = new SpannableStringBuilder("达成进度：" + body.getReachProgressText());
                    SpannableStringBuilder actIntro = new SpannableStringBuilder("活动介绍：" + body.getActivitiesText());
                    SpannableStringBuilder period = new SpannableStringBuilder("活动期限：" + body.getStartTime()
                            + " 至 " + body.getEndTime());
                    SpannableStringBuilder taskAmount = new SpannableStringBuilder("任务金额：" + body.getTargetAmout() + "元");
                    ForegroundColorSpan blankSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray_text_color_4));
                    reach.setSpan(blankSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actIntro.setSpan(blankSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    period.setSpan(blankSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    taskAmount.setSpan(blankSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    froMoney = body.getPrice();
                    // Formatted through the double's own text form, so 12.5 is shown as "12.5元".
                    froMoneyTv.setText(froMoney + "元");
                    reachTv.setText(reach);
                    actIntroTV.setText(actIntro);
                    taskAmountTv.setText(taskAmount);
                    String status = body.getStatus();
                    // For "2", the button is disabled and the bar shows transTotal as a percentage
                    // of the target amount.
                    if ("2".equals(status)) {
                        statusIv.setBackgroundResource(R.drawable.status_bar_1);
                        txBtn.setBackgroundResource(R.drawable.btn_gray_dis);
                        // A zero total skips the division and sets the bar to 0.
                        if (body.getTransTotal() == 0.0) {
                            numPb.setProgress(0);
                        } else {
                            LogUtils.d(" Math : onResponse = " + body.getTransTotal() / body.getTargetAmout());
                            // The ratio is scaled to a percentage and rounded half-up to a whole
                            // number. For example, 150 of 200 gives 75, and 133 of 200 gives 66.5,
                            // which becomes 67.
                            BigDecimal rate = new BigDecimal(body.getTransTotal() / body.getTargetAmout() * 100).setScale(0, BigDecimal.ROUND_HALF_UP);
                            numPb.setProgress(rate.intValue());
                        }
                        txBtn.setEnabled(false);
                    } else if ("3".equals(status)) {
                        statusIv.setBackgroundResource(R.drawable.status_bar_2);
                        txBtn.setBackgroundResource(R.drawable.next_btn_bg_select);
                        cashServiceId = body.getCashServiceId();
                        numPb.setProgress(100);
                        txBtn.setEnabled(true);
                    } else if ("4".equals(status)) {
                        statusIv.setBackgroundResource(R.drawable.status_bar_3);
                        txBtn.setBackgroundResource(R.drawable.btn_gray_dis);
                        numPb.setProgress(100);
                        txBtn.setEnabled(false);
                    } else if ("5".equals(status)) {
                        statusIv.setBackgroundResource(R.drawable.status_bar_4);
                        if (body.getTransTotal() == 0.0) {
                            numPb.setProgress(0);
                        } else {
                            BigDecimal rate = new BigDecimal(body.getTransTotal() / body.getTargetAmout() * 100).setScale(0, BigDecimal.ROUND_HALF_UP);
                            numPb.setProgress(rate.intValue());
                        }
                        txBtn.setBackgroundResource(R.drawable.btn_gray_dis);
                        txBtn.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the status each time the screen comes back to the foreground, so changes made
        // after leaving it are shown.
        getReachStatusApi();
    }
}
