/*
 * Pull-down refresh is left to the support-library parent. Load-more is detected here from the
 * vertical distance between ACTION_DOWN and ACTION_UP in dispatchTouchEvent. The loading flag is
 * set before onLoad and stays set until the caller clears it with setLoading(false), so no second
 * load starts in the meantime.
 */
package com.whos.swiperefreshandload.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for the swiperefreshandload library's SwipeRefreshLayout (not served by any registry):
 * pull down to refresh (the support library's SwipeRefreshLayout) and, on an upward drag once the
 * list shows its last item, load more. Only the members the app calls.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 只能上拉加载 */
        PULL_FROM_END,
        BOTH,
        DISABLED
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private Mode mode = Mode.BOTH;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private boolean loadNoFull = true;
    private final int touchSlop;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        super.setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
    }

    /**
     * 四个颜色资源 id, 用于刷新圈
     */
    public void setColor(int color1, int color2, int color3, int color4) {
        setColorSchemeResources(color1, color2, color3, color4);
    }

    /**
     * 列表不满一屏时能否上拉加载
     */
    public void setLoadNoFull(boolean loadNoFull) {
        this.loadNoFull = loadNoFull;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downY - ev.getY() > touchSlop) {
                    loadIfAtEnd();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadIfAtEnd() {
        if (onLoadListener == null || loading || isRefreshing()
                || (mode != Mode.PULL_FROM_END && mode != Mode.BOTH)) {
            return;
        }
        View target = getTarget();
        if (target == null || target.canScrollVertically(1)) {
            return;
        }
        // 不满一屏时列表上下都不能滚动
        if (!loadNoFull && !target.canScrollVertically(-1)) {
            return;
        }
        loading = true;
        onLoadListener.onLoad();
    }

    /**
     * 内容 View: 除父类的刷新圈以外的第一个子 View
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!"android.support.v4.widget.CircleImageView".equals(child.getClass().getName())) {
                return child;
            }
        }
        return null;
    }
}
