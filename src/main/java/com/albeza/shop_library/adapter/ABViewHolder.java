/*
 * Caches the child views of one list row. The root is inflated once and stores its holder as its
 * tag, so a recycled convertView brings back the same holder and its cache. getView finds each id
 * once per row, and the setters fill text, colors, images and click listeners, returning the
 * holder so calls can be chained.
 */
package com.albeza.shop_library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.shop_library.utils.ImageLoaderUtils;

/**
 * 列表条目的 View 缓存, 挂在条目根 View 的 tag 上
 */
public class ABViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final Context mContext;
    private final View convertView;
    /**
     * Updated on every reuse, so it always reflects the row now being bound.
     */
    private int position;

    private ABViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.position = position;
        // attachToRoot is false so the ListView adds the row itself; parent is still passed so the
        // row layout's layout params are kept.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder here is what lets get find it again for a recycled row.
        this.convertView.setTag(this);
    }

    /**
     * 复用 convertView 上的 holder, 没有时按 layoutId 新建
     */
    public static ABViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A convertView whose tag is something else is not reused, and a new row is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof ABViewHolder)) {
            return new ABViewHolder(context, parent, layoutId, position);
        }
        ABViewHolder holder = (ABViewHolder) convertView.getTag();
        // layoutId is not checked on reuse; the recycled row keeps whatever layout it was first
        // inflated with.
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A missing id stores null, so it is searched again on the next call and the setters
            // then throw NullPointerException.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public String getText(int viewId) {
        TextView tv = getView(viewId);
        return tv.getText().toString();
    }

    public ABViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * @param colorRes 颜色资源 id
     */
    public ABViewHolder setTextColor(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        // colorRes is a resource id resolved through the context, unlike CustomDialog and
        // HorizontalItemView, which take color values.
        tv.setTextColor(mContext.getResources().getColor(colorRes));
        return this;
    }

    /**
     * @param colorRes 颜色资源 id
     */
    public ABViewHolder setTextAndColor(int viewId, CharSequence text, int colorRes) {
        setText(viewId, text);
        return setTextColor(viewId, colorRes);
    }

    /**
     * @param size 字号, 单位 sp
     */
    public ABViewHolder setTextSize(int viewId, int size) {
        TextView tv = getView(viewId);
        // The size is in sp, so it follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public ABViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ABViewHolder setBitmap(int viewId, Bitmap bitmap) {
        ImageView iv = getView(viewId);
        iv.setImageBitmap(bitmap);
        return this;
    }

    public ABViewHolder setImageByUrl(int viewId, String url) {
        ImageView iv = getView(viewId);
        ImageLoaderUtils.loadBitmap(url, iv);
        return this;
    }

    /**
     * 先显示 defaultResId, 再加载 url 的图片
     */
    public ABViewHolder setImageByUrl(int viewId, String url, int defaultResId) {
        ImageView iv = getView(viewId);
        // Setting the default first makes a recycled row show it, not the previous row's picture,
        // while the new one loads.
        iv.setImageResource(defaultResId);
        ImageLoaderUtils.loadBitmap(url, iv);
        return this;
    }

    /**
     * @param resId 背景资源 id(颜色或图片)
     */
    public ABViewHolder setViewBackground(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ABViewHolder setTvOnClick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ABViewHolder setBtnOnClick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
