/*
 * Collects a date range and single-choice filter options, then hands them back to the calling
 * screen as result extras. The "tag" extra picks the mode: 0 shows the transaction groups
 * (payment, transaction method, settlement status) and 1 shows the arrival-method group. Each
 * option TextView carries a numeric tag that is read back on confirm. changeTXStatus keeps at most
 * one option selected per group and swaps its tick icon and colors. On confirm, checkDate must run
 * first because it fills the millisecond fields that the date extras use.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.PopupItemInfo;
import com.albeza.albeza_shop.utils.DateUtils;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.albeza_shop.view.TextPopupWindow;
import com.albeza.shop_library.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordDateActivity extends BaseActivity implements View.OnClickListener {
    TitleBar titleBar;
    private LinearLayout ll_trans,ll_dz;
    TextView tv_startTime;
    TextView tv_endTime;
    /**
     * Epoch milliseconds written only by checkDate, 0 when the matching field is empty, and read
     * only in the confirm branch of onClick.
     */
    long longStartTime;
    long longEndTime;
    String initDateTime;
    // 0 交易 1到账
    int TAG;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_date;
    }

    @Override
    protected void initView() {
        // A missing extra defaults to 0, the transaction mode.
        TAG = getIntent().getIntExtra("tag",0);
        titleBar = getViewById(R.id.title_bar);
        titleBar.setShowRight(0);
        titleBar.setRightTextView("收起");
        ll_trans = getViewById(R.id.ll_trans);
        ll_dz = getViewById(R.id.ll_dz);
        tv_startTime = getViewById(R.id.tv_start_time);
        tv_endTime = getViewById(R.id.tv_end_time);
        // The tags set below are the values sent back in the result, not the array positions;
        // tv_wechat sits at index 1 but carries tag 3, so selecting it returns trans_type "3".
        tv_payMents = new TextView[2];
        tv_payMents[0] = getViewById(R.id.tv_t0);
        tv_payMents[0].setTag(0);
        tv_payMents[1] = getViewById(R.id.tv_t1);
        tv_payMents[1].setTag(1);
        tv_transMethod = new TextView[5];
        tv_transMethod[0] = getViewById(R.id.tv_swipe);
        tv_transMethod[0].setTag(1);
        tv_transMethod[1] = getViewById(R.id.tv_wechat);
        tv_transMethod[1].setTag(3);
        tv_transMethod[2] = getViewById(R.id.tv_alipay);
        tv_transMethod[2].setTag(2);
        tv_transMethod[3] = getViewById(R.id.tv_yl_qrcode);
        tv_transMethod[3].setTag(5);
        tv_transMethod[4] = getViewById(R.id.tv_quick);
        tv_transMethod[4].setTag(4);
        // Status tags are likewise independent of order: the first view, tv_js_ing, returns
        // payment_status "2".
        tv_jsStatus = new TextView[4];
        tv_jsStatus[0] = getViewById(R.id.tv_js_ing);
        tv_jsStatus[0].setTag(2);
        tv_jsStatus[1] = getViewById(R.id.tv_no_js);
        tv_jsStatus[1].setTag(0);
        tv_jsStatus[2] = getViewById(R.id.tv_t1_js);
        tv_jsStatus[2].setTag(4);
        tv_jsStatus[3] = getViewById(R.id.tv_js_succ);
        tv_jsStatus[3].setTag(1);
        tv_dzMethod = new TextView[3];
        tv_dzMethod[0] = getViewById(R.id.tv_t0_dz);
        tv_dzMethod[0].setTag(1);
        tv_dzMethod[1] = getViewById(R.id.tv_t1_dz);
        tv_dzMethod[1].setTag(3);
        tv_dzMethod[2] = getViewById(R.id.tv_tx);
        tv_dzMethod[2].setTag(2);
        // Any tag other than 0 or 1 leaves both sections at their layout visibility.
        if(TAG==0){
            ll_trans.setVisibility(View.VISIBLE);
            ll_dz.setVisibility(View.GONE);
        }else if(TAG==1){
            ll_trans.setVisibility(View.GONE);
            ll_dz.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void eventOnClick() {
        tv_startTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);
        // This closes without calling setResult, so the caller gets RESULT_CANCELED and no filter
        // extras.
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setOnclick(tv_payMents);
        setOnclick(tv_transMethod);
        setOnclick(tv_jsStatus);
        setOnclick(tv_dzMethod);
        setViewOnclickListener(R.id.btn_confirm, this);
        setViewOnclickListener(R.id.btn_clear_all, this);
        // Both fields get date-time pickers; the text they produce must match the "yyyy-MM-dd
        // HH:mm" pattern that checkDate parses.
        DateUtils.newDateTimePicker(mContext, tv_startTime, 2);
        DateUtils.newDateTimePicker(mContext, tv_endTime, 2);
    }

    /**
     * Formats the current local time into initDateTime. Calendar.MONTH is zero-based, hence the
     * +1, and minutes are not zero-padded, so 9:05 becomes "9:5".
     */
    private void initDate() {
        Calendar c = Calendar.getInstance();
        //当前时间
        initDateTime = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }


    // 结算方式
    String type_id="0";

    /**
     * Shows five entries in a TextPopupWindow anchored at view. On an item tap it dismisses the
     * popup and copies that entry's type_id, such as "3,1", into the type_id field, using position
     * as an index into popupItemInfos.
     */
    private void showPayMethodPopup(View view) {
        final List<PopupItemInfo> popupItemInfos = new ArrayList<>();
        PopupItemInfo popupItemInfo = new PopupItemInfo();
        popupItemInfo.setName("全部");
        popupItemInfo.setType_id("0");
        popupItemInfos.add(popupItemInfo);
        PopupItemInfo popupItemInfo1 = new PopupItemInfo();
        popupItemInfo1.setType_id("1,0");
        popupItemInfo1.setName("刷卡即时出款");
        popupItemInfos.add(popupItemInfo1);
        PopupItemInfo popupItemInfo2 = new PopupItemInfo();
        popupItemInfo2.setType_id("1,1");
        popupItemInfo2.setName("刷卡普通出款");
        popupItemInfos.add(popupItemInfo2);
        PopupItemInfo popupItemInfo3 = new PopupItemInfo();
        popupItemInfo3.setType_id("3,0");
        popupItemInfo3.setName("微信即时出款");
        popupItemInfos.add(popupItemInfo3);
        PopupItemInfo popupItemInfo4 = new PopupItemInfo();
        popupItemInfo4.setType_id("3,1");
        popupItemInfo4.setName("微信普通出款");
        popupItemInfos.add(popupItemInfo4);
        final TextPopupWindow pop = new TextPopupWindow(mContext,popupItemInfos);
        pop.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop.dismiss();
                type_id = popupItemInfos.get(position).getType_id();
            }
        });
        pop.showView(view, 1);
    }

    /**
     * Same flow as showPayMethodPopup with three entries, writing into the same type_id field.
     */
    private void showSettleMethodPopup(View view) {
        final List<PopupItemInfo> popupItemInfos = new ArrayList<>();
        PopupItemInfo popupItemInfo = new PopupItemInfo();
        popupItemInfo.setName("全部");
        popupItemInfo.setType_id("0");
        popupItemInfos.add(popupItemInfo);
        PopupItemInfo popupItemInfo1 = new PopupItemInfo();
        popupItemInfo1.setType_id("1,0");
        popupItemInfo1.setName("刷卡即时出款");
        popupItemInfos.add(popupItemInfo1);
        PopupItemInfo popupItemInfo2 = new PopupItemInfo();
        popupItemInfo2.setType_id("3,0");
        popupItemInfo2.setName("微信即时出款");
        popupItemInfos.add(popupItemInfo2);
        final TextPopupWindow pop = new TextPopupWindow(mContext,popupItemInfos);
        pop.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop.dismiss();
                type_id = popupItemInfos.get(position).getType_id();
            }
        });
        pop.showView(view, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // checkDate runs before the extras are built because it is what sets longStartTime and
            // longEndTime.
            case R.id.btn_confirm: {
                if (checkDate()) {
                    Intent intent = new Intent();
                    // Each group yields the tag of its selected option, or "" when none is
                    // selected; when TAG is neither 0 nor 1 only the two dates are sent.
                    if(TAG==0){
                        intent.putExtra("payment_type", getTextViewTag(tv_payMents));
                        intent.putExtra("trans_type", getTextViewTag(tv_transMethod));
                        intent.putExtra("payment_status", getTextViewTag(tv_jsStatus));
                    }else if(TAG==1){
                        intent.putExtra("dz_type",getTextViewTag(tv_dzMethod));
                    }
                    // An empty field sends "" rather than "0", even though checkDate stored 0 for
                    // it.
                    if (TextUtils.isEmpty(tv_startTime.getText().toString())){
                        intent.putExtra("startDate","");
                    }else{
                        intent.putExtra("startDate",longStartTime+"");
                    }
                    if (TextUtils.isEmpty(tv_endTime.getText().toString())){
                        intent.putExtra("endDate","");
                    }else{
                        intent.putExtra("endDate", longEndTime+"");
                    }
                    setResult(RESULT_OK, intent);
                    this.finish();
                } else {
                    showToast("开始时间不能大于结束时间");
                }
                break;
            }
            // Index -1 matches no position, so every option in each group is deselected; emptied
            // date text is later read by checkDate as 0.
            case R.id.btn_clear_all:
                tv_startTime.setText("");
                tv_endTime.setText("");
                changeTXStatus(tv_jsStatus,-1);
                changeTXStatus(tv_payMents,-1);
                changeTXStatus(tv_transMethod,-1);
                changeTXStatus(tv_dzMethod,-1);
                break;
            // Each option passes its array position, not its tag, so a second tap on the same
            // option toggles it off.
            case R.id.tv_t0:
                changeTXStatus(tv_payMents, 0);
                break;
            case R.id.tv_t1:
                changeTXStatus(tv_payMents, 1);
                break;
            case R.id.tv_swipe:
                changeTXStatus(tv_transMethod,0);
                break;
            case R.id.tv_wechat:
                changeTXStatus(tv_transMethod,1);
                break;
            case R.id.tv_alipay:
                changeTXStatus(tv_transMethod,2);
                break;
            case R.id.tv_yl_qrcode:
                changeTXStatus(tv_transMethod,3);
                break;
            case R.id.tv_quick:
                changeTXStatus(tv_transMethod,4);
                break;
            case R.id.tv_js_ing:
                changeTXStatus(tv_jsStatus,0);
                break;
            case R.id.tv_no_js:
                changeTXStatus(tv_jsStatus,1);
                break;
            case R.id.tv_t1_js:
                changeTXStatus(tv_jsStatus,2);
                break;
            case R.id.tv_js_succ:
                changeTXStatus(tv_jsStatus,3);
                break;
            case R.id.tv_t0_dz:
                changeTXStatus(tv_dzMethod,0);
                break;
            case R.id.tv_t1_dz:
                changeTXStatus(tv_dzMethod,1);
                break;
            case R.id.tv_tx:
                changeTXStatus(tv_dzMethod,2);
                break;
            default:
                break;
        }
    }

    /**
     * Parses both fields with the pattern "yyyy-MM-dd HH:mm", so the picker text must use that
     * format. An empty field counts as 0. An empty start always passes, and an empty end also
     * always passes, so a start-only range is allowed. Equal times pass.
     */
    private boolean checkDate() {
        String tempStartTime = tv_startTime.getText().toString().trim();
        String tempEndTime = tv_endTime.getText().toString().trim();
        if (TextUtils.isEmpty(tempStartTime)) {
            longStartTime = 0;
        } else {
            longStartTime = TimeUtil.stringToLong(tempStartTime, "yyyy-MM-dd HH:mm");
        }
        if (TextUtils.isEmpty(tempEndTime)) {
            longEndTime = 0;
        } else {
            longEndTime = TimeUtil.stringToLong(tempEndTime, "yyyy-MM-dd HH:mm");
        }

        // With both fields set, a start one minute after the end returns false, and onClick shows
        // the toast instead of finishing.
        return TextUtils.isEmpty(tempEndTime) || longStartTime <= longEndTime;

    }

    /**
     * Selects the option at index and deselects all others, and tapping the already selected
     * option clears it, leaving the group empty. An index outside 0..length-1, such as -1, clears
     * the whole group.
     */
    private void changeTXStatus(TextView[] tv_sels, int index) {
        for (int i = 0; i < tv_sels.length; i++) {
            if (i == index) {
                if (tv_sels[i].isSelected()) {
                    tv_sels[i].setSelected(false);
                    unSetDrawableLeft(tv_sels[i]);
                } else {
                    tv_sels[i].setSelected(true);
                    setDrawableLeft(tv_sels[i]);
                }
            } else {
                tv_sels[i].setSelected(false);
                unSetDrawableLeft(tv_sels[i]);
            }
        }
    }

    private void setOnclick(TextView... tvs) {
        for (TextView tv : tvs) {
            tv.setOnClickListener(this);
        }
    }

    /**
     * setCompoundDrawables needs bounds set beforehand, so the tick's minimum size is used. The
     * text turns white, and unSetDrawableLeft undoes this by reapplying status_style and
     * tx_status_selector.
     */
    private void setDrawableLeft(TextView tv) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.tick);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null); //设置左图标
        tv.setTextColor(getResources().getColor(R.color.white));
    }

    private void unSetDrawableLeft(TextView tv) {
        tv.setCompoundDrawables(null, null, null, null); //清除左图标
        tv.setTextAppearance(mContext, R.style.status_style);
        tv.setBackgroundResource(R.drawable.tx_status_selector);
    }

    private TextView[] tv_payMents;
    private TextView[] tv_transMethod;
    private TextView[] tv_jsStatus;
    private TextView[] tv_dzMethod;

    /**
     * Returns the tag of the last selected view as a string, or "" if none is selected.
     * changeTXStatus keeps at most one selected per group, so this is that option's tag.
     */
    private String getTextViewTag(TextView... tvs) {
        String tag = "";
        for (TextView tv : tvs) {
            if (tv.isSelected()) {
                tag = "" + tv.getTag();
            }
        }
        return tag;
    }

    /**
     * Every call to finish, including the title-bar close and confirm, plays the top slide
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_top_in, R.anim.activity_top_out);
    }
}
