/*
 * Fills one apply-record row from an ApplyRecordInfo, writing the applicant name, a status text
 * looked up from string resources, a remark and a formatted creation time. The status text is held
 * in the status field, which convert resets before each lookup.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ApplyRecordInfo;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class ApplyRecordAdapter extends ABBaseAdapter<ApplyRecordInfo> {

    /**
     * Shared across every convert call, so it is reset to "" before each switch; without that, an
     * unmatched status code would show the previous row's text.
     */
    String status = "";
    public ApplyRecordAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_apply_record;
    }

    @Override
    public void convert(ABViewHolder holder, ApplyRecordInfo model) {
        // Name and remark are cleared when empty; the other fields are written only when non-empty.
        if(!TextUtils.isEmpty(model.getHp_name())){
            holder.setText(R.id.tv_item_record_name,model.getHp_name());
            // The size 20 is applied only when a name is present; the empty branch leaves whatever
            // size the view already had.
            holder.setTextSize(R.id.tv_item_record_name, 20);
        }else{
            holder.setText(R.id.tv_item_record_name, "");
        }
        if(!TextUtils.isEmpty(model.getStatus())){
            // Status codes "0", "1" and "2" map to waiting, processing and finished text; any
            // other code shows empty text.
            status = "";
            switch (model.getStatus()){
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
            holder.setTextAndColor(R.id.tv_item_record_status,status, R.color.share_tip_color);
        }
        if(!TextUtils.isEmpty(model.getMark())){
            holder.setTextAndColor(R.id.tv_item_record_mark,model.getMark(), R.color.gray_text_color_3);
        }else{
            holder.setText(R.id.tv_item_record_mark, "");
        }
        if(!TextUtils.isEmpty(model.getCreate_time())){
            // create_time holds a number as text and is parsed with Long.parseLong, which throws
            // NumberFormatException on non-numeric text; the pattern gives a four-digit year,
            // month, day and 24-hour time with seconds.
            holder.setTextAndColor(R.id.tv_item_record_date, TimeUtil.longToString(Long.parseLong(model.getCreate_time()), "yyyy-MM-dd HH:mm:ss"), R.color.gray_text_color_3);
        }

    }
}
