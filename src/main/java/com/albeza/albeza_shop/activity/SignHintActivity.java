/*
 * Shows the signing hint and closes on the acknowledge button, returning to the signature screen
 * that opened it.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * 签名提示界面
 */
public class SignHintActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_hint;
    }

    @Override
    protected void initView() {
        // The listener is set here, so eventOnClick has nothing left to do.
        setViewOnclickListener(R.id.btn_know, this);
    }

    @Override
    protected void eventOnClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_know:
                finish();
                break;
        }
    }
}
