/*
 * Runs a filter screen for withdrawal records. The user picks at most one of three statuses, and
 * each status button toggles. The user also sets start and end date-times in two picker-backed
 * fields. Confirm parses both fields, checks their order, and returns the status and both times as
 * millisecond strings through setResult. Clear-all resets the choices on screen, and nothing is
 * returned until confirm.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.DateUtils;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.view.TitleBar;

import java.util.Calendar;

/**
 * @Description: 提现日期赛选
 */
public class TXRecordDateActivity extends BaseActivity implements View.OnClickListener {

    TitleBar titleBar;
    TextView tv_setttle_hint;
    TextView tv_startTime;
    TextView tv_endTime;

    String initDateTime;
    /**
     * The three status options, indexed 0 to 2 by changeTXStatus; each tag holds the status code
     * that is sent back.
     */
    private TextView[] tv_sels;
    /**
     * Milliseconds parsed by checkDate; 0 stands for an empty field.
     */
    long longStartTime;
    long longEndTime;
    /**
     * An empty string means no status filter; otherwise it holds "1", "2" or "3", taken from the
     * selected tag.
     */
    private String status = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tx_record_date;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        titleBar.setShowRight(View.VISIBLE);
        titleBar.setRightTextView("收起");

        tv_setttle_hint = getViewById(R.id.tv_settle_hint);
        tv_startTime = getViewById(R.id.tv_start_time);
        tv_endTime = getViewById(R.id.tv_end_time);
        tv_sels = new TextView[3];
        tv_sels[0] = getViewById(R.id.tv_tx_succeed);
        // Tags are index + 1, so tv_sels[0] reports status "1" and tv_sels[2] reports "3".
        tv_sels[0].setTag(1);
        tv_sels[1] = getViewById(R.id.tv_tx_ing);
        tv_sels[1].setTag(2);
        tv_sels[2] = getViewById(R.id.tv_tx_failed);
        tv_sels[2].setTag(3);
        tv_startTime.setText(initDateTime);
        tv_endTime.setText(initDateTime);
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the title bar never calls setResult, so the caller gets
                // RESULT_CANCELED and no filter.
                finish();
            }
        });

        tv_sels[0].setOnClickListener(this);
        tv_sels[1].setOnClickListener(this);
        tv_sels[2].setOnClickListener(this);

        setViewOnclickListener(R.id.btn_clear_all, this);
        setViewOnclickListener(R.id.btn_confirm, this);

        DateUtils.newDateTimePicker(mContext, tv_startTime, 2);
        DateUtils.newDateTimePicker(mContext, tv_endTime, 2);
    }

    private void initDate() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1; no field is zero-padded, so minute 5 prints
        // as "5".
        initDateTime = c.get(Calendar.YEAR)
                + "年" + (c.get(Calendar.MONTH) + 1)
                + "月" + c.get(Calendar.DAY_OF_MONTH)
                + "日" + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (checkDate()) {
                    Intent intent = new Intent();
                    intent.putExtra("status", status);
                    // The longs go out as decimal strings, so an empty field arrives as "0".
                    intent.putExtra("startDate", "" + longStartTime);
                    intent.putExtra("endDate", "" + longEndTime);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("开始时间不能大于结束时间");
                }
                break;
            // Only the screen is reset here; the caller sees nothing until confirm is pressed.
            case R.id.btn_clear_all:
                status = "";
                for (TextView tv : tv_sels) {
                    tv.setSelected(false);
                    unSetDrawableLeft(tv);
                }
                tv_startTime.setText("");
                tv_endTime.setText("");
                break;
            case R.id.tv_tx_succeed:
                changeTXStatus(0);
                break;
            case R.id.tv_tx_ing:
                changeTXStatus(1);
                break;
            case R.id.tv_tx_failed:
                changeTXStatus(2);
                break;
        }
    }

    /**
     * 验证日期
     */
    private boolean checkDate() {
        // An empty field becomes 0. An empty start always passes the check, and so does an empty
        // end, so a start-only range is allowed.
        String tempStartTime = tv_startTime.getText().toString().trim();
        String tempEndTime = tv_endTime.getText().toString().trim();
        if (TextUtils.isEmpty(tempStartTime)) {
            longStartTime = 0;
        } else {
            // The field text must match "yyyy-MM-dd HH:mm" for TimeUtil to parse it.
            longStartTime = TimeUtil.stringToLong(tempStartTime, "yyyy-MM-dd HH:mm");
        }
        if (TextUtils.isEmpty(tempEndTime)) {
            longEndTime = 0;
        } else {
            longEndTime = TimeUtil.stringToLong(tempEndTime, "yyyy-MM-dd HH:mm");
        }
        // For example, start 1000 and end 900 gives false, and onClick shows the start-after-end
        // toast.
        return TextUtils.isEmpty(tempEndTime) || longStartTime <= longEndTime;
    }

    /**
     * Single choice with deselect: tapping the selected option clears status, tapping another
     * selects it and clears the rest. For example, which = 1 with nothing selected sets status
     * "2".
     */
    private void changeTXStatus(int which) {
        for(int i=0;i<tv_sels.length;i++){

            if(i == which){
                if(tv_sels[i].isSelected()){
                    status = "";
                    tv_sels[i].setSelected(false);
                    unSetDrawableLeft(tv_sels[i]);
                }else{
                    // The Integer tag is turned into its string form here.
                    status = tv_sels[i].getTag() + "";
                    tv_sels[i].setSelected(true);
                    setDrawableLeft(tv_sels[i]);
                }
            }else{
                tv_sels[i].setSelected(false);
                unSetDrawableLeft(tv_sels[i]);
            }
        }
    }

    private void setDrawableLeft(TextView tv){
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.tick);
        // setCompoundDrawables draws with the bounds it is given, so without setBounds the tick
        // would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setTextColor(getResources().getColor(R.color.white));
    }


    private void unSetDrawableLeft(TextView tv){
        // Restores the unselected look: no tick, the status_style text appearance and the selector
        // background.
        tv.setCompoundDrawables(null, null, null, null);
        tv.setTextAppearance(mContext,R.style.status_style);
        tv.setBackgroundResource(R.drawable.tx_status_selector);
    }
}
