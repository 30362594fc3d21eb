/*
 * Collects what a quick card payment needs: it lists the merchant's bound credit cards, lets the
 * user pick one and enter its CVV2, then passes the request parameters to QuickPayPwdActivity.
 * getAllCreditCardApi fills cardInfos with the cards that have an expiry date and calls
 * selectCard, which sets option. Every later read of the chosen card uses option as its index, and
 * the card picker updates it the same way. Returning RESULT_OK from AddBindActivity reloads the
 * list.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.CreditCardInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuickPay1Activity extends BaseActivity implements View.OnClickListener {
    private LeftRightText lrt_payAmount, lrt_phone;
    private ImageView iv_bankIcon;
    private TextView tv_bankName;
    private EditText et_cvv2;
    /**
     * Taken from the launching bundle in initView and copied unchanged into the quick-pay
     * parameters.
     */
    private String amount, settleMent, gatherCode;
    /**
     * Index into cardInfos for the chosen card; it is meaningful only while cardInfos is
     * non-empty.
     */
    private int option;
    /**
     * Holds only cards with a non-empty effective date, since that date is sent as expireDate.
     */
    private List<CreditCardInfo> cardInfos;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_pay;
    }

    @Override
    protected void initView() {
        lrt_payAmount = (LeftRightText) getViewById(R.id.lrt_pay_amount);
        lrt_phone = (LeftRightText) getViewById(R.id.lrt_phone);
        iv_bankIcon = (ImageView) getViewById(R.id.iv_bank_icon);
        tv_bankName = (TextView) getViewById(R.id.tv_bank_name);
        et_cvv2 = (EditText) getViewById(R.id.et_cvv2);
        cardInfos = new ArrayList<>();

        amount = bundle.getString("amount");
        settleMent = bundle.getString("settleMent");
        gatherCode = bundle.getString("gatherCode");
        lrt_payAmount.setRightText(amount + "元");

        getAllCreditCardApi();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.rl_pay_card, this);
        setViewOnclickListener(R.id.tv_add_card, this);
        setViewOnclickListener(R.id.btn_confirm, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pay_card: // 选择付款银行
                showCardPickerView();
                break;
            case R.id.tv_add_card: // 添加银行
                // Passes the current bundle on, so AddBindActivity receives the same extras this
                // screen was opened with.
                goActivityForResult(AddBindActivity.class, bundle, Constans.QUICK_PAY_ADD_REQUEST);
                break;
            case R.id.btn_confirm: // 确定
                if (cardInfos.size() < 1) {
                    showToast("请先绑定银行卡");
                    return;
                } else if (TextUtils.isEmpty(et_cvv2.getText().toString())) {
                    showToast("请输入CVV2码");
                    return;
                }
                // Replaces the field bundle. After a confirm, selectCard no longer sees card_no,
                // so a later reload starts at the first card.
                bundle = new Bundle();
                bundle.putString("amount", amount);
                // The HashMap from putQuickParams is Serializable, which is what lets it travel in
                // the Bundle.
                bundle.putSerializable("params", putQuickParams());
                bundle.putString("expireDate", cardInfos.get(option).getEffective_date());
                bundle.putString("cvv", et_cvv2.getText().toString());
                bundle.putString("preMobile", lrt_phone.getRighText());
                goActivityForResult(QuickPayPwdActivity.class, bundle, Constans.QUICK_PAY_PWD_REQUEST);
                break;
            default:
                break;
        }

    }

    // 生成快捷支付所需参数
    private HashMap<String, String> putQuickParams() {
        // The cast requires ApiUtil.getParams to return a HashMap at runtime; any other Map would
        // throw ClassCastException here.
        HashMap<String, String> params = (HashMap<String, String>) ApiUtil.getParams();
        params.put("gatherCode", gatherCode);
        params.put("settlementMethod", settleMent);
        params.put("amount", amount);
        // 获取账号信息
        params.put("accountNo", cardInfos.get(option).getAccount_no());
        params.put("expireDate", cardInfos.get(option).getEffective_date());
        params.put("cvv", et_cvv2.getText().toString());
        params.put("preMobile", lrt_phone.getRighText());
        return params;
    }

    private void showCardPickerView() {
        if (cardInfos.size() >= 1) {
            OptionsPickerView<String> pickerView = new OptionsPickerView<>(mContext);
            final ArrayList<String> datas = new ArrayList<>();
            for (CreditCardInfo info : cardInfos) {
                // Label is the bank name plus the last four account digits, e.g. an account ending
                // in 6789 gives "Bank(6789)". An account number shorter than 4 characters would
                // make substring throw.
                datas.add(info.getBank_name() + "(" + info.getAccount_no().substring(info.getAccount_no().length() - 4) + ")");
            }
            pickerView.setPicker(datas);
            pickerView.setCyclic(false);
            pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    // options1 indexes datas, which was built in cardInfos order, so it is also
                    // the index into cardInfos.
                    option = options1;
                    tv_bankName.setText(datas.get(option));
                    lrt_phone.setRightText(cardInfos.get(option).getMobile());
                    iv_bankIcon.setImageResource(CardTools.getBankIconById(cardInfos.get(option).getBank_code()));
                }
            });
            pickerView.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Only the add-card result is handled; other request codes, including the password
        // screen's, fall to default and do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constans.QUICK_PAY_ADD_REQUEST: // 添加银行卡页面返回
                    getAllCreditCardApi();
                    break;
                default:
                    break;
            }

        }
    }

    private void selectCard() {
        int index = 0;
        if (cardInfos.size() > 0) {
            lrt_phone.setVisibility(View.VISIBLE);
            // Prefers the card whose account number equals card_no. If several match, the last one
            // wins; with no match the index stays 0. For cards [A, B] with card_no equal to B's
            // account, the index becomes 1.
            if (bundle!=null&&bundle.containsKey("card_no")) {
                String cardNo = bundle.getString("card_no");
                for (int i = 0; i < cardInfos.size(); i++) {
                    if (cardNo.equals(cardInfos.get(i).getAccount_no())) {
                        index = i;
                    }
                }
            }
            String accountNo = cardInfos.get(index).getAccount_no();
            tv_bankName.setText(cardInfos.get(index).getBank_name() + "(" + accountNo.substring(accountNo.length() - 4) + ")");
            lrt_phone.setRightText(cardInfos.get(index).getMobile());
            iv_bankIcon.setImageResource(CardTools.getBankIconById(cardInfos.get(index).getBank_code()));
            option = index;
        } else {
            // With no usable cards the phone row is hidden, and confirm is then blocked by the
            // size check.
            lrt_phone.setVisibility(View.GONE);
        }
    }

    // 获取银行卡列表（实体类：CreditCardInfo），只保留有有效期的卡
    private void getAllCreditCardApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_credit_card_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getAllCreditCardApi : response = " + response);
                try {
                    JsonHeader model = new Gson().fromJson(response, JsonHeader.class);
                    if (!model.getHeader().getSucceed()) {
                        showToast(model.getHeader().getErrMsg());
                    } else {
                        // Re-serializes the body array so Gson can map it to CreditCardInfo.
                        // Malformed JSON or a missing body lands in the catch and shows
                        // exception_getdata.
                        String body = new JSONObject(response).getJSONArray("body").toString();
                        Type listType = new TypeToken<ArrayList<CreditCardInfo>>() {
                        }.getType();
                        List<CreditCardInfo> cardInfoList = new Gson().fromJson(body, listType);
                        // The list is cleared only after a successful parse, so a failed reload
                        // keeps the previous cards and the current option.
                        cardInfos.clear();
                        for (CreditCardInfo cardInfo : cardInfoList) {
                            if (!TextUtils.isEmpty(cardInfo.getEffective_date())) {
                                cardInfos.add(cardInfo);
                            }
                        }
                        selectCard();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }


            }
        }, ApiUtil.get_credit_card_url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
