/*
 * Horizontal bar drawn in three pieces along the vertical centre: a filled segment whose length is
 * proportional to progress, the "N%" label right after it, then the unfilled rest. setProgress
 * clamps the value and invalidates. onMeasure asks for the taller of the bar and one text line,
 * plus padding. onDraw recomputes the layout from the current width on every pass.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.ABPixelUtil;

/**
 * 带百分比数字的横向进度条, 进度 0 到 100
 */
public class NumProgressBar extends View {

    private static final int MAX = 100;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float barHeight;
    private final float textGap;
    private int progress;

    public NumProgressBar(Context context) {
        this(context, null);
    }

    public NumProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(getResources().getColor(R.color.style_color));
        unreachedPaint.setColor(getResources().getColor(R.color.dialog_line_bg_Color));
        textPaint.setColor(getResources().getColor(R.color.style_color));
        textPaint.setTextSize(ABPixelUtil.sp2px(12, context));
        barHeight = ABPixelUtil.dp2px(4, context);
        textGap = ABPixelUtil.dp2px(4, context);
    }

    /**
     * 超出 0 到 100 的值按边界显示
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the larger of the 4dp bar and the text line height, plus vertical padding;
        // resolveSize lets an exact or smaller at-most spec win.
        int minHeight = (int) (Math.max(barHeight, textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom());
        // Width takes whatever the parent offers, since the view has no natural width of its own.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The space left for the bar excludes the label and both gaps, so the label still fits at
        // the right edge at 100%. Example: a 300px view with no padding, a 30px label and 10px
        // gaps leaves a 250px bar.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - textGap * 2;
        float centerY = getHeight() / 2f;
        // Continuing the example: progress 40 with width 250 ends the filled part 100px from the
        // left.
        float reachedEnd = left + width * progress / MAX;
        rect.set(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2);
        canvas.drawRect(rect, reachedPaint);
        float textStart = reachedEnd + textGap;
        // ascent is negative, so subtracting half of (descent + ascent) from centerY centres the
        // glyph box vertically.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textGap;
        rect.set(unreachedStart, centerY - barHeight / 2, getWidth() - getPaddingRight(), centerY + barHeight / 2);
        // Skipped when the label reaches the right edge, as at 100% or when the view is too
        // narrow.
        if (rect.right > rect.left) {
            canvas.drawRect(rect, unreachedPaint);
        }
    }
}
