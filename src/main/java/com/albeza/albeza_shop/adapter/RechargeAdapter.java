/*
 * Shows purchasable point coupons in a list. When a row's buy button is tapped, it asks the server
 * whether the coupon can be bought before opening a purchase dialog. convert binds each row and
 * wires the button, and getRechargeCount posts the check asynchronously, driving the progress
 * dialog, toast and purchase dialog through the hosting BaseActivity.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.RechargeBuyDialog;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * Description：充值适配器
 */

public class RechargeAdapter extends ABBaseAdapter<Recharge> {

    public RechargeAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recharge;
    }

    @Override
    public void convert(ABViewHolder holder, final Recharge model) {
        holder.setText(R.id.tv_coupon_name, model.getCoupon_name());
        holder.setText(R.id.tv_coupon_amount, "" + MathUtil.twoNumber(model.getCoupon_amount()));
        holder.setText(R.id.tv_effective_days, "有效期:" + model.getEffective_days() + "天");
        // Points are the sum of the two recharge counts. The float cast keeps the division exact,
        // so 250 points give 2.5 before twoNumber formats it, instead of 2 from integer division.
        int total = model.getCount_recharge() + model.getGift_recharge();
        holder.setText(R.id.tv_alert,
            "得" + (total) + "分可抵" + MathUtil.twoNumber((float) total / 100) + "元交易手续费");
        TextView tv_buy = holder.getView(R.id.tv_buy);
        LinearLayout layout_main = holder.getView(R.id.layout_main);
        ImageView iv_tag = holder.getView(R.id.iv_tag);
        // A sellout value of "0" shows the tag and the alternate backgrounds and disables the
        // button. Any other value, including null, enables the button and sets its click handler.
        // Each branch sets all four properties, so the row's look depends only on this model.
        if ("0".equals(model.getCoupon_sellout())) {
            tv_buy.setBackgroundResource(R.drawable.btn_recharge_buy_bg1);
            layout_main.setBackgroundResource(R.mipmap.icon_jifenuquan_bg1);
            iv_tag.setVisibility(View.VISIBLE);
            // A disabled button delivers no clicks, so a click handler left from earlier binding
            // does not fire.
            tv_buy.setEnabled(false);
        } else {
            tv_buy.setBackgroundResource(R.drawable.btn_recharge_buy_bg);
            layout_main.setBackgroundResource(R.mipmap.icon_jifenuquan_bg);
            iv_tag.setVisibility(View.INVISIBLE);
            tv_buy.setEnabled(true);
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRechargeCount(model);
                }
            });
        }

    }

    /**
     * Requires mContext to be a BaseActivity, since every UI call here casts it. The progress
     * dialog shown first is dismissed in both the error callback and the response callback.
     */
    private void getRechargeCount(final Recharge recharge) {
        ((BaseActivity) mContext).showProgressDialog();
        Map<String, String> parms = ApiUtil.getParams();
        parms.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The coupon id is sent as text, made by string concatenation.
        parms.put("activityEntityId", recharge.getId() + "");

        OkHttpClientManager.postAsyn(ApiUtil.get_checkCouponNum, parms,
            new OkHttpClientManager.ResultCallback<String>() {
                @Override public void onError(Request request, Exception e) {
                    ((BaseActivity) mContext).dismissProgressDialog();
                }

                @Override public void onResponse(String response) {
                    ((BaseActivity) mContext).dismissProgressDialog();
                    try {
                        Gson gson = new Gson();
                        JsonHeader jh = gson.fromJson(response, JsonHeader.class);
                        // A failed header shows the server's error message and no dialog; a
                        // successful one opens the purchase dialog for the same coupon.
                        if (!jh.getHeader().getSucceed()) {
                            ((BaseActivity) mContext).showToast(jh.getHeader().getErrMsg());
                            return;
                        } else {
                            RechargeBuyDialog rechargeBuyDialog = new RechargeBuyDialog(mContext, recharge);
                            rechargeBuyDialog.show();
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing header, ends in the generic
                        // resolve-failed toast.
                        e.printStackTrace();
                        ((BaseActivity) mContext).showToast(mContext.getString(R.string.resolve_failed));
                    }
                }
            });
    }
}
