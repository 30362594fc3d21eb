/*
 * Shows the first-run guide as pages in a ViewPager. The page views are inflated up front and kept
 * in pageViews. For one specific package name, an extra page is placed at the front. The activity
 * then sets its own inflated layout as the content and attaches GuidePageAdapter. Only the last
 * page gets a start button listener, which saves the current app version under "is_use", opens
 * LoginActivity and closes the guide.
 */
package com.albeza.albeza_shop.activity;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.PreferenceUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    private Context mContext;
    private Button mStartBtn;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ImageView imageView;
    private View guideView01;
    private View guideView02;
    private View guideView03;
    private View ylstGuideView;         // 特定包名版本的功能引导
    private ViewGroup main;
    LayoutInflater inflater;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        mContext = this;
        pageViews = new ArrayList<View>();
        initWidget();
        // The extra page is placed first, so guide_item03 stays the last page, which is where
        // instantiateItem looks for the start button.
        if ("com.albeza.albeza_shop_ylst".equals(getPackageName())) {//该包名的客户端额外加载一页功能引导
            pageViews.add(ylstGuideView);
        }
        pageViews.add(guideView01);
        pageViews.add(guideView02);
        pageViews.add(guideView03);

        // A second copy of the layout is inflated so its ViewPager can be adapted, and
        // setContentView(main) makes that copy the one on screen.
        main = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
        viewPager = (ViewPager) main.findViewById(R.id.guidePages);

        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(8, 0, 8, 0);
        }
        setContentView(main);
        viewPager.setAdapter(new GuidePageAdapter());
    }

    @Override
    protected void eventOnClick() {
    }

    /**
     * Views are inflated with no parent, so the adapter can later add them to the pager.
     */
    protected void initWidget() {
        inflater = getLayoutInflater();
        ylstGuideView = inflater.inflate(R.layout.guide_item00, null);
        guideView01 = inflater.inflate(R.layout.guide_item01, null);
        guideView02 = inflater.inflate(R.layout.guide_item02, null);
        guideView03 = inflater.inflate(R.layout.guide_item03, null);
    }

    /**
     * Serves the pre-inflated views by position. Each view is also its own page key, so
     * isViewFromObject is a plain identity check.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @SuppressWarnings("deprecation")
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // The listener is attached only when the last position is created, and it is attached
            // again each time that page is re-created.
            if (arg1 == pageViews.size() - 1) {
                final View v =  pageViews.get(pageViews.size() - 1);
                mStartBtn = (Button) v.findViewById(R.id.btn_start_use);
                mStartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 设置引导版本号
                        PreferenceUtils.saveParam("is_use", ABAppUtil.getAppVersion(mContext));
                        // finish() follows, so pressing back from the login screen does not return
                        // to the guide.
                        goActivity(LoginActivity.class);
                        finish();
                    }
                });
            }
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so the pager does not restore a page position through this
            // adapter.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

    }

}
