/*
 * Base screen that pairs a swipe layout, supporting refresh and load-more, with an expandable list
 * fed by an InComeAdapter. initView binds the views and asks the subclass for the adapter and
 * title. eventOnClick then registers this class as the refresh, load and item-click listener. The
 * swipe callbacks forward to the subclass's onMyRefresh and onLoadMore. Subclasses call
 * checkoutRefreshIsOver when their data arrives, to hide whichever indicator is showing.
 */
package com.albeza.albeza_shop.activity;

import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.InComeAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.view.TitleBar;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

public abstract class BaseExpRefreshActivity<T> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener,AdapterView.OnItemClickListener{

    protected SwipeRefreshLayout mSwipeLayout;
    protected ExpandableListView listView;
    protected InComeAdapter listAdapter;
    TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ab_refresh;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.titleBar);
        mSwipeLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        // The subclass supplies the adapter before it is attached. getTitleString is likewise
        // called during initView, so a subclass must be able to answer both that early.
        listAdapter = getListAdapter();
        listView.setAdapter(listAdapter);
        titleBar.setTitleText(getTitleString());
    }

    @Override
    protected void eventOnClick() {
        // The listeners are registered after initView has bound mSwipeLayout and listView.
        // Reversing the two calls would use unbound views.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // 设置哪种刷新状态，上拉(PULL_FROM_END)or下拉(PULL_FROM_START)
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);
        listView.setOnItemClickListener(this);
    }

    public abstract InComeAdapter getListAdapter();
    //设置标题内容
    public abstract String getTitleString();
    //下拉刷新调用方法
    public abstract void onMyRefresh();
    //加载更多
    public abstract void onLoadMore();

    public void onRefresh() {
        // Pull-down refresh is passed straight to the subclass's implementation.
        onMyRefresh();
    }

    public void onLoad() {
        //        调用网络获取分页数据注意赋值是分页数据
        onLoadMore();
    }

    /**
     * 判断加载是否完毕，完毕取消对应的刷新符号
     */
    public void checkoutRefreshIsOver(){
        // At most one indicator is cleared per call, and a running refresh takes precedence over a
        // running load.
        if (mSwipeLayout.isRefreshing()){
            mSwipeLayout.setRefreshing(false);
        }
        else if (mSwipeLayout.isLoading()){
            mSwipeLayout.setLoading(false);
        }
    }
}
