/*
 * A ViewPager whose height follows its content. Before the normal measuring, it measures every
 * page with unlimited height, forces its own height to the tallest page, and reports that height
 * to the optional listener. When every page measures 0, or there are no pages, the height given by
 * the parent is kept.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随内容变化的 ViewPager: 测量时取各页中最高的高度, 并通过 IGetViewHeightListener 告知
 */
public class CustomViewPager extends ViewPager {

    private IGetViewHeightListener viewHeightListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIGetViewHeight(IGetViewHeightListener listener) {
        this.viewHeightListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified height lets each page report its natural height instead of being
            // clipped to the pager.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Pages of 300 and 520 px give an exact height of 520. The listener is called on every
        // measure pass that finds a height.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            if (viewHeightListener != null) {
                viewHeightListener.getViewHeight(height);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface IGetViewHeightListener {
        void getViewHeight(int height);
    }
}
