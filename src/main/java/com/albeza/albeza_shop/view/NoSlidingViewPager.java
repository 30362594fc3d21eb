/*
 * ViewPager whose finger paging can be switched off. When the flag is false, both touch hooks
 * return false without calling super, so swipes are neither intercepted from children nor handled.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手指左右滑动翻页的 ViewPager
 */
public class NoSlidingViewPager extends ViewPager {

    private boolean enableSliding = true;

    public NoSlidingViewPager(Context context) {
        super(context);
    }

    public NoSlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnbleSliding(boolean enable) {
        this.enableSliding = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: with sliding off, super never sees the event, so a drag cannot start;
        // setCurrentItem still changes pages from code.
        return enableSliding && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableSliding && super.onTouchEvent(ev);
    }
}
