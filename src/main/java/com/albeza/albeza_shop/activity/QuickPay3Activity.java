/*
 * Shows the result of a quick payment from the bundle keys quick_status, quick_amount and
 * quick_explain that QuickPay2Activity fills. initStatus maps a status string to one of three
 * layouts: success with amount, processing with a refresh button, or failure with an explanation.
 * Refresh queries the server by the bundle's orderId, stores any new amount or explanation in the
 * fields, and redraws through the same initStatus. The back key is blocked, so the title bar's
 * right button is the way out.
 */
package com.albeza.albeza_shop.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷支付结果通知
 */
public class QuickPay3Activity extends BaseActivity {


    private TitleBar titleBar;

    private ImageView iv_payStatus;
    private TextView tv_payStatus;
    private TextView tv_statusExplain;
    private Button btn_refresh;


    /**
     * Filled from the bundle, then overwritten by refresh results before initStatus redraws.
     */
    private String status;
    private String amount;
    private String explain;

    //支付成功，显示金额
    private LinearLayout ll_amount;
    private LeftRightText lrt_amount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_pay_3;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.titleBar);

        iv_payStatus = getViewById(R.id.iv_pay_status);
        tv_payStatus = getViewById(R.id.tv_status);
        tv_statusExplain = getViewById(R.id.tv_status_explain);

        ll_amount = getViewById(R.id.ll_amount);
        lrt_amount = getViewById(R.id.lrt_amount);

        btn_refresh = getViewById(R.id.btn_refresh);

        // When QuickPay2Activity received a failed header, quick_status is absent, so status is
        // null and initStatus shows the failure view with quick_explain.
        if (bundle != null) {
            status = bundle.getString("quick_status");
            amount = bundle.getString("quick_amount");
            explain = bundle.getString("quick_explain");
            initStatus(status);
        }
    }

    /**
     * Only SUCCESS and LOADING are matched exactly; any other value, null included, gives the
     * failure view. amount and explain are read from fields, so callers must set them first.
     */
    private void initStatus(String status) {
        if ("SUCCESS".equals(status)) {
            tv_payStatus.setText("收款成功");
            iv_payStatus.setImageResource(R.drawable.img_succeed);
            ll_amount.setVisibility(View.VISIBLE);
            // The amount is shown as sent with 元 appended, e.g. "100.00" becomes "100.00元".
            lrt_amount.setRightText(amount + "元");

            tv_statusExplain.setVisibility(View.GONE);
            btn_refresh.setVisibility(View.GONE);
        } else if ("LOADING".equals(status)) {
            tv_payStatus.setText("交易处理中...");
            iv_payStatus.setImageResource(R.drawable.trading_img);
            tv_statusExplain.setText("交易正在处理，请稍等片刻后查看交易记录");
            ll_amount.setVisibility(View.GONE);
            // Refresh is offered only in the processing state.
            btn_refresh.setVisibility(View.VISIBLE);
        } else {
            tv_payStatus.setText("收款失败");
            iv_payStatus.setImageResource(R.drawable.ic_trade_fail);
            tv_statusExplain.setText(explain);
            btn_refresh.setVisibility(View.GONE);
            ll_amount.setVisibility(View.GONE);
            btn_refresh.setVisibility(View.GONE);
        }
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryQuickPayUrl();
            }
        });
    }

    /**
     * Polls the server with the orderId that QuickPay2Activity put into the bundle, so the bundle
     * must still hold it.
     */
    private void queryQuickPayUrl() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("orderNo", bundle.getString("orderId"));
        OkHttpClientManager.postAsyn(ApiUtil.query_quick_pay_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        JSONObject bodyObject = new JSONObject(response).getJSONObject("body");
                        String resultCode = bodyObject.getString("resultCode");
                        // resultCode 0 means success, 2 failure and 3 still processing; any other
                        // code leaves the screen unchanged.
                        if ("0".equals(resultCode)) {
                            amount = bodyObject.getString("amount");
                            initStatus("SUCCESS");
                        } else if ("2".equals(resultCode)) {
                            explain = bodyObject.getString("resMsg");
                            // Any string that does not match reaches initStatus's failure branch;
                            // this one has no meaning of its own.
                            initStatus("失败");
                        } else if ("3".equals(resultCode)) {
                            initStatus("LOADING");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down events are consumed, so the screen is left through the title bar's right
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
