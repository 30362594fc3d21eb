/*
 * Shows a withdrawal screen with the card, fee and net amount for a withdrawal service, and
 * submits the request. On start it posts the merchant number and the cashServiceId Intent extra to
 * fetch bank, rate and amount data. It fills the amount field and then has setRate compute the fee
 * and net amount. The rate info fetched in getWithdrawals is kept in txRateInfo and read by
 * setRate, so the fee rows depend on that response arriving first. Tapping the button posts the
 * user and merchant numbers. On success it opens HomeActivity and closes this screen.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TXRateInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.RateUtils;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HappyTixianActivity extends BaseActivity implements View.OnClickListener{
    /**输入金额*/
    private EditText et_money;
    /** 提现银行*/
    private LeftRightText lrt_bankInfo;
    /** 手续费*/
    private LeftRightText lrt_rate;
    /** 到账金额*/
    private LeftRightText lrt_account_sum;
        /**提现*/
    private Button btn_tx;

    private Intent intent;
    /** 可提现金额*/
    private String moneySum;
    private String fee;
    private String cashServiceId; //提现通道service_id

    /**
     * Parsed from the body's serviceRate object in getWithdrawals and null until that response
     * succeeds; setRate passes it to RateUtils.txRate.
     */
    private TXRateInfo txRateInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tixian_happy;
    }

    @Override
    protected void initView() {
        et_money = getViewById(R.id.et_money);
        lrt_bankInfo = getViewById(R.id.lrt_bank_name);
        lrt_rate = getViewById(R.id.lrt_rate);
        lrt_account_sum = getViewById(R.id.lrt_account_sum);
        btn_tx = getViewById(R.id.btn_tixian);

        intent = getIntent();
        // Sent as serviceId in getWithdrawals, so the launching Intent must supply it under the
        // "cashServiceId" key.
        cashServiceId = intent.getStringExtra("cashServiceId");
        et_money.setText(moneySum);

        getWithdrawals();
    }

    @Override
    protected void eventOnClick() {
        btn_tx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_tx registers this listener, so every click here submits.
        txCommitApi();
    }

    /** 提现详情 数据封装*/
    public void getWithdrawals() {

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("serviceId", cashServiceId);

        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.happy_send_withdrawals_info, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {

                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {

                LogUtils.d(" happySend : onResponse = " + response);
                dismissProgressDialog();

                try{
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    // A failed header only shows the server's message, and the bank and fee rows
                    // keep their layout defaults.
                    if(!header.getHeader().getSucceed()){
                        showToast(header.getHeader().getErrMsg());
                    }else{
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject body = jsonObject.getJSONObject("body");
                        String bankName = body.getString("bankName");
                        String bankNo = body.getString("bankNo");
                        // Keeps the last four characters of the card number, so for example
                        // "6222001234567890" is shown as "7890".
                        bankNo = bankNo.substring(bankNo.length() - 4, bankNo.length());
                        lrt_bankInfo.setRightText(bankName + "(" + bankNo + ")");

                        // 费率
                        String rateStr = body.getJSONObject("serviceRate").toString();
                        txRateInfo = gson.fromJson(rateStr, TXRateInfo.class);
                        moneySum = body.getString("frozenAmout");
                        // An empty value leaves the amount field as it was, and setRate then
                        // computes from whatever text the field holds.
                        if (!TextUtils.isEmpty(moneySum)){
                            et_money.setText(moneySum);
                        }

                        setRate(); //显示手续费
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure disables the submit button so no submission starts from a
                    // half-filled screen.
                    btn_tx.setEnabled(false);
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });
    }

    private void txCommitApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("userId", UserData.getUserDataInSP().getUserId());
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());

        OkHttpClientManager.postAsyn(ApiUtil.happy_send_withdrawals, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                Toast.makeText(mContext, mContext.getString(R.string.network_err), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("欢乐送提现 : response = " + response);
                try{
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);

                    if(!header.getHeader().getSucceed()){ // 失败
                        showToast(header.getHeader().getErrMsg());
                    }else{ // 成功
                        // HomeActivity is opened and this screen is finished, so back does not
                        // return to the finished withdrawal.
                        goActivity(HomeActivity.class);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.exception_getdata), Toast.LENGTH_LONG).show();
                }
            }
        }, ApiUtil.tx_commit_val_url);
    }

    /**
     * 计算手续费
     */
    private void setRate(){

        // The fee is computed from the text field's content, not from moneySum. An empty field
        // leaves both rows untouched.
        String moneyStr = et_money.getText().toString();

        if (!TextUtils.isEmpty(moneyStr)){
            // Double.parseDouble throws NumberFormatException on non-numeric text. The fee and net
            // amount are passed through MathUtil.twoNumber before display.
            BigDecimal money = new BigDecimal(Double.parseDouble(moneyStr));

            // 计算，手续费
            BigDecimal rate = RateUtils.txRate(txRateInfo, money);
            fee = MathUtil.twoNumber(rate.toString());
            if(rate != null){
                lrt_rate.setRightText(fee + "元");// 手续费
                // The net amount is money minus the fee. For example, 100 with a fee of 0.6 gives
                // money.subtract(rate) = 99.4 before formatting.
                lrt_account_sum.setRightText(MathUtil.twoNumber(money.subtract(rate).toString()) + "元");  // 到账金额
            }else{
                lrt_rate.setRightText("0.00元");  // 手续费
                lrt_account_sum.setRightText("0.00元"); // 到账金额
            }
        }
    }
}
