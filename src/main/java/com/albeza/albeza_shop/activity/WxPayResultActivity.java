/*
 * Displays a WeChat payment result from the launching Bundle: the amount from "amountK" followed
 * by the yuan sign, and the result code from "codeK". The next button just finishes the activity,
 * returning to the previous screen.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * 微信收款结果界面
 */
public class WxPayResultActivity extends BaseActivity{

    TextView tv_price;
    TextView tv_code;
    Button btnNext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_pay_result;
    }

    @Override
    protected void initView() {
        tv_price = (TextView) getViewById(R.id.tv_price);
        tv_code = (TextView) getViewById(R.id.tv_result_code);
        btnNext = (Button) getViewById(R.id.btn_next);
        // If amountK is absent, string concatenation shows "null元".
        tv_price.setText(bundle.getString("amountK")+"元");
        tv_code.setText(bundle.getString("codeK"));
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
