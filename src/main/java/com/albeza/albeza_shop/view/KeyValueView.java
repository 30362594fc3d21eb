/*
 * Horizontal row that inflates view_key_value into itself and binds its two TextViews once in the
 * constructor, so the layout must contain tv_kv_key and tv_kv_value. The setters only forward text
 * or colour to those views.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;

/**
 * 详情中的一行: 左边名称, 右边值
 */
public class KeyValueView extends LinearLayout {

    private TextView keyTv;
    private TextView valueTv;

    public KeyValueView(Context context) {
        // Delegates so that views built in code and views inflated from XML run the same setup.
        this(context, null);
    }

    public KeyValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot true makes the layout's views children of this LinearLayout, which is why
        // findViewById on this works right after.
        LayoutInflater.from(context).inflate(R.layout.view_key_value, this, true);
        keyTv = (TextView) findViewById(R.id.tv_kv_key);
        valueTv = (TextView) findViewById(R.id.tv_kv_value);
    }

    public void setTextKey(String key) {
        keyTv.setText(key);
    }

    public void setTextValue(String value) {
        valueTv.setText(value);
    }

    /**
     * @param color 颜色值(不是资源 id)
     */
    public void setTextValueColor(int color) {
        valueTv.setTextColor(color);
    }
}
