/*
 * Builds a title bar from an inflated layout with a back control, a centered title and a right
 * control, styled from XML attributes in the constructor. The back control starts with a click
 * listener that finishes the hosting Activity. setLeftBtnOnClickListener replaces that listener,
 * because a view keeps only one click listener. The right control has no listener until
 * setRightBtnOnClickListener is called, and its text or icon can be swapped at any time.
 */
package com.albeza.shop_library.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.shop_library.R;

/**
 * 标题栏: 左侧返回(默认关闭所在页面)、中间标题、右侧文字或图标按钮(没有文字和图标时看不到)
 */
public class TitleBar extends RelativeLayout {

    private TextView leftTv;
    private TextView titleTv;
    private TextView rightTv;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this, true);
        leftTv = (TextView) findViewById(R.id.tv_back);
        titleTv = (TextView) findViewById(R.id.tv_title);
        rightTv = (TextView) findViewById(R.id.tv_right);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.title_bar_height));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // A drawable attribute takes priority; without one, the bar falls back to the title-bar
        // color resource.
        if (a.hasValue(R.styleable.TitleBar_titleBarBg)) {
            setBackgroundDrawable(a.getDrawable(R.styleable.TitleBar_titleBarBg));
        } else {
            setBackgroundColor(getResources().getColor(R.color.titlebar_bg_color));
        }
        // Both side controls are visible unless an attribute turns them off, and GONE then also
        // frees their space.
        leftTv.setVisibility(a.getBoolean(R.styleable.TitleBar_showLeft, true) ? VISIBLE : GONE);
        rightTv.setVisibility(a.getBoolean(R.styleable.TitleBar_showRight, true) ? VISIBLE : GONE);
        titleTv.setText(a.getString(R.styleable.TitleBar_centerTitle));
        rightTv.setText(a.getString(R.styleable.TitleBar_rightTitle));
        // The back icon goes in the left compound slot and the right icon in the right slot, each
        // at its intrinsic size; a missing drawable leaves the layout's own compound drawables in
        // place.
        Drawable leftDrawable = a.getDrawable(R.styleable.TitleBar_leftDrawable);
        if (leftDrawable != null) {
            leftTv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        Drawable rightDrawable = a.getDrawable(R.styleable.TitleBar_rightDrawable);
        if (rightDrawable != null) {
            rightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        }
        a.recycle();

        leftTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is finished only when the view's context is itself an Activity; with a
                // wrapped context the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitleText(CharSequence title) {
        titleTv.setText(title);
    }

    public String getCenterText() {
        return titleTv.getText().toString();
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setShowLeft(int visibility) {
        leftTv.setVisibility(visibility);
    }

    public void setShowRight(int visibility) {
        rightTv.setVisibility(visibility);
    }

    public void setLeftTextView(String text) {
        leftTv.setText(text);
    }

    /**
     * 去掉左侧的返回图标
     */
    public void setLeftNullResource() {
        // Clears all four compound drawables, not only the left one.
        leftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setRightText(CharSequence text) {
        rightTv.setText(text);
    }

    public void setRightTextView(String text) {
        setRightText(text);
    }

    /**
     * 右侧按钮显示为图标
     */
    public void setRightResource(int resId) {
        // A resource id of 0 means no drawable, so this also clears any left, top or bottom icon
        // on the right control.
        rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * 替换左侧按钮默认的关闭页面
     */
    public void setLeftBtnOnClickListener(final LeftBtnOnClickListener listener) {
        leftTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called on every click and must not be null.
                listener.onClick(v);
            }
        });
    }

    public void setRightBtnOnClickListener(final RightBtnOnClickListener listener) {
        rightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public interface LeftBtnOnClickListener {
        void onClick(View view);
    }

    public interface RightBtnOnClickListener {
        void onClick(View view);
    }
}
