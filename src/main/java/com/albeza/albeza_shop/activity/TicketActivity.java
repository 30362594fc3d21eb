/*
 * Fills a card-payment slip from the extras. Merchant name, merchant number and terminal come
 * straight from the bundle. Card, bank, acquirer and transaction fields are looked up in the
 * "datas" map by their display label. The amount is formatted to two decimals with "元" appended,
 * and the signature image is loaded only when its address is non-empty.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.view.LeftRightText;

import java.util.HashMap;

/**
 * 交易记录的签购单(刷卡交易), 数据来自 RecordDetailActivity 的参数
 */
public class TicketActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ticket;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        // datas 的键为详情页显示的名称, 如 "银行卡号"(已隐藏中间位)
        HashMap<String, String> datas = (HashMap<String, String>) bundle.getSerializable("datas");
        setRightText(R.id.lrt_ticket_merchant_name, bundle.getString("acq_merchant_name"));
        setRightText(R.id.lrt_ticket_merchant_no, bundle.getString("acq_merchant_no"));
        setRightText(R.id.lrt_ticket_terminal_no, bundle.getString("acq_terminal_no"));
        // Each lookup depends on the label text matching exactly. A label absent from the map
        // yields null, which setRightText turns into an empty field.
        setRightText(R.id.lrt_ticket_card_no, datas.get("银行卡号"));
        setRightText(R.id.lrt_ticket_bank, datas.get("发卡机构"));
        setRightText(R.id.lrt_ticket_acq, datas.get("收单机构"));
        setRightText(R.id.lrt_ticket_trade_type, datas.get("交易类型"));
        setRightText(R.id.lrt_ticket_serial_no, datas.get("交易流水号"));
        setRightText(R.id.lrt_ticket_batch_no, datas.get("批次号"));
        setRightText(R.id.lrt_ticket_reference_no, datas.get("参考号"));
        setRightText(R.id.lrt_ticket_auth_no, datas.get("授权号"));
        setRightText(R.id.lrt_ticket_trade_time, datas.get("交易时间"));
        setRightText(R.id.lrt_ticket_money, MathUtil.twoNumber(bundle.getString("money")) + "元");
        // 签名图片地址
        String signImg = bundle.getString("sign_img");
        if (!TextUtils.isEmpty(signImg)) {
            ImageLoaderUtils.loadBitmap(signImg, (ImageView) getViewById(R.id.iv_ticket_sign));
        }
    }

    @Override
    protected void eventOnClick() {
    }

    /**
     * Null or empty text becomes "", so a missing value shows a blank right column instead of the
     * text "null".
     */
    private void setRightText(int id, String text) {
        ((LeftRightText) getViewById(id)).setRightText(TextUtils.isEmpty(text) ? "" : text);
    }
}
