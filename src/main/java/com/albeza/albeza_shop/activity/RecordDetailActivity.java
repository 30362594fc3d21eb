/*
 * Shows one transaction or arrival record using only values from the activity's bundle. initView
 * picks the header image and ticket button from settle_type or pay_method and writes a default fee
 * line. setDiscount and then setRechargeFee may overwrite that line, so the last one with a
 * non-zero value decides the text. Detail rows follow the ordered keyDatas list, each value looked
 * up in the datas map, and the settlement card number is masked. The ticket button, visible only
 * for pay_method "1", passes the same bundle on to TicketActivity.
 */
package com.albeza.albeza_shop.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.view.KeyValueView;
import com.albeza.shop_library.view.TitleBar;

import java.util.HashMap;
import java.util.List;

//交易 到账详情
public class RecordDetailActivity extends BaseActivity {
    private ImageView iv_head;
    private TextView tv_money,tv_fee;
    private Button btn_getTicket;
    ColorStateList csl;
    Resources resource;
    TitleBar titleBar;
    LinearLayout layout_content;
    String strStatus;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_detail;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        resource = getBaseContext().getResources();
        titleBar = getViewById(R.id.title_bar);
        iv_head = getViewById(R.id.iv_head);
        tv_money = getViewById(R.id.tv_money);
        tv_fee = getViewById(R.id.tv_fee);
        btn_getTicket = getViewById(R.id.btn_get_ticket);
        layout_content = getViewById(R.id.record_detail_content);
        //有自选商户手续费时一并显示
        if (TextUtils.isEmpty(bundle.getString("merchant_price"))){
            tv_fee.setText("手续费"+bundle.getString("merchant_fee")+"元");
        }else{
            tv_fee.setText("交易手续费："+bundle.getString("merchant_fee")+"元；自选商户手续费"+bundle.getString("merchant_price")+"元");
        }
        tv_fee.setTextColor(getResColor(R.color.discount_text_color));
        String title = bundle.getString("title");
        titleBar.setTitleText(title);
        // 到账
        if ("到账详情".equals(title)) {
            String settleType=bundle.getString("settle_type");
            // settle_type "1" also applies the discount text; "2" and any other value, including
            // null, only pick an image.
            if("1".equals(settleType)){
                iv_head.setImageResource(R.drawable.t0_big_img);
                setDiscount();
            }else if("2".equals(settleType)){
                iv_head.setImageResource(R.drawable.tx_big_img);
            }else{
                iv_head.setImageResource(R.drawable.t1_big_img);
            }
            btn_getTicket.setVisibility(View.GONE);
            // 交易
        } else {
            String payMethod = bundle.getString("pay_method");
            // Only card swipe, pay_method "1", shows the ticket button; unknown values fall back
            // to default_img.
            if ("3".equals(payMethod)) {
                iv_head.setImageResource(R.drawable.weixin_big_img);
                btn_getTicket.setVisibility(View.GONE);
            } else if ("1".equals(payMethod)) {
                iv_head.setImageResource(R.drawable.shuaka_big_img);
                btn_getTicket.setVisibility(View.VISIBLE);
            }else if("4".equals(payMethod)){
                iv_head.setImageResource(R.drawable.quick_img);
                btn_getTicket.setVisibility(View.GONE);
            }else if("2".equals(payMethod)){
                iv_head.setImageResource(R.drawable.alipay_120x120_icon);
                btn_getTicket.setVisibility(View.GONE);
            }else if("5".equals(payMethod)){
                iv_head.setImageResource(R.drawable.yl_big_img);
                btn_getTicket.setVisibility(View.GONE);
            }  else {
                iv_head.setImageResource(R.drawable.default_img);
                btn_getTicket.setVisibility(View.GONE);
            }
            // setRechargeFee runs after setDiscount, so a non-zero deduction_fee replaces the
            // discount text and changes the color.
            setDiscount();
            setRechargeFee();
        }

        // Html.fromHtml turns "&yen" into a yen sign, which is prepended as plain text to the
        // formatted money value.
        tv_money.setText(Html.fromHtml("&yen")+MathUtil.twoNumber(bundle.getString("money")));
        HashMap<String, String> datas = (HashMap<String, String>) bundle.getSerializable("datas");
        List<String> keyDatas = (List<String>) bundle.getSerializable("keyDatas");
        // keyDatas fixes which rows appear and in what order; datas is consulted only for the
        // listed keys. A key of "结算卡号" shows its value passed through
        // CardTools.hideCardNumWithStar.
        int keySize = keyDatas.size();
        for (int i = 0; i < keySize; i++) {
            KeyValueView keyValueView = new KeyValueView(mContext);
            keyValueView.setTextKey(keyDatas.get(i));
            if("结算卡号".equals(keyDatas.get(i))){
                keyValueView.setTextValue(CardTools.hideCardNumWithStar(datas.get(keyDatas.get(i))));
            }else{
                keyValueView.setTextValue(datas.get(keyDatas.get(i)));
            }
            layout_content.addView(keyValueView);

        }

    }

    public void setDiscount(){
        String verification_fee = bundle.getString("verification_fee");
        // Double.valueOf throws NumberFormatException on non-numeric text; a value such as "0" or
        // "0.00" returns early and keeps the earlier fee line.
        if(TextUtils.isEmpty(verification_fee) || Double.valueOf(verification_fee)==0){
            return ;
        }else{
            tv_fee.setText("手续费："+bundle.getString("merchant_fee"));
        }

    }
    //充值类型
    private void setRechargeFee(){
        String actual_fee=bundle.getString("actual_fee");
        String deduction_fee=bundle.getString("deduction_fee");
        // For example, deduction_fee "1.5" replaces the line with the original fee, the 1.5
        // deduction and actual_fee, shown in recharge_fee_text_color; "0" returns early and keeps
        // the previous text.
        if(TextUtils.isEmpty(deduction_fee) || Double.valueOf(deduction_fee)==0){
            return ;
        }else{
            tv_fee.setText("原手续费："+bundle.getString("merchant_fee")+"元，积分抵扣"+deduction_fee+"元，实际"+actual_fee+"元");
            tv_fee.setTextColor(getResColor(R.color.recharge_fee_text_color));
        }
    }

    @Override
    protected void eventOnClick() {
        btn_getTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(TicketActivity.class, bundle);
            }
        });
    }
}
