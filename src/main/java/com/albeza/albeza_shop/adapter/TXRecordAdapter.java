/*
 * Fills each withdrawal row with the amount, the fee, the creation time formatted to the minute
 * and a colored status label.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.TXInfo;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 提现记录: 金额、手续费、状态、时间
 */
public class TXRecordAdapter extends ABBaseAdapter<TXInfo> {

    public TXRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_info_row;
    }

    @Override
    public void convert(ABViewHolder holder, TXInfo model) {
        holder.setText(R.id.tv_row_title, "提现 ¥" + model.getAmount());
        holder.setText(R.id.tv_row_desc, "手续费 ¥" + model.getFee());
        holder.setText(R.id.tv_row_extra, TimeUtil.longToString(model.getCreateTime(), "yyyy-MM-dd HH:mm"));
        // 状态(同 TXRecordDateActivity 的筛选): "1" 成功, "2" 处理中, "3" 失败; 其他值原样显示
        String status = model.getStatus();
        // Example: "2" shows 处理中 in huangse. An unexpected value such as "4" is displayed as raw
        // text in the default right-hand color.
        if ("1".equals(status)) {
            holder.setTextAndColor(R.id.tv_row_value, "提现成功", R.color.green);
        } else if ("3".equals(status)) {
            holder.setTextAndColor(R.id.tv_row_value, "提现失败", R.color.red_2);
        } else if ("2".equals(status)) {
            holder.setTextAndColor(R.id.tv_row_value, "处理中", R.color.huangse);
        } else {
            holder.setTextAndColor(R.id.tv_row_value, status, R.color.right_text_color);
        }
    }
}
