/*
 * Collects optional search filters and returns them to the calling screen. Filters are a phone
 * number, a start and end date, a level choice and a status choice. The "tag" extra picks the
 * layout. In "withdrawals" mode the level buttons act as withdrawal-status buttons and the phone
 * field is hidden. In "profit" mode the status group is hidden. Radio choices are stored in fields
 * as they change. On confirm, checkDate parses the dates into the long fields, the phone is
 * validated, and everything goes back through setResult as string extras before the screen
 * finishes.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.DateUtils;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.utils.ABRegUtil;

/**
 * 所有筛选条件
 */
public class MerAndTradeQuery extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView backTv, startTv, endTv,labelTv,titleTV;
    /**
     * level and status start as "" and are sent as-is, so an untouched radio group is returned as
     * an empty filter.
     */
    private String flag,level="",status="";
    private EditText phoneEt;
    private Button confirmBtn, clearBtn;
    private RadioGroup levelRgp,statusRgp;
    private RadioButton level1Rbtn,level2Rbtn,level3Rbtn;
    /**
     * Filled only by checkDate and read by the confirm branch of onClick, so they are current only
     * right after checkDate runs.
     */
    private long longStartTime,longEndTime;
    private View statusLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_trade_query;
    }

    @Override
    protected void initView() {
        backTv = (TextView) getViewById(R.id.tv_back);
        phoneEt=(EditText) getViewById(R.id.et_query_phone);
        startTv = (TextView) getViewById(R.id.tv_start_time);
        endTv = (TextView) getViewById(R.id.tv_end_time);
        labelTv=(TextView)getViewById(R.id.tv_level_label);
        titleTV=(TextView)getViewById(R.id.tv_title);
        levelRgp = (RadioGroup) getViewById(R.id.rgp_merchant_level);
        statusRgp=(RadioGroup)getViewById(R.id.rgp_merchant_status);
        statusLayout=getViewById(R.id.layout_status);
        clearBtn = (Button) getViewById(R.id.btn_clear_all);
        confirmBtn = (Button) getViewById(R.id.btn_confirm);
        level1Rbtn=(RadioButton)getViewById(R.id.rbtn_level1);
        level2Rbtn=(RadioButton)getViewById(R.id.rbtn_level2);
        level3Rbtn=(RadioButton)getViewById(R.id.rbtn_level3);
        // A missing or unknown tag falls to the last branch, which shows both the status group and
        // the phone field.
        flag=getIntent().getStringExtra("tag");
        // In this mode the three level buttons are restyled as withdrawal statuses, but the choice
        // is still stored in level and returned as the "level" extra ("1", "2" or "3").
        if("withdrawals".equals(flag)){
            // 提现记录筛选
            level1Rbtn.setBackgroundResource(R.drawable.btn_tx_succeed_selector);
            level2Rbtn.setBackgroundResource(R.drawable.btn_cz_selector);
            level3Rbtn.setBackgroundResource(R.drawable.btn_tx_failed_selector);
            labelTv.setText(mContext.getResources().getString(R.string.withdrawals_status));
            phoneEt.setVisibility(View.GONE);
            titleTV.setVisibility(View.VISIBLE);
        }else if("profit".equals(flag)){
            statusLayout.setVisibility(View.GONE);
            titleTV.setVisibility(View.GONE);
            phoneEt.setVisibility(View.VISIBLE);
        }else{
            statusLayout.setVisibility(View.VISIBLE);
            titleTV.setVisibility(View.GONE);
            phoneEt.setVisibility(View.VISIBLE);
        }




    }

    @Override
    protected void eventOnClick() {
        backTv.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        levelRgp.setOnCheckedChangeListener(this);
        statusRgp.setOnCheckedChangeListener(this);
        // 动态注册时间选择
        DateUtils.newDateTimePicker(mContext, startTv,0);
        DateUtils.newDateTimePicker(mContext, endTv,0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // 校验时间
                if (checkDate()) {
                    Intent intent = new Intent();
                    // An empty phone field is accepted and means no phone filter. Otherwise the
                    // text must match the pattern: a leading 1 followed by exactly ten more
                    // digits.
                    if (TextUtils.isEmpty(phoneEt.getText().toString())
                            || ABRegUtil.isRegiest(phoneEt.getText().toString(),"^[1][0-9]\\d{9}$") ) {
                        // An empty date field is sent as "" rather than as 0, so the receiver can
                        // tell a missing bound from a parsed value.
                        if(TextUtils.isEmpty(startTv.getText().toString())){
                            intent.putExtra("startDate", "");
                        }else {
                            intent.putExtra("startDate", longStartTime + "");
                        }


                        if(TextUtils.isEmpty(endTv.getText().toString())){
                            intent.putExtra("endDate", "");
                        }else {
                            intent.putExtra("endDate", longEndTime + "");
                        }
                        intent.putExtra("level", level);
                        intent.putExtra("status",status);
                        intent.putExtra("mobilephone", phoneEt.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast("不是正确的手机号");
                    }

                }else {
                    showToast("开始时间不能大于结束时间");
                }
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_clear_all:
                phoneEt.setText("");
                startTv.setText("");
                endTv.setText("");
                level="";
                status="";
                // clearCheck makes RadioGroup call onCheckedChanged with checkedId -1, which
                // matches no case, so the "" values set just above stay in place.
                levelRgp.clearCheck();
                statusRgp.clearCheck();
                break;
        }
    }

    /**
     * Maps the checked button of either group to the code string kept in level or status; a check
     * in any other group, or on another id, leaves both fields unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (radioGroup.getId()){
            case R.id.rgp_merchant_level:
                switch (checkedId){
                    case R.id.rbtn_level1:
                        level="1";
                        break;
                    case R.id.rbtn_level2:
                        level="2";
                        break;
                    case R.id.rbtn_level3:
                        level="3";
                        break;
                }
                break;
            case  R.id.rgp_merchant_status:
                switch (checkedId){
                    // The status group yields only "CREATE" or "CHECK_IN"; with no button checked,
                    // status stays "".
                    case R.id.rbtn_status_normal:
                        status="CREATE";
                        break;
                    case R.id.rbtn_waitting:
                        status="CHECK_IN";
                        break;
                }
                break;
        }

    }

    /**
     * 校验时间
     *
     * @return
     */
    private boolean checkDate() {
        // Parses both date texts with the "yyyy-MM-dd" pattern, storing 0 for an empty field, and
        // reports whether the range is acceptable.
        String tempStartTime = startTv.getText().toString().trim();
        String tempEndTime = endTv.getText().toString().trim();
        if (TextUtils.isEmpty(tempStartTime)) {
            longStartTime = 0;
        } else {
            longStartTime = TimeUtil.stringToLong(tempStartTime,
                    "yyyy-MM-dd");
        }
        if (TextUtils.isEmpty(tempEndTime)) {
            longEndTime = 0;
        } else {
            longEndTime = TimeUtil.stringToLong(tempEndTime,
                    "yyyy-MM-dd");
        }

        // The range passes when the end is empty or the start is not later than the end. An empty
        // start becomes 0, which never exceeds a parsed end. A start one day after the end gives
        // longStartTime > longEndTime and fails, and onClick then shows the time toast.
        return TextUtils.isEmpty(tempEndTime) || !(longStartTime > longEndTime);

    }
}
