/*
 * A plain RecyclerView subclass that adds no behaviour; both constructors pass straight to the
 * parent, so the layout manager and adapter come from the caller.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 收款页横向的商户类别列表
 */
public class MyCustomRecyclerView extends RecyclerView {

    public MyCustomRecyclerView(Context context) {
        super(context);
    }

    public MyCustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
