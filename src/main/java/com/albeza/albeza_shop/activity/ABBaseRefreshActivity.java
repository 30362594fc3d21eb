/*
 * Reusable base for list screens that support pull-to-refresh and load-more. initView finds the
 * title bar, swipe layout and list, takes the adapter from the subclass, and sets the subclass
 * title. eventOnClick connects the swipe gestures and item clicks back to this activity. The swipe
 * callbacks are passed on to the subclass's onMyRefresh and onLoadMore. When its data has arrived,
 * the subclass calls checkoutRefreshIsOver to stop the spinner.
 */
package com.albeza.albeza_shop.activity;

import android.widget.AdapterView;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.view.TitleBar;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

public abstract class ABBaseRefreshActivity<T> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {
    TitleBar titleBar;

    protected ABBaseAdapter<T> listAdapter;
    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ab_refresh;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.titleBar);
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.refreshLayout);
        listView = (ListView) getViewById(R.id.listView);
        // getListAdapter must return the adapter here, before setAdapter, because subclasses reach
        // the same instance through listAdapter.
        listAdapter = getListAdapter();
        listView.setAdapter(listAdapter);
        titleBar.setTitleText(getTitleString());
    }

    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // PULL_FROM_END means an upward drag at the bottom of the list is what triggers onLoad.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);
        listView.setOnItemClickListener(this);
    }

    public abstract String getTitleString();

    public abstract void onLoadMore();

    public abstract void onMyRefresh();

    public abstract ABBaseAdapter<T> getListAdapter();

    @Override
    public void onRefresh() {
        onMyRefresh();

    }

    @Override
    public void onLoad() {
        onLoadMore();
    }

    /**
     * Only one indicator is cleared per call, and refreshing is checked first; if neither is
     * active the call does nothing.
     */
    public void checkoutRefreshIsOver() {
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);

        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }

}
