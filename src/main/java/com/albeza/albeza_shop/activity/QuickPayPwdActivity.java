/*
 * Quick-pay password screen: shows the amount and collects the trading password in a grid view.
 * The request parameters come prepared in the bundle entry "params". Once every cell is filled,
 * the password is RSA-encrypted and posted with those parameters. A returned order id is added to
 * the same bundle, which then opens QuickPay2Activity while this screen closes. A failed attempt
 * clears the grid so the user can enter the password again.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.gridpasswordview.GridPasswordView;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 快捷支付，输入交易密码
 */
public class QuickPayPwdActivity extends BaseActivity {


    private TextView tv_amount;
    private GridPasswordView passwordView;

    /**
     * Request parameters from the previous screen; payPwd is added here and overwritten on each
     * attempt.
     */
    private HashMap<String, String> params;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_card;
    }

    @Override
    protected void initView() {
        tv_amount = getViewById(R.id.tv_money);
        passwordView = getViewById(R.id.pswView);

        tv_amount.setText(bundle.getString("amount"));

        // Unchecked cast: the bundle entry must be a serializable HashMap of strings, or this
        // fails when the screen starts.
        params = (HashMap<String, String>) bundle.getSerializable("params");
    }


    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.iv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {

            }

            @Override
            public void onMaxLength(String psw) {
                try {
                    String encPwd = EncRSA.EncPass(psw);
                    quickPayApi(encPwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void quickPayApi(String encPwd) {
        showProgressDialog();
        params.put("payPwd", encPwd);
        OkHttpClientManager.postAsyn(ApiUtil.quick_pay_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("quickPayApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                    // An empty errMsg falls back to a fixed message. Clearing the grid lets the
                    // user type again, and a full entry fires onMaxLength once more.
                    showToast(TextUtils.isEmpty(jsonHeader.getHeader().getErrMsg()) ? "生成订单失败" : jsonHeader.getHeader().getErrMsg());
                        passwordView.clearPassword();
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success, body holds the order id as a plain value rather than an
                        // object.
                        String orderId = jsonObject.getString("body");

                        if (TextUtils.isEmpty(orderId)) {
                            showToast("生成订单失败");
                        } else {
                            // orderId is added to the bundle this screen received, so its other
                            // entries also reach QuickPay2Activity.
                            bundle.putString("orderId", orderId);
                            goActivity(QuickPay2Activity.class, bundle);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.quick_pay_url);
    }
}
