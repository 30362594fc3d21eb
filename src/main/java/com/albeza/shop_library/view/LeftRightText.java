/*
 * Builds a two-text row from an inflated layout and styles both texts and the background from XML
 * attributes once, in the constructor. After that only the right text is changed, through the
 * setters, and it is read back through getRightText and its alias getRighText.
 */
package com.albeza.shop_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.shop_library.R;

/**
 * 左边名称、右边内容的一行, 常用作可点击的选择项
 */
public class LeftRightText extends LinearLayout {

    private TextView leftTv;
    private TextView rightTv;

    public LeftRightText(Context context) {
        this(context, null);
    }

    public LeftRightText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_left_right_text, this, true);
        leftTv = (TextView) findViewById(R.id.tv_left);
        rightTv = (TextView) findViewById(R.id.tv_right);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.label_bar_height));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeftRightText);
        leftTv.setText(a.getString(R.styleable.LeftRightText_left_Text));
        rightTv.setText(a.getString(R.styleable.LeftRightText_right_Text));
        // Each color is applied only when given, so the layout's colors stay otherwise.
        if (a.hasValue(R.styleable.LeftRightText_lrtLeftColor)) {
            leftTv.setTextColor(a.getColor(R.styleable.LeftRightText_lrtLeftColor, 0));
        }
        if (a.hasValue(R.styleable.LeftRightText_lrtRightColor)) {
            rightTv.setTextColor(a.getColor(R.styleable.LeftRightText_lrtRightColor, 0));
        }
        if (a.hasValue(R.styleable.LeftRightText_background_Color)) {
            setBackgroundColor(a.getColor(R.styleable.LeftRightText_background_Color, 0));
        }
        if (a.getBoolean(R.styleable.LeftRightText_to_right, false)) {
            rightTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        // getDimensionPixelSize already converts the dimension to pixels, so the size is set in PX
        // units; passing it as SP would scale it a second time.
        if (a.hasValue(R.styleable.LeftRightText_right_text_size)) {
            rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.LeftRightText_right_text_size, 0));
        }
        a.recycle();
    }

    public String getRightText() {
        return rightTv.getText().toString();
    }

    public String getRighText() {
        return getRightText();
    }

    public void setRightText(CharSequence text) {
        rightTv.setText(text);
    }

    /**
     * @param colorRes 颜色资源 id
     */
    public void setRightTextColor(int colorRes) {
        // The argument is a color resource id, which is resolved to a color value through the
        // resources, so a raw color value cannot be passed here.
        rightTv.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * 设置右侧内容和颜色
     *
     * @param colorRes 颜色资源 id
     */
    public void setRightTextColor(String text, int colorRes) {
        // The text is set before the color, and both calls act on the same right-hand view.
        setRightText(text);
        setRightTextColor(colorRes);
    }
}
