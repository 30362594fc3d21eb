/*
 * Shows the WeChat collection layout only; both setup hooks are empty, so no views are bound and
 * no listeners are set.
 */
package com.albeza.albeza_shop.activity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * 微信收款
 */
public class WeiXinCollectionActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wei_xin_collection;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void eventOnClick() {

    }
}
