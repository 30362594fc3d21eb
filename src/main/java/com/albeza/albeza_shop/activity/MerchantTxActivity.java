/*
 * Runs a merchant cash withdrawal. The caller supplies the balance, bank text and fee-rate info as
 * extras. Each edit of the amount is cut to two decimals and passed to setRate, which computes the
 * fee with RateUtils and stores it in fee. On confirm, if a payment password exists, showPayPwd
 * checks the amount against format, zero, the fee and the balance, and then txCommitApi posts it.
 * Success returns RESULT_OK with tag "my_merchant". withdrawalsRules can refresh the bank text and
 * rate info from the server.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TXRateInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.MoneyTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.RateUtils;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户端提现
 */
public class MerchantTxActivity extends BaseActivity implements TitleBar.RightBtnOnClickListener, View.OnClickListener {

    private TitleBar titleBar;
    private TextView allTv, bankNoTv,feeTv;
    private EditText editText;
    private Button confirmBtn;
    private Intent intent;
    /**
     * balance arrives as a string extra and is compared after MathUtil.twoNumber. fee is written
     * by setRate and read by showPayPwd, so the check uses the most recently computed fee.
     */
    private String balance,fee;
    /**
     * While this is null, setRate does nothing and no fee limit applies in showPayPwd.
     */
    private TXRateInfo txRateInfo;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_tixian;
    }

    @Override
    protected void initView() {
        balance=getIntent().getStringExtra("balance");
        titleBar = (TitleBar) getViewById(R.id.titleBar);
        editText = (EditText) getViewById(R.id.et_mer_tx);
        bankNoTv = (TextView) getViewById(R.id.tv_mer_tx_bankName);
        allTv= (TextView) getViewById(R.id.tv_mer_tx_all);
        feeTv=(TextView) getViewById(R.id.tv_mer_tx_fee);
        confirmBtn = (Button) getViewById(R.id.btn_bind);
        intent = getIntent();
        bankNoTv.setText(intent.getStringExtra("bank_no"));
        txRateInfo=(TXRateInfo)intent.getSerializableExtra("tx_rate_info");

    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(this);
        allTv.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();

                // 小数点后最多保留两位
                int posDot = temp.indexOf(".");
                // Keeps at most two digits after the point by removing the third one. For
                // "12.345", posDot is 2 and 6 - 2 - 1 = 3, so the character at index 5 is deleted,
                // giving "12.34". Editing the Editable calls afterTextChanged again, which trims
                // any further digits one at a time.
                if (posDot >= 0 && temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
                setRate();
            }
        });
        confirmBtn.setOnClickListener(this);

    }

    /**
     * 提现规则
     */
    public void withdrawalsRules() {
        // Fetches the merchant's bank details and fee rule, then shows the bank name with the last
        // four characters of the number.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.super_withdrawals, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));

            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Gson gson = new Gson();
                JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                if (!jsonHeader.getHeader().getSucceed()) {
                    showToast(jsonHeader.getHeader().getErrMsg());
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                       JSONObject bodyObj= jsonObject.getJSONObject("body");
                        String bankNo=bodyObj.getString("bankNo");
                        // Keeps only the last four characters, so bankNo needs at least four.
                        bankNo=bankNo.substring(bankNo.length()-4,bankNo.length());
                        bankNoTv.setText(bodyObj.getString("bankName") + "(" + bankNo + ")");
                       String rateStr=bodyObj.getJSONObject("serviceRate").toString();
                        // Replaces the rate rule; the shown fee is recomputed only on the next
                        // setRate call.
                        txRateInfo=gson.fromJson(rateStr,TXRateInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.network_err));
                    }
                }
            }
        });
    }
    private void setRate(){
        String moneyStr= editText.getText().toString();
        // Fee text is updated only for a non-empty numeric amount with known rate info; otherwise
        // both feeTv and fee keep their previous values.
        if(!TextUtils.isEmpty(moneyStr) && MathUtil.isDouble(moneyStr) && txRateInfo!=null){
            BigDecimal money=new BigDecimal(Double.parseDouble(moneyStr));
            BigDecimal rate= RateUtils.txRate(txRateInfo,money);
            // fee is the computed fee formatted to two decimals, and it is the value showPayPwd
            // compares against.
            fee= MathUtil.twoNumber(rate.toString());
            String tips;
            if (rate!=null) {
                tips=String.format(getResources().getString(R.string.mer_tx_tips),Float.valueOf(fee));
            } else {
                tips=String.format(getResources().getString(R.string.mer_tx_tips),Double.valueOf(0));
            }
            feeTv.setText(tips);
        }




    }
    private void showPayPwd() {
        // The format check runs first so that the parseDouble calls in the later branches only see
        // accepted amounts.
        if(!MoneyTools.isAmount(editText.getText().toString())) {
            showToast("请输入正确提现金额");
        }else if(Double.parseDouble(editText.getText().toString()) == 0){
            showToast("提现金额不可为0");
        }
        else if(!TextUtils.isEmpty(fee)&& Double.parseDouble(editText.getText().toString()) <=Double.parseDouble(fee)){
            showToast("提现金额小于手续费");
        }else if( Double.parseDouble(MathUtil.twoNumber(balance))<Double.parseDouble(editText.getText().toString())){
            showToast("超出本次可提现金额");
        }else{
            txCommitApi();
        }

    }

    /**
     * 提现api
     */
    private void txCommitApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        // The amount is sent exactly as typed, after the two-decimal trim in the watcher.
        params.put("settleAmount", editText.getText().toString());
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.super_push_cash, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));

            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Gson gson = new Gson();
                JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                if (!jsonHeader.getHeader().getSucceed()) {
                    showToast(jsonHeader.getHeader().getErrMsg());
                } else {

                    // The caller gets "my_merchant" as its tag, and the screen closes only after
                    // the server reports success.
                    intent = new Intent();
                    intent.putExtra("tag", "my_merchant");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * One method serves both listener interfaces because they share the onClick(View) signature.
     * The title bar's right button arrives with the tv_right id and opens the withdrawal record
     * list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind:
                // Without a payment password, the dialog offers to open the set-password screen,
                // and the amount is not validated.
                if (UserData.getUserDataInSP().isPay_pwd()) {
                    showPayPwd();
                } else {
                    final CustomDialog dialog = new CustomDialog(mContext);
                    dialog.setTitles("提示");
                    dialog.setMessage("您尚未设置支付密码,请先进行设置");
                    dialog.setCancelable(true);
                    dialog.setPositiveButton("去设置", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            goActivity(SetPayPwd1Activity.class);
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.tv_mer_tx_all:
                // setText already fires the watcher, which calls setRate, so the explicit call
                // recomputes the same fee.
                editText.setText(balance);
                setRate();
                break;
            case R.id.tv_right:
                goActivity(MerTXRecordActivity.class);
                break;
        }
    }
}
