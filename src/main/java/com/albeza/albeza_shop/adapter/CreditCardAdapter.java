/*
 * Binds a bank card row that shows the bank name, a card-kind label, the last four digits of the
 * account number and a bank-specific background from CardTools. When warn_status is set, it also
 * shows a warning icon and the repayment date.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.CreditCardInfo;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class CreditCardAdapter extends ABBaseAdapter<CreditCardInfo> {
    public CreditCardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_credit_card;
    }

    @Override
    public void convert(ABViewHolder holder, CreditCardInfo model) {
        holder.setText(R.id.tv_bank_name, model.getBank_name());
        //TODO 这种判断信用卡借记卡的方式有点low，需要更加规范
        holder.setText(R.id.tv_refund_time, TextUtils.isEmpty(model.getEffective_date()) ? "借记卡" : "信用卡");
        // Keeps the last four characters; an account number shorter than four characters makes
        // substring throw.
        holder.setText(R.id.tv_card_no, model.getAccount_no().substring((model.getAccount_no().length() - 4)));

        RelativeLayout rl = (RelativeLayout) holder.getView(R.id.rl_credit_card_bg);
        rl.setBackgroundResource(CardTools.getBankBackById(model.getBank_code(), true));

        //是否提示
        if (model.isWarn_status()) {
            holder.getView(R.id.iv_warn).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_ready_refund).setVisibility(View.VISIBLE);
            // Parses the repayment date with the year-month-day pattern shown and reformats it as
            // MM/dd.
            String strTime = TimeUtil.longToString(TimeUtil.stringToLong(model.getRepayment_date(), "yyyy年MM月dd日"), "MM/dd");
            holder.setText(R.id.tv_ready_refund, "还款时间\n " + strTime);
        } else {
            // GONE clears both views on a recycled row that was warned before.
            holder.getView(R.id.iv_warn).setVisibility(View.GONE);
            holder.getView(R.id.tv_ready_refund).setVisibility(View.GONE);
        }
    }
}
