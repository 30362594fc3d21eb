/*
 * Shows three merchant lists in a pager with a tab indicator, one MerchantFragment per level. Each
 * fragment gets its level as a "level" string argument, "1" to "3". The pager adapter hands out
 * the fragments built in initView, so they must exist before the pager is populated. The title
 * bar's right button opens MerAndTradeQuery with request code 108. A successful result that
 * carries data goes to the fragment on the current page, and the tabs are then locked.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.fragment.BaseFragment;
import com.albeza.albeza_shop.fragment.MerchantFragment;
import com.albeza.albeza_shop.view.NoSlidingViewPager;
import com.albeza.albeza_shop.view.SimpleViewPagerIndicator;
import com.albeza.shop_library.view.TitleBar;

/**
 * 我的商户
 */

public class MyMerchantActivity extends BaseActivity {

	private View indicatorLayout;
	private TitleBar titleBar;
	// Tab指示器
	private SimpleViewPagerIndicator mIndicator;
	private NoSlidingViewPager mViewPager;

	private FragmentPagerAdapter mAdapter;
	// 标题数据
	private String[] mTitles ={"一级", "二级", "三级"};
	// 每个级别对应的商户列表
	private BaseFragment[] mFragments = new BaseFragment[mTitles.length];
	private Bundle bundle;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_merchant;
	}

	@Override
	protected void initView() {
		titleBar = (TitleBar) getViewById(R.id.titleBar);
		
		mIndicator = (SimpleViewPagerIndicator) getViewById(R.id.books_tabs);
		mViewPager = (NoSlidingViewPager) getViewById(R.id.books_pager);
		indicatorLayout=getViewById(R.id.layout_indicator);
		mFragments[0] = new MerchantFragment();
		mFragments[1] = new MerchantFragment();
		mFragments[2] = new MerchantFragment();

		for (int i = 0; i < mFragments.length; i++) {

			// Each iteration makes a new Bundle so that no two fragments share one arguments
			// object.
			bundle = new Bundle();
			// Index i maps to level i+1, so indices 0, 1, 2 give "1", "2", "3".
			bundle.putString("level", (i+1)+"");
			mFragments[i].setArguments(bundle);
		}
	}

	@Override
	protected void eventOnClick() {
		titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到 商户和交易查询
				Intent intent = new Intent(mContext,MerAndTradeQuery.class);
				intent.putExtra("tag", "my_merchant");
				// 108 is the only request code that onActivityResult acts on.
				startActivityForResult(intent, 108);
			}
		});
		mIndicator.setTitles(mTitles);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public int getCount()
			{
				return mTitles.length;
			}

			@Override
			public Fragment getItem(int position)
			{
				return mFragments[position];
			}

		};
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored, even when it is RESULT_OK.
		if (data != null) {
			switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
				case 108:
					//调用fragment的onActivityResult方法
					Fragment f = mAdapter.getItem(mViewPager.getCurrentItem());
					// The fragment receives this activity's codes unchanged, so it sees
					// requestCode 108 and RESULT_OK.
					f.onActivityResult(requestCode, resultCode, data);
					
					//隐藏指示器并禁止滑动
					indicatorLayout.setVisibility(View.GONE);
					// Nothing in this class shows the indicator again or turns sliding back on, so
					// the user stays on the page that received the query result.
					mViewPager.setEnbleSliding(false);
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
		
	}

}
