/*
 * Base list fragment that wires a SwipeRefreshLayout and a ListView from a shared layout, and
 * passes pull-down and pull-up gestures to abstract hooks that subclasses implement. initView
 * looks up both views and installs the subclass's adapter. eventOnClick then attaches the
 * listeners, so it relies on initView having run first.
 */
package com.albeza.albeza_shop.fragment;

import android.widget.AdapterView;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

public abstract class ABBaseRefreshFragment<T> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {
    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;
    protected ABBaseAdapter<T> listAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview;
    }

    @Override
    protected void initView() {
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);
        // getListAdapter is called once here, and the same instance is kept in listAdapter so
        // subclasses can update what the ListView shows.
        listAdapter = getListAdapter();
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // BOTH turns on pull-down refresh and pull-up load together, so onRefresh and onLoad can
        // each fire.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setLoadNoFull(true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        onMyRefresh();
    }

    @Override
    public void onLoad() {
        onLoadMore();
    }

    /**
     * Ends whichever indicator is showing. Refreshing is checked first, so if both were on, one
     * call turns off only the refresh indicator.
     */
    public void checkoutRefreshIsOver() {
        if (mSwipeLayout.isRefreshing()){
            mSwipeLayout.setRefreshing(false);
        }else if (mSwipeLayout.isLoading()){
            mSwipeLayout.setLoading(false);
        }
    }
    /**
     * 子类中 实例化一个adapter对象
     */
    public abstract ABBaseAdapter<T> getListAdapter();

    /**
     * 下拉刷新事件
     */
    public abstract void onMyRefresh();
    /**
     * 上拉加载事件
     */
    public abstract void onLoadMore();
    


}
