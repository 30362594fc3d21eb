/*
 * Draws each merchant option as a check mark, a price and a merchant name. The check mark reflects
 * whether the row's position equals the selected item from the base adapter.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AcqMerTypeInfo;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.log.LogUtils;

/**
 * 功能:选择收款商户与显示开通的渠道
 */
public class ChoseAcqMerchantAdapter extends ABBaseAdapter<AcqMerTypeInfo.BodyEntity.DataEntity> {


    public ChoseAcqMerchantAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_choose_merchant;
    }

    @Override
    public void convert(ABViewHolder holder, AcqMerTypeInfo.BodyEntity.DataEntity model) {

        ImageView imageView = (ImageView)holder.getView(R.id.item_ivew_acq_merchantname);

        // Both branches set an image, so a reused row view never keeps a mark set for another
        // position.
        if (holder.getPosition() == getSelectItem()) {
            imageView.setImageResource(R.drawable.check_sel);
        } else {
            imageView.setImageResource(R.drawable.check_nor);

        }
        if(!TextUtils.isEmpty(model.getPrice())) {
        SpannableString styledText = new SpannableString("￥"+ MathUtil.twoNumber(model.getPrice()));

        // txtSize counts the characters after the currency sign: "￥12.50" has length 6, so txtSize
        // is 5 and the second span covers indices 1 to 6.
        int txtSize = styledText.length() - 1;
        // The first span styles only index 0, the currency sign.
        styledText.setSpan(new TextAppearanceSpan(mContext,R.style.txt_style0), 0, 1,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span styles every character of the formatted price after the sign.
        styledText.setSpan(new TextAppearanceSpan(mContext,R.style.txt_style1), 1, txtSize + 1,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tv_amount = (TextView) holder.getView(R.id.tv_amount);
            tv_amount.setText(styledText, TextView.BufferType.SPANNABLE);
        }
        LogUtils.d(" ChoseAcqMer = " + model.getZxPrice());
        // This runs after the spanned price is set, so tv_amount ends up showing zxPrice as plain
        // text, formatted by MathUtil.twoNumber.
        holder.setText(R.id.tv_amount, "￥" + MathUtil.twoNumber(model.getZxPrice()));
        holder.setText(R.id.item_tv_acq_merchantname, model.getZxMerName());
    }

}
