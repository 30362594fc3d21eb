/*
 * Shows the merchant's wallet balance and gates the withdrawal entry on it. The balance first
 * comes from the "money_sum" extra. onResume then re-queries the shop-index API and, when
 * serviceNum is non-empty, replaces moneySum and the label. moneySum is shared state: the
 * title-bar button passes it to the withdrawal-record screen, and the withdrawal row calls the
 * settle-money check only when it parses above zero. TXActivity opens once that check succeeds.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShopIndexModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/** 钱包 */
public class WalletActivity extends BaseActivity{
    private TextView tv_balance;
    private HorizontalItemView hv_tixian;
    /**
     * Balance text used both for display and for the greater-than-zero checks; it must parse as a
     * float wherever it is checked.
     */
    private String moneySum;
    private TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        hv_tixian = (HorizontalItemView) getViewById(R.id.hv_tixian);
        tv_balance = (TextView) getViewById(R.id.tv_balance);
        // money_sum must be present and, after the trim below, parse as a number; otherwise
        // initView throws.
        moneySum = bundle.getString("money_sum");
        tv_balance.setText(moneySum+"元");
        // A trailing non-digit character is dropped: "12元" becomes "12", while "12.50" is kept.
        // The label above was already set from the untrimmed value.
        if (!TextUtils.isDigitsOnly(moneySum)
                && !Character.isDigit(moneySum.charAt(moneySum.length()-1))) {
            moneySum = moneySum.substring(0,moneySum.length()-1);
        }
        // 余额不大于0时置灰提现入口
        if(Float.parseFloat(moneySum) <= 0){
            hv_tixian.setLeftIcon(getResources().getDrawable(R.drawable.tixian_can_not_img));
            hv_tixian.setLeftTextColor(getResources().getColor(R.color.gray_text_color_3));
        }
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // This replaces the shared bundle field, so a later successful withdrawal check
                // passes this new Bundle, holding only money_sum, to TXActivity instead of the one
                // the activity started with.
                bundle = new Bundle();
                bundle.putString("money_sum", moneySum);
                goActivity(TXRecordActivity.class, bundle);
            }
        });
        hv_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping with a zero or negative balance only shows a toast; otherwise the
                // settle-money query runs and decides whether to continue.
                if (Float.parseFloat(moneySum) <= 0) {
                    showToast("暂无可提现金额");
                } else {
                    txSettleMoneyApi();
                }
            }
        });
    }

    /**
     * Called from onResume, so the balance is reloaded on first display and each time the user
     * returns to this screen.
     */
    private void shopIndexApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        params.put("userId", UserData.getUserDataInSP().getMerchantNo());
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // Fixed account-query codes, sent unchanged; txSettleMoneyApi sends the same set.
        params.put("accountType", "M");
        params.put("selectType", "2");
        params.put("accountNo", "");
        params.put("accountOwner", "000001");
        params.put("cardNo", "");
        params.put("subjectNo", "224101001");
        params.put("currencyNo", "1");
        OkHttpClientManager.postAsyn(ApiUtil.shop_index_url, params,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("shopIndexApi response = " + response);
                        dismissProgressDialog();
                        try {
                            Gson gson = new Gson();
                            ShopIndexModel merInfo = gson.fromJson(response,
                                    ShopIndexModel.class);
                            JsonHeader.HeaderEntity header = merInfo
                                    .getHeader();
                            if (!header.getSucceed()) {
                                showToast(header.getErrMsg());
                            } else {
                                // 显示余额
                                ShopIndexModel.BodyEntity listData = merInfo.getBody();

                                String serviceNum = listData.getServiceNum();
                                // An empty serviceNum keeps the balance already shown; a non-empty
                                // one replaces both moneySum and the label, unformatted.
                                if(!TextUtils.isEmpty(serviceNum)){
                                    moneySum = serviceNum;
                                    tv_balance.setText(moneySum+"元");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.exception_getdata));
                        }
                    }
                });
    }

    /*钱包结算金额提现查询*/
    private void txSettleMoneyApi() {
        showProgressDialog("请求数据中");
        Map<String, String> params = ApiUtil.getParams();
        params.put("userId", UserData.getUserDataInSP().getMerchantNo());
        params.put("accountType", "M");
        params.put("selectType", "2");
        params.put("accountNo", "");
        params.put("accountOwner", "000001");
        params.put("cardNo", "");
        params.put("subjectNo", "224101001");
        params.put("currencyNo", "1");
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        OkHttpClientManager.postAsyn(ApiUtil.tx_settle_money_url, params,
                new OkHttpClientManager.ResultCallback<String>(){
                    @Override
                        public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                        }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.d("wallet : response = " + response);
                        try {
                            Gson gson = new Gson();
                            JsonHeader jsonHeader = gson.fromJson(
                                    response,
                                    JsonHeader.class);
                            // A failed header shows the server's message and stays on this screen.
                            if (!jsonHeader.getHeader().getSucceed()){// 失败
                                showToast(jsonHeader.getHeader().getErrMsg());
                            } else {// 成功

                                // On success the current bundle field is forwarded to the
                                // withdrawal screen.
                                goActivity(TXActivity.class, bundle);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.exception_getdata));
                        }
                    }
                },
                ApiUtil.tx_settle_money_url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance request runs after super.onResume on every resume.
        shopIndexApi();
    }
}
