/*
 * Shows income details as two swipeable tabs, the gift details and the usage details. initView
 * fills mFragments with the two tab fragments. eventOnClick then gives the indicator the titles,
 * builds a FragmentPagerAdapter over the array and binds the indicator to the pager on the first
 * tab, so the fragments must exist before the adapter asks for them.
 */
package com.albeza.albeza_shop.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.fragment.BaseFragment;
import com.albeza.albeza_shop.fragment.RebateFragment;
import com.albeza.albeza_shop.fragment.UseDetailsFragment;
import com.albeza.albeza_shop.view.SimpleViewPagerIndicator;
import com.albeza.shop_library.view.TitleBar;

/**
 * 收益明细界面
 */
public class IncomeDetailsActivity extends BaseActivity {

    private Context mContext;

    private TitleBar titleBar;

    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private String[] mTitles = {"赠送明细", "使用明细"};
    /**
     * Sized from mTitles, so each title has one fragment slot at the same index.
     */
    private BaseFragment[] mFragments = new BaseFragment[mTitles.length];
    private FragmentPagerAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        titleBar.setTitleText(getResources().getString(R.string.income_details));

        mIndicator = getViewById(R.id.books_tabs);
        mViewPager = getViewById(R.id.books_pager);

        mFragments[0] = new RebateFragment();
        mFragments[1] = new UseDetailsFragment();
    }

    @Override
    protected void eventOnClick() {
        mIndicator.setTitles(mTitles);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // The page count follows the title array, so any new title needs a matching
                // fragment in mFragments, or getItem returns null.
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }
        };
        mViewPager.setAdapter(mAdapter);
        // Binds the indicator to the pager, starting on the first tab.
        mIndicator.setViewPager(mViewPager, 0);


    }
}
