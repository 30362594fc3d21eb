/*
 * Base for ListView adapters that keep their own item list. Each getView reuses or builds an
 * ABViewHolder from convertView, lets the subclass fill it in convert, and returns the holder's
 * root view. Every list-changing method here calls notifyDataSetChanged so the list redraws.
 */
package com.albeza.shop_library.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 子类给出条目布局 getLayoutId, 在 convert 中填充一条数据
 */
public abstract class ABBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * setList and addAll copy elements into this list, so later changes to the caller's list are
     * not seen.
     */
    protected List<T> list = new ArrayList<T>();
    /**
     * -1 means no row is selected; setSelectItem does not redraw, so callers refresh if rows draw
     * the selection.
     */
    private int selectItem = -1;

    public ABBaseAdapter(Context context) {
        this.mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void convert(ABViewHolder holder, T model);

    /**
     * 替换全部数据
     */
    public void setList(List<T> datas) {
        list.clear();
        // A null argument just leaves the list empty.
        if (datas != null) {
            list.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据(分页加载)
     */
    public void addAll(List<T> datas) {
        if (datas != null) {
            list.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void add(T data) {
        list.add(data);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        // Returns the live list; changing it directly needs a notifyDataSetChanged call before the
        // change shows.
        return list;
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public void goActivity(Class<?> cls) {
        mContext.startActivity(new Intent(mContext, cls));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ABViewHolder holder = ABViewHolder.get(mContext, convertView, parent, getLayoutId(), position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
