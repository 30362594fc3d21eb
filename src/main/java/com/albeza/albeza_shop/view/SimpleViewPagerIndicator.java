/*
 * Tab strip for a ViewPager. setTitles builds one equal-weight TextView per title. setViewPager
 * attaches a page listener that recolours the titles on selection and records position and offset
 * while scrolling. dispatchDraw then paints the underline from that state after the children. The
 * two setup calls can come in either order, because setTitles reapplies the stored position.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.ABPixelUtil;

/**
 * ViewPager 上方的标签栏: 标题等分宽度, 选中的标题变色并在下方画指示线, 点击标题切换页面
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private final Paint paint = new Paint();
    private final int normalColor;
    private final int selectedColor;
    private final int lineHeight;
    /**
     * Starts empty, so selectTitle and dispatchDraw work before setTitles is called.
     */
    private TextView[] titleViews = new TextView[0];
    private ViewPager viewPager;
    private PageChangeListener pageChangeListener;
    private int position;
    private float positionOffset;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Clears the skip-drawing flag that ViewGroups set by default, so the view takes the full
        // draw pass.
        setWillNotDraw(false);
        normalColor = getResources().getColor(R.color.left_text_color);
        selectedColor = getResources().getColor(R.color.style_color);
        lineHeight = ABPixelUtil.dp2px(2, context);
        paint.setColor(selectedColor);
    }

    public void setTitles(String[] titles) {
        removeAllViews();
        titleViews = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Copied to a final local for the click listener. Clicking title i moves the pager to
            // page i, and the resulting onPageSelected recolours the titles.
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(titles[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 gives each title an equal share, which matches the tabWidth
            // that dispatchDraw uses.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            titleViews[i] = tv;
        }
        // position holds the last scrolled page, which is 0 before any pager is attached.
        selectTitle(position);
    }

    public void setViewPager(ViewPager pager, int pos) {
        this.viewPager = pager;
        // onPageScrolled moves the underline continuously, while onPageSelected changes title
        // colours only once a page becomes selected.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTitle(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The pager's callbacks may not fire when pos is already the current item, so the title
        // colour and underline are set directly.
        pager.setCurrentItem(pos);
        selectTitle(pos);
        scroll(pos, 0);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Stores the page index and the fraction from 0 to 1 toward the next page, then redraws.
     */
    private void scroll(int position, float offset) {
        this.position = position;
        this.positionOffset = offset;
        invalidate();
    }

    private void selectTitle(int index) {
        for (int i = 0; i < titleViews.length; i++) {
            // An index outside the range leaves every title in the normal colour.
            titleViews[i].setTextColor(i == index ? selectedColor : normalColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titleViews.length == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) titleViews.length;
        // Example: 3 titles on a 300px strip give a tabWidth of 100. Halfway from page 0 to page 1
        // (offset 0.5), the line spans 50px to 150px.
        float left = (position + positionOffset) * tabWidth;
        // Drawn along the bottom edge, lineHeight (2dp) tall, after the children so it sits on top
        // of them.
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), paint);
    }

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
