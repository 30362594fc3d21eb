/*
 * Settings-style row built as a FrameLayout that inflates its children and configures them from
 * XML attributes: left icon and text, right text with an optional color, an alert image and a
 * right icon. After construction the setters change the left icon, left text color, right text and
 * alert image.
 */
package com.albeza.shop_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.shop_library.R;

/**
 * 设置类条目: 左图标、左文字, 右文字、红点提示、右箭头
 */
public class HorizontalItemView extends FrameLayout {

    private ImageView leftIv;
    private TextView leftTv;
    private TextView rightTv;
    private ImageView alertIv;
    private ImageView rightIv;

    public HorizontalItemView(Context context) {
        this(context, null);
    }

    public HorizontalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this FrameLayout itself.
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_itemview, this, true);
        leftIv = (ImageView) findViewById(R.id.tv_hiv_iconLeft);
        leftTv = (TextView) findViewById(R.id.tv_hiv_leftText);
        rightTv = (TextView) findViewById(R.id.tv_hiv_rightText);
        alertIv = (ImageView) findViewById(R.id.iv_alert);
        rightIv = (ImageView) findViewById(R.id.tv_hiv_iconRight);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalItemView);
        // A missing attribute gives null, which shows as empty text.
        leftTv.setText(a.getString(R.styleable.HorizontalItemView_leftText));
        rightTv.setText(a.getString(R.styleable.HorizontalItemView_rightText));
        // The color is applied only when the attribute is set; otherwise the layout's own color
        // stays.
        if (a.hasValue(R.styleable.HorizontalItemView_rightTextColor)) {
            rightTv.setTextColor(a.getColor(R.styleable.HorizontalItemView_rightTextColor, 0));
        }
        Drawable iconLeft = a.getDrawable(R.styleable.HorizontalItemView_iconLeft);
        if (iconLeft != null) {
            leftIv.setImageDrawable(iconLeft);
        }
        Drawable iconRight = a.getDrawable(R.styleable.HorizontalItemView_iconRight);
        if (iconRight != null) {
            rightIv.setImageDrawable(iconRight);
        }
        leftTv.setVisibility(a.getBoolean(R.styleable.HorizontalItemView_showLeftText, true) ? VISIBLE : GONE);
        rightTv.setVisibility(a.getBoolean(R.styleable.HorizontalItemView_showRightText, true) ? VISIBLE : GONE);
        // The left icon needs both a drawable and showLeftDraw; the right icon shows by default
        // even without iconRight, keeping the layout's image.
        leftIv.setVisibility(iconLeft != null && a.getBoolean(R.styleable.HorizontalItemView_showLeftDraw, true) ? VISIBLE : GONE);
        rightIv.setVisibility(a.getBoolean(R.styleable.HorizontalItemView_showRightDraw, true) ? VISIBLE : GONE);
        // The TypedArray must be recycled once all attributes are read; reading from it afterwards
        // is invalid.
        a.recycle();
    }

    public void setLeftIcon(Drawable drawable) {
        leftIv.setImageDrawable(drawable);
        // Makes the icon visible even if the attributes hid it.
        leftIv.setVisibility(VISIBLE);
    }

    /**
     * @param color 颜色值(不是资源 id)
     */
    public void setLeftTextColor(int color) {
        leftTv.setTextColor(color);
    }

    public void setRightText(String text) {
        rightTv.setText(text);
    }

    /**
     * 显示或隐藏右侧的红点
     */
    public void showAlertIv(boolean show) {
        alertIv.setVisibility(show ? VISIBLE : GONE);
    }
}
