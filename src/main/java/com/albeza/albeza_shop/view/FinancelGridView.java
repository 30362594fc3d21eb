/*
 * A grid for the finance and life-service cells. It only passes its two constructors through, so
 * all of its behaviour comes from ScrollGridView.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 生活页的金融、生活服务格子, 与 ScrollGridView 一样按全部条目展开
 */
public class FinancelGridView extends ScrollGridView {

    public FinancelGridView(Context context) {
        super(context);
    }

    public FinancelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
