/*
 * Read-only detail screen for one device application record, using the layout shared with the
 * withdrawal details screen. The record comes from the "apply_record" bundle extra. initData turns
 * it into labelled rows, each a KeyValueView added to a vertical container. The status code is
 * mapped to text and the creation time is formatted as a date before display.
 */
package com.albeza.albeza_shop.activity;

import android.widget.LinearLayout;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.ApplyRecordInfo;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.albeza_shop.view.KeyValueView;
import com.albeza.shop_library.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyDetailsActivity extends BaseActivity {
    private LinearLayout layout_content;
    private ApplyRecordInfo info;
    private TitleBar title_bar;
    String status="";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tixian_details;
    }

    @Override
    protected void initView() {
        title_bar = (TitleBar)getViewById(R.id.title_bar);
        title_bar.setTitleText(mContext.getResources().getString(R.string.apply_device_details));
        layout_content = (LinearLayout) getViewById(R.id.record_detail_content);

        // initData runs only when a bundle exists. It does not check that "apply_record" is
        // present, so info can be null when it reaches initData.
        if (bundle != null) {
            info = (ApplyRecordInfo) bundle.get("apply_record");
            initData();
        } else {
            showToast(getString(R.string.exception_getdata));
        }
    }

    @Override
    protected void eventOnClick() {

    }

    private void initData() {
        // The list fixes the order in which rows are displayed, and the HashMap supplies each
        // row's value by its label. Both need identical label strings, colon included.
        List<String> keyData = new ArrayList<>();
        keyData.add("商户名称:");
        keyData.add("商户编号:");
        keyData.add("商户手机号:");
        keyData.add("代理商:");
        keyData.add("状态:");
        keyData.add("申请产品类型:");
        keyData.add("申请时间:");
        keyData.add("商户地址:");
        keyData.add("备注:");
        HashMap<String, String> map = new HashMap<>();
        map.put("商户名称:", info.getMerchant_name());
        map.put("商户编号:", info.getMerchant_no());
        map.put("商户手机号:", info.getMobilephone());
        map.put("代理商:", info.getAgent_name());
        // "0", "1" and "2" map to waiting, processing and finished. Any other code leaves status
        // as its initial empty string.
        switch (info.getStatus()){
            case "0":
                status = mContext.getResources().getString(R.string.waitting_process);
                break;
            case "1":
                status = mContext.getResources().getString(R.string.processing);
                break;
            case "2":
                status = mContext.getResources().getString(R.string.finish_processing);
                break;
        }
        map.put("状态:", status);
        map.put("申请产品类型:", info.getHp_name());
        // create_time must be a numeric millisecond string; anything else makes Long.parseLong
        // throw. It is displayed as, for example, "2020-01-01 08:00:00".
        map.put("申请时间:", TimeUtil.longToString(Long.parseLong(info.getCreate_time()),"yyyy-MM-dd HH:mm:ss"));
        map.put("商户地址:", info.getAddress());
        map.put("备注:", info.getMark());
        int keySize = keyData.size();
        // One KeyValueView is added per label, so each call to initData appends nine rows to
        // layout_content.
        for (int i = 0; i < keySize; i++) {
            KeyValueView keyValueView = new KeyValueView(mContext);
            keyValueView.setTextValueColor(mContext.getResources().getColor(R.color.gray_text_color_3));
            keyValueView.setTextKey(keyData.get(i));
            keyValueView.setTextValue(map.get(keyData.get(i)));
            layout_content.addView(keyValueView);
        }
    }
}
