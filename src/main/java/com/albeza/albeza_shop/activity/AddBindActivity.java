/*
 * Screen for binding a bank card to the logged-in merchant. Once the typed card number is longer
 * than 15 characters, on an editor action, or when a "card_no" extra pre-fills it, getBankNameApi
 * looks up the bank. The lookup stores cardType and shows or hides the credit-card fields. A
 * toggle icon switches the repayment reminder block on and off. Two pickers fill the repayment day
 * and the days-in-advance fields. On save, onClick checks the inputs in a fixed order and then
 * calls addCreditCardApi. That call sends the merchant, card and phone, plus credit-only fields
 * when the card is not a debit card. On success it returns RESULT_OK and closes the screen.
 */
package com.albeza.albeza_shop.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class AddBindActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_cardNo;
    private EditText et_phone;
    private EditText et_useful;
    private EditText et_Date;
    private ImageView mTogBtnIv;
    private LeftRightText lrt_bankName;
    private EditText et_dayCount;

    private LinearLayout ll_creditWarn;//信用卡填写信息模块
    private LinearLayout ll_isCredit;//判断是否是信用卡
    /**
     * Holds the cardType string from the last successful lookup. It stays null until a lookup
     * succeeds, and in that case the save path treats the card as a credit card.
     */
    private String cardType; //借记卡还是信用卡  借记卡和信用卡
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_bind;
    }

    @Override
    protected void initView() {
        et_cardNo = (EditText)getViewById(R.id.et_card_no);
        et_phone = (EditText)getViewById(R.id.et_phone);
        et_Date = (EditText)getViewById(R.id.et_refund_date);
        et_dayCount = (EditText)getViewById(R.id.et_day_count);
        et_useful = (EditText)getViewById(R.id.et_useful);
        lrt_bankName = (LeftRightText)getViewById(R.id.lrt_bank_name);
        ll_creditWarn = (LinearLayout) getViewById(R.id.ll_credit_warn);
        ll_isCredit = (LinearLayout) getViewById(R.id.ll_is_credit);
        mTogBtnIv = (ImageView) getViewById(R.id.mTogBtn);

    }

    @Override
    protected void eventOnClick() {
        mTogBtnIv.setOnClickListener(this);
        setViewOnclickListener(R.id.btn_save,this);
        setViewOnclickListener(R.id.et_refund_date,this);
        setViewOnclickListener(R.id.et_day_count,this);
        et_cardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String cardNo = et_cardNo.getText().toString().trim();//当输入卡号超过15位执行查询接口
                // A new lookup fires on every change while the trimmed length is above 15. For
                // example, typing the 16th, 17th and 18th digits sends three requests.
                if(cardNo.length() > 15){
                    getBankNameApi();
                }
            }
        });
        et_cardNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getBankNameApi();
                return false;
            }
        });
        // A card number passed in the launching bundle is filled in and looked up immediately.
        // Setting the text also fires the watcher above, so a 16-digit prefill can lead to two
        // requests.
        if (bundle != null && bundle.containsKey("card_no")) {
            et_cardNo.setText(bundle.getString("card_no"));
            getBankNameApi();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTogBtn:
                // The selected state of the icon serves as the reminder switch. Both the save
                // checks and addCreditCardApi read it later.
                mTogBtnIv.setSelected(!mTogBtnIv.isSelected());
                if (mTogBtnIv.isSelected()) {
                    ll_creditWarn.setVisibility(View.VISIBLE);
                } else {
                    ll_creditWarn.setVisibility(View.GONE);
                }
                break;
            case R.id.et_refund_date:
                ABAppUtil.hideSoftInput(mContext);
                showTimePickerView();
                break;
            case R.id.et_day_count:
                ABAppUtil.hideSoftInput(mContext);
                showDayPickerView();
                break;
            case R.id.btn_save:
                if(TextUtils.isEmpty(et_cardNo.getText().toString())){
                    showToast("请输入卡号");
                }else if(TextUtils.isEmpty(et_phone.getText().toString())){
                    showToast("请输入预留手机号");
                }else if(!ABRegUtil.isRegiest(et_phone.getText().toString(),"^[1][0-9]\\d{9}$")){
                    showToast("请输入正确手机号");
                }else if("借记卡".equals(cardType)){//借记卡需要 只验证，卡号、手机号不需要其他验证
                    addCreditCardApi();
                }else {
                    if(TextUtils.isEmpty(et_useful.getText().toString())){
                        showToast("请输入有效期");
                    }else if(et_useful.getText().toString().trim().length() != 4){
                        showToast("有效期必须为4为数字");
                    }else{
                        // Repayment day and advance days are required only while the reminder
                        // toggle is on. With it off, a valid expiry is enough to submit.
                        if(mTogBtnIv.isSelected()){
                            if(TextUtils.isEmpty(et_Date.getText().toString())){
                                showToast("请选择还款日期");
                            }else if(TextUtils.isEmpty(et_dayCount.getText().toString())){
                                showToast("请选择提前天数");
                            }else{
                                addCreditCardApi();
                            }
                        }else{
                            addCreditCardApi();
                        }

                    }

                }

                break;
        }
    }

    private void showTimePickerView() {
        OptionsPickerView<String> pickerView = new OptionsPickerView<>(mContext);
        final ArrayList<String> days = new ArrayList<>();
        // Offers days 1 to 31. The chosen index maps back by position, so options1 = 0 gives "1".
        for (int i = 0; i < 31; i++) {
            days.add((i+1) + "");
        }
        pickerView.setPicker(days);
        pickerView.setLabels("日");
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                et_Date.setText(days.get(options1));
            }
        });
        pickerView.show();
    }
    private void showDayPickerView() {
        OptionsPickerView<String> pickerView = new OptionsPickerView<>(mContext);
        final ArrayList<String> days = new ArrayList<>();
        // Offers 1 to 20 days of advance warning, using the same index-to-text mapping as the
        // repayment day picker.
        for (int i = 0; i < 20; i++) {
            days.add((i+1) + "");
        }
        pickerView.setPicker(days);
        pickerView.setLabels("天");
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                et_dayCount.setText(days.get(options1));
            }
        });
        pickerView.show();
    }

    private void getBankNameApi() {

        Map<String ,String> params = ApiUtil.getParams();
        params.put("accountNo",et_cardNo.getText().toString());

        OkHttpClientManager.postAsyn(ApiUtil.get_bank_name_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("getBankNameApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response,JsonHeader.class);
                    // The header is parsed with Gson, and the body is then read separately with
                    // JSONObject. A missing body, bankName, cardType or bankCode throws and ends
                    // up in the catch block's toast.
                    if(jsonHeader.getHeader().getSucceed()){
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("body");
                        lrt_bankName.setRightText(jsonObject.getString("bankName")+"-"+jsonObject.getString("cardType"));
                        cardType = jsonObject.getString("cardType");
                        // "借记卡" (debit card) hides the credit section. Any other returned type
                        // shows it.
                        if("借记卡".equals(cardType)){
                            ll_isCredit.setVisibility(View.GONE);
                        }else{
                            ll_isCredit.setVisibility(View.VISIBLE);
                        }
                        jsonObject.getString("bankCode");
                    }else{
                        // When the lookup fails, the credit section is hidden and the server's
                        // error message is shown. cardType keeps the value from any earlier
                        // successful lookup.
                        ll_isCredit.setVisibility(View.GONE);
                        showToast(jsonHeader.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.get_bank_name_url);
    }

    private void addCreditCardApi() {
        showProgressDialog();

        Map<String ,String> params = ApiUtil.getParams();
        params.put("merchantNo",UserData.getUserDataInSP().getMerchantNo());
        params.put("accountNo",et_cardNo.getText().toString());
        params.put("mobile",et_phone.getText().toString());

        // Only non-debit cards send effectiveDate and warnSwitch. repaymentDate and warnDay are
        // added only when warnSwitch is "1".
        if(!"借记卡".equals(cardType)){
            if(mTogBtnIv.isSelected()){
                params.put("warnSwitch","1");
                params.put("effectiveDate",et_useful.getText().toString());
                params.put("repaymentDate",et_Date.getText().toString());
                params.put("warnDay",et_dayCount.getText().toString());
            }else{
                params.put("effectiveDate",et_useful.getText().toString());
                params.put("warnSwitch","0");
            }

        }

        OkHttpClientManager.postAsyn(ApiUtil.add_credit_card_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("addCreditCardApi : response = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response,JsonHeader.class);
                    // The server message is shown whether or not the request succeeded. Only on
                    // success does the activity return RESULT_OK and finish.
                    showToast(jsonHeader.getHeader().getErrMsg());
                    if(jsonHeader.getHeader().getSucceed()){
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.add_credit_card_url);
    }
}
