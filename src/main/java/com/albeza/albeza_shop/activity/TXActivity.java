/*
 * Lets a merchant withdraw part or all of the wallet balance passed in through the "money_sum"
 * extra. A tap on commit passes three checks in order: the stored pay-password flag, the local
 * checks in checkInput, and the tx_commit_val_url request. Only a successful reply to that request
 * triggers txCommitApi, which posts the actual withdrawal and closes the page on success. Each
 * request is tagged with its own URL, so onDestroy can cancel it by that tag.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.MoneyTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 钱包提现: 输入金额和支付密码, 先提现验证(支付密码、金额)再提交提现
 */
public class TXActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_balance;
    private EditText et_amount, et_pay_pwd;
    /**
     * Balance as formatted by MathUtil.twoNumber. It is the displayed figure, the text the "all"
     * button copies into the amount field, and the upper bound that checkInput compares against.
     */
    private String balance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tx;
    }

    @Override
    protected void initView() {
        tv_balance = (TextView) getViewById(R.id.tv_tx_balance);
        et_amount = (EditText) getViewById(R.id.et_tx_amount);
        et_pay_pwd = (EditText) getViewById(R.id.et_tx_pay_pwd);
        balance = MathUtil.twoNumber(bundle.getString("money_sum"));
        tv_balance.setText("可提现金额：" + balance + "元");
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.tv_tx_all, this);
        setViewOnclickListener(R.id.btn_tx_commit, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tx_all://全部提现
                // Copies the exact balance string, which passes the bound check because an amount
                // equal to the balance is allowed. With balance "12.50" and amount "12.50", the
                // test 12.50 < 12.50 is false.
                et_amount.setText(balance);
                break;
            case R.id.btn_tx_commit:
                // Without a pay password nothing is validated or sent; the dialog instead offers
                // the page that sets one.
                if (!UserData.getUserDataInSP().isPay_pwd()) {
                    showSetPayPwdDialog();
                } else if (checkInput()) {
                    validationPayPwdApi();
                }
                break;
        }
    }

    /**
     * Returns true only when every check passes; otherwise the first failing check shows its own
     * toast and the later checks are never reached. MoneyTools.isAmount runs first, so the
     * parseDouble calls below only see text it accepted. Example: with balance "100.00" and amount
     * "150", the format and zero checks pass and the bound check stops it with "超出本次可提现金额".
     */
    private boolean checkInput() {
        String amount = et_amount.getText().toString().trim();
        if (!MoneyTools.isAmount(amount)) {
            showToast("请输入正确提现金额");
        } else if (Double.parseDouble(amount) == 0) {
            showToast("提现金额不可为0");
        } else if (Double.parseDouble(balance) < Double.parseDouble(amount)) {
            showToast("超出本次可提现金额");
        } else if (et_pay_pwd.getText().toString().length() != 6) {
            showToast("请输入6位数字支付密码");
        } else {
            return true;
        }
        return false;
    }

    private void showSetPayPwdDialog() {
        final CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitles("提示");
        dialog.setMessage("您尚未设置支付密码,请先进行设置");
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

    /**
     * 提现验证: 支付密码和提现金额
     */
    private void validationPayPwdApi() {
        String encPwd;
        try {
            // If EncRSA.EncPass throws, the method toasts and returns before the progress dialog
            // is shown, so no dialog is left open and nothing is sent.
            encPwd = EncRSA.EncPass(et_pay_pwd.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.exception_getdata));
            return;
        }
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        params.put("payPwd", encPwd);
        // The amount is read from the field at send time, and txCommitApi reads the field again
        // later, so each request carries what the field holds at that moment.
        params.put("settleAmount", et_amount.getText().toString().trim());
        // The trailing URL argument is the tag that onDestroy passes to
        // OkHttpClientManager.cancel.
        OkHttpClientManager.postAsyn(ApiUtil.tx_commit_val_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("validationPayPwdApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    // A rejected password or amount shows the server's message and clears the
                    // password field, so it must be typed again; only success moves on to the
                    // withdrawal request.
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                        et_pay_pwd.setText("");
                    } else {
                        txCommitApi();
                    }
                } catch (Exception e) {
                    // A reply that Gson cannot parse, or one with no header object, ends here with
                    // a generic toast and no withdrawal.
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.tx_commit_val_url);
    }

    /**
     * 提现api
     */
    private void txCommitApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        // No password is sent here; this request relies on the validation call that runs just
        // before it. userId and merchantNo both carry the merchant number.
        params.put("userId", UserData.getUserDataInSP().getMerchantNo());
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        params.put("settleAmount", et_amount.getText().toString().trim());
        OkHttpClientManager.postAsyn(ApiUtil.tx_commit_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("txCommitApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        // 回到钱包, 钱包 onResume 时重新查询余额
                        showToast("提现申请已提交");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.tx_commit_url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request under either tag, covering whichever step was in flight when
        // the page closed.
        OkHttpClientManager.cancel(ApiUtil.tx_commit_val_url);
        OkHttpClientManager.cancel(ApiUtil.tx_commit_url);
    }
}
