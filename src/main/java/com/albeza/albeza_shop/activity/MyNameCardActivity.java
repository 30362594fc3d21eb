/*
 * Displays the name-card layout; it finds no views and registers no listeners.
 */
package com.albeza.albeza_shop.activity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * 我的名片
 */

public class MyNameCardActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_card;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void eventOnClick() {

	}


}
