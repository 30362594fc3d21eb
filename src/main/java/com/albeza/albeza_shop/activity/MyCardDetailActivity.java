/*
 * Shows one saved card, passed in under card_content, with a masked number, phone, bank and, for
 * cards with an effective date, a repayment reminder section. The screen opens read-only: the
 * reminder toggle is disabled and the date and day pickers ignore taps until the save button is
 * pressed once, which turns canUpdate on and relabels it. A second press checks that a repayment
 * day and lead days are set when the reminder is on, then posts the update; a successful reply
 * closes the screen.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.OptionsPickerView;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.CreditCardInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * 功能:我的信用卡信息
 */
public class MyCardDetailActivity extends BaseActivity implements View.OnClickListener {

    private LeftRightText lrt_cardNo;
    private LeftRightText lrt_phone;
    private EditText et_Date;
    private EditText et_dayCount;
    private LeftRightText lrt_useful;
    private LeftRightText lrt_bankName;

    private Button mBtnSave;
    private ImageView mTogBtnIv;
    private LinearLayout ll_creditWarn;
    private LinearLayout ll_isCredit;
    private CreditCardInfo cardInfo;

    /**
     * Day of month as bare digits, e.g. "15", sent as repaymentDate; stays null unless the card
     * already had the reminder on or the day picker was used.
     */
    private String date;
    /**
     * How many days ahead to remind, sent as warnDay; null under the same conditions as date.
     */
    private String dayCount;
    /**
     * False means view mode; the first save press sets it true and nothing resets it.
     */
    private boolean canUpdate = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_detail;
    }

    @Override
    protected void initView() {
        lrt_cardNo = (LeftRightText) getViewById(R.id.lrt_card_no);
        lrt_phone = (LeftRightText) getViewById(R.id.lrt_phone);
        et_Date = (EditText) getViewById(R.id.et_refund_date);
        et_dayCount = (EditText) getViewById(R.id.et_day_count);
        lrt_useful = (LeftRightText) getViewById(R.id.lrt_useful);
        lrt_bankName = (LeftRightText) getViewById(R.id.lrt_bank_name);
        ll_creditWarn = (LinearLayout) getViewById(R.id.ll_credit_warn);
        ll_isCredit = (LinearLayout) getViewById(R.id.ll_is_credit);
        mTogBtnIv = (ImageView) getViewById(R.id.mTogBtn);
        mBtnSave = (Button) getViewById(R.id.btn_save);
        // Reads the card MyCardActivity put in the bundle; its account number is shown masked with
        // stars.
        cardInfo = (CreditCardInfo) bundle.getSerializable("card_content");
        String shortCardNum = CardTools.hideCardNumWithStar(cardInfo.getAccount_no());//卡号用星号隐藏
        lrt_cardNo.setRightText(shortCardNum);
        lrt_phone.setRightText(cardInfo.getMobile());
        lrt_bankName.setRightText(cardInfo.getBank_name());
        ll_creditWarn.setVisibility(View.GONE);
        // An empty effective date marks a non-credit card: the whole credit block, reminder toggle
        // included, stays hidden.
        if (TextUtils.isEmpty(cardInfo.getEffective_date())) {
            ll_isCredit.setVisibility(View.GONE);
        } else {
            lrt_useful.setRightText(cardInfo.getEffective_date());
            if ("1".equals(cardInfo.getWarn_switch())) {
                mTogBtnIv.setSelected(true);
                ll_creditWarn.setVisibility(View.VISIBLE);
                String repayment_date = cardInfo.getRepayment_date();
                // Takes the text after 月 up to but not including the last character: "3月15日" gives
                // indexOf 1, substring(2, 4) = "15". Without 月, indexOf is -1 so the start is 0;
                // "15日" gives "15" for date while the field shows the raw string.
                date = repayment_date.substring(repayment_date.indexOf("月") + 1, repayment_date.length() - 1);
                if (repayment_date.contains("月")) {
                    et_Date.setText(date + "日");
                } else {
                    et_Date.setText(repayment_date);
                }
                // warn_day is shown with a 天 suffix but kept bare in dayCount for the request.
                dayCount = cardInfo.getWarn_day();
                et_dayCount.setText(dayCount + "天");
            } else {
                mTogBtnIv.setSelected(false);
            }

        }
    }

    @Override
    protected void eventOnClick() {
        mTogBtnIv.setOnClickListener(this);
        setViewOnclickListener(R.id.et_refund_date, this);
        setViewOnclickListener(R.id.et_day_count, this);
        mBtnSave.setOnClickListener(this);
        // Disabled until edit mode; the pickers are guarded by canUpdate instead, since their
        // fields stay clickable.
        mTogBtnIv.setEnabled(false);
    }

    /**
     * Offers days 1 to 31; options1 is a 0-based index, so picking the fifteenth entry gives
     * days.get(14) = "15".
     */
    private void showTimePickerView() {
        final OptionsPickerView<String> pickerView = new OptionsPickerView<String>(mContext);
        //选项1
        final ArrayList<String> days = new ArrayList<String>();
        for (int i = 0; i < 31; i++) {
            days.add(i + 1 + "");
        }

        pickerView.setPicker(days);
        pickerView.setLabels("日");
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                date = days.get(options1);
                et_Date.setText(date + "日");
            }
        });
        pickerView.show();
    }

    /**
     * Same picker for the lead time, limited to 1 to 20 days.
     */
    private void showDayPickerView() {
        final OptionsPickerView<String> pickerView = new OptionsPickerView<String>(mContext);
        //选项1
        final ArrayList<String> days = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            days.add(i + 1 + "");
        }
        pickerView.setPicker(days);
        pickerView.setLabels("天");
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                dayCount = days.get(options1);
                et_dayCount.setText(dayCount + "天");
            }
        });

        pickerView.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTogBtn:

                // Turning the reminder off only hides the section; date and dayCount keep their
                // values but are not sent while it is off.
                mTogBtnIv.setSelected(!mTogBtnIv.isSelected());
                if (mTogBtnIv.isSelected()) {
                    ll_creditWarn.setVisibility(View.VISIBLE);
                } else {
                    ll_creditWarn.setVisibility(View.GONE);
                }
                break;
            case R.id.et_refund_date:
                if (canUpdate) {
                    ABAppUtil.hideSoftInput(mContext);
                    showTimePickerView();
                }
                break;
            case R.id.et_day_count:
                if (canUpdate) {
                    ABAppUtil.hideSoftInput(mContext);
                    showDayPickerView();
                }
                break;
            case R.id.btn_save:
                // The first press only enters edit mode and sends nothing.
                if (!canUpdate) {
                    canUpdate = true;
                    mTogBtnIv.setEnabled(true);
                    mBtnSave.setText(getString(R.string.save));
                } else {
                    if (mTogBtnIv.isSelected()) {//如果提醒按钮被打开,需要判断日期和天数
                        if (TextUtils.isEmpty(date)) {//还款日期
                            showToast("请选择还款日期");
                            // break leaves the switch without calling updateCreditCard, so nothing
                            // is sent until both values are picked.
                            break;
                        }
                        if (TextUtils.isEmpty(dayCount)) {//提前多少天
                            showToast("请选择提前天数");
                            break;
                        }
                    }
                    updateCreditCard();
                }
                break;
            default:
                break;
        }
    }

    public void updateCreditCard() {
        if (TextUtils.isEmpty(cardInfo.getAccount_no())) {
            showToast("获取卡信息失败");
        } else {
            showProgressDialog();
            Map<String, String> params = ApiUtil.getParams();

            params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
            params.put("accountNo", cardInfo.getAccount_no());
            // warnSwitch uses the same "1"/"0" encoding initView reads from warn_switch; with it
            // off only the switch is sent, with no date or day count.
            params.put("warnSwitch", mTogBtnIv.isSelected() ? "1" : "0");
            if (mTogBtnIv.isSelected()) {
                params.put("repaymentDate", date);
                params.put("warnDay", dayCount);
            }
            OkHttpClientManager.postAsyn(ApiUtil.update_credit_url, params, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    showToast(getString(R.string.network_err));
                }

                @Override
                public void onResponse(String response) {
                    try {
                        dismissProgressDialog();
                        Gson gson = new Gson();
                        JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                        // The server's errMsg is toasted on success and failure alike; finishing
                        // on success returns to MyCardActivity, whose onResume reloads the list.
                        // On failure the screen stays in edit mode.
                        showToast(jsonHeader.getHeader().getErrMsg());
                        if (jsonHeader.getHeader().getSucceed()) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.network_err));
                    }
                }
            });
        }
    }
}
