/*
 * A shop goods list with plus and minus buttons on each row to change the quantity. A running
 * total price and unit count for all rows are kept in adapter fields and written into two text
 * views the caller supplies. Each click reads the row's shown quantity, updates the model and the
 * row, and then moves the totals by one unit price. The totals start at zero and change only
 * through these clicks, so quantities already held in the models when they are loaded are not
 * counted.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.GoodsInfo;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.ImageLoaderUtils;

public class GoodsAdapter extends ABBaseAdapter<GoodsInfo> {

    /**
     * Scratch value holding the quantity read on the latest click; all rows share it.
     */
    private int amount = 0;
    /**
     * Running sum of unit prices added minus those removed. For example, two plus clicks on a
     * "12.50" item and one minus click leave 12.50.
     */
    private double totalPrice = 0;
    /**
     * Number of units added minus units removed, shown in the settle button label.
     */
    private int sum = 0;

    private TextView totalTv;
    private TextView settleTv;

    public GoodsAdapter(Context mContext, TextView totalTv, TextView settleTv) {
        super(mContext);
        this.totalTv = totalTv;
        this.settleTv = settleTv;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_index_listview;
    }

    @Override
    public void convert(final ABViewHolder holder, final GoodsInfo model) {
        holder.setText(R.id.tv_goods_name, model.getName());
        holder.setText(R.id.tv_goods_price, model.getShop_price());
        holder.setText(R.id.tv_goods_amount, String.valueOf(model.getAmount()));

        ImageView iv = (ImageView) holder.getView(R.id.iv_goods_image);
        ImageLoaderUtils.loadBitmap(model.getGoods_img(), iv);

        holder.setBtnOnClick(R.id.btn_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shown text, which convert has just set from the model, so the row and
                // the model stay in step.
                amount = Integer.parseInt(holder.getText(R.id.tv_goods_amount));
                // Caps each row at 999, so a plus click at 999 changes nothing.
                if (amount < 999) {
                    model.setAmount(amount + 1);
                    holder.setText(R.id.tv_goods_amount, String.valueOf(model.getAmount()));

                    //更新总价格和总件数 ，和结算数量
                    totalPrice += Double.parseDouble(model.getShop_price());
                    totalTv.setText(MathUtil.twoNumber(totalPrice));

                    sum += 1;
                    settleTv.setText("结算(" + sum + ")");
                    // Any plus click leaves the sum positive, so the settle button is enabled at
                    // this point.
                    if (sum > 0) {
                        settleTv.setEnabled(true);
                    }
                }
            }
        });
        holder.setBtnOnClick(R.id.btn_minus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = Integer.parseInt(holder.getText(R.id.tv_goods_amount));
                // A row can't go below zero, so a minus click at 0 leaves the totals unchanged.
                if (amount > 0) {
                    model.setAmount(amount - 1);
                    holder.setText(R.id.tv_goods_amount, String.valueOf(model.getAmount()));

                    //更新总价格和总件数
                    totalPrice -= Double.parseDouble(model.getShop_price());
                    Log.d("totalPrice", " totalPrice: " + totalPrice + "||  model.getShop_price() " + model.getShop_price());
                    totalTv.setText(MathUtil.twoNumber(totalPrice));

                    sum -= 1;
                    settleTv.setText("结算(" + sum + ")");
                    // The settle button is disabled again only when the count returns to exactly
                    // zero.
                    if (sum == 0) {
                        settleTv.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Returns the formatted text of the total view rather than the raw totalPrice field.
     */
    public String getTotalPrice() {
        return totalTv.getText().toString();
    }

    public int getSum() {
        return sum;
    }
}
