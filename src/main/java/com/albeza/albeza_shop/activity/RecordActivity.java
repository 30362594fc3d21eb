/*
 * Hosts two record tabs, a RecordFragment and a RecordGetFragment, in a ViewPager with a title
 * indicator, and forwards a date query to whichever tab is showing. initView finds the views and
 * creates both fragments. eventOnClick then wires the adapter, the indicator and the right
 * title-bar button, so it depends on initView having run first. The query button opens
 * RecordDateActivity with request code 107, and a RESULT_OK result is handed to the current tab's
 * fragment. Pending requests under five ApiUtil keys are cancelled when the activity is destroyed.
 */
package com.albeza.albeza_shop.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.fragment.BaseFragment;
import com.albeza.albeza_shop.fragment.RecordFragment;
import com.albeza.albeza_shop.fragment.RecordGetFragment;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.SimpleViewPagerIndicator;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;

public class RecordActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private TitleBar titleBar;
	private TextView rightTv;

	/** 标题角标 */
	private SimpleViewPagerIndicator mIndicator;
	/** 标题 */
	private String[] mTitles = new String[] { "收款记录", "到账记录" };
	/**
	 * There is one slot per title and the indexes match mTitles: slot 0 holds the RecordFragment
	 * and slot 1 the RecordGetFragment.
	 */
	private BaseFragment[] mFragments = new BaseFragment[mTitles.length];
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	
	private PopupWindow popupWindow;

	private RelativeLayout beginTimeRl;
	private TextView begintimeTv;
	private RelativeLayout endTimeRl;
	private TextView endTimeTv;

	private final static int DATE_DIALOG_ID = 1;
	private final static int SHOW_DATAPICK = 0;
	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_record;
	}

	@Override
	protected void initView() {
		mContext = this;

		titleBar = (TitleBar) getViewById(R.id.title_bar);
		rightTv = (TextView) getViewById(R.id.tv_right);
		titleBar.setShowRight(View.VISIBLE);
		titleBar.setRightResource(R.drawable.record_query_bg);
		mIndicator = (SimpleViewPagerIndicator) getViewById(R.id.books_tabs);
		mViewPager = (ViewPager) getViewById(R.id.books_pager);
		
		mFragments[0] = new RecordFragment();
		mFragments[1] = new RecordGetFragment();
	}

	@Override
	protected void eventOnClick() {
		rightTv.setOnClickListener(this);
		
		mIndicator.setTitles(mTitles);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()){

			@Override
			public int getCount() {
				return mTitles.length;
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			// When the fragment manager already holds a fragment for this position, for example
			// after the activity is recreated, super returns that fragment instead of calling
			// getItem; storing it keeps mFragments pointing at the fragments actually shown.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
				mFragments[position] = f;
				return f;
			}
			
		};
		
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager, 0);
		
		mIndicator.setOnPageChangeListener(new SimpleViewPagerIndicator.PageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// 切到到账记录页时刷新
				if (position != 0) {
					((RecordGetFragment) mFragments[1]).onShow();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:

			Intent intent = new Intent(mContext, RecordDateActivity.class);
			// Passes the current tab index, 0 or 1, under the key "tag"; request code 107 must
			// match the case in onActivityResult.
			intent.putExtra("tag", mViewPager.getCurrentItem());
			startActivityForResult(intent, 107);
			overridePendingTransition(R.anim.activity_top_in,
					R.anim.activity_top_out);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 日志
		LogUtils.d(getClass().getName() + "--onActivityResult");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 107:
				// The activity, not the fragment, started the request, so the current tab's
				// fragment gets the result only through this explicit call; getItem returns the
				// mFragments entry that instantiateItem keeps current.
				Fragment f = mAdapter.getItem(mViewPager.getCurrentItem());
				f.onActivityResult(requestCode, resultCode, data);
				
				break;

			default:
				break;
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpClientManager.cancel(ApiUtil.selectCollectionRecord_url);
		OkHttpClientManager.cancel(ApiUtil.selectCollectionRecordByParam_url);
		OkHttpClientManager.cancel(ApiUtil.selectCollectionRecordDetail_url);
		OkHttpClientManager.cancel(ApiUtil.selectQuerySettle_url);
		OkHttpClientManager.cancel(ApiUtil.selectQuerySettledDetail_url);
	}

}
