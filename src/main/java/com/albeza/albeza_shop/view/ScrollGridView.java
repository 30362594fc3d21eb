/*
 * Overrides only the height spec; width measurement and item layout stay GridView's own.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 中的 GridView: 高度按全部条目展开, 自身不滚动
 */
public class ScrollGridView extends GridView {

    public ScrollGridView(Context context) {
        super(context);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is small enough to fit in the size bits, because a MeasureSpec
        // keeps its top two bits for the mode. AT_MOST with this size lets GridView add up every
        // row's height instead of stopping at the visible area.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
