/*
 * Minimal screen whose click-setup step reads the JPush registration ID for the current context,
 * logs it under the "Nova" tag, and then opens RechargeActivity straight away.
 */
package com.albeza.albeza_shop.activity;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

public class AActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_a;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void eventOnClick() {

        {
            String rid = JPushInterface.getRegistrationID(mContext);
            Log.d("Nova","  registerID："+rid);
            goActivity(RechargeActivity.class);
        }
    }


}
