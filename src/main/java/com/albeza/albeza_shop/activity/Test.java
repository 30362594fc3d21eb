/*
 * Opens ClerkActivity with an empty bundle as soon as its view is set up. The private helpers each
 * build a bundle of fixed sample values and open a payment, login, sign or QR screen.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.dialog.CustomDialog;

public class Test extends BaseActivity {
    private CustomDialog mCustomDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView() {

        // bundle is an inherited field, and each helper replaces it before filling it.
        bundle = new Bundle();
        goActivity(ClerkActivity.class,bundle);
    }

    @Override
    protected void eventOnClick() {

    }

    private void wechantPayTest(){
        bundle = new Bundle();
        bundle.putString("gatherCode", "121331121");
        goActivity(WechatDebitActivity.class, bundle);
    }

    private void loginTest(){

        goActivity(LoginActivity.class);

    }

    private void signTest(){

        bundle = new Bundle();
        bundle.putString("orderId", "wwwbaiducom");
        bundle.putString("amount", "56564");
        goActivity(SignActivity.class,bundle);

    }

    private void qrcodeTest(){
        goActivity(WechatDebitActivity.class);
    }
}
