/*
 * A full-screen overlay added to the activity's decor view. It dims everything except a
 * transparent circle around a target view, and it places a caller-supplied explanation view next
 * to the circle. The Builder is the only way to create and configure it. show() finds the target's
 * center, places the explanation view, and attaches the overlay. onDraw then paints the dimmed
 * area around that center, and hide() detaches it all. The positions are read when show() runs, so
 * the target should already be laid out by then.
 */
package com.albeza.albeza_shop.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 功能引导: 盖住整个页面的半透明遮罩, 在目标 View 处挖出一个圆形透明区, 旁边显示说明 View
 */
public class GuideView extends RelativeLayout {

    private View targetView;
    private View customGuideView;
    private int radius;
    private int bgColor;
    private Direction direction;
    private MyShape shape;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] targetCenter = new int[2];

    public enum Direction {
        /**
         * 说明 View 在目标的左下方
         */
        LEFT_BOTTOM
    }

    public enum MyShape {
        /**
         * 圆形透明区
         */
        CIRCULAR
    }

    private GuideView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, and this is needed for the dimming to be painted.
        setWillNotDraw(false);
        // 遮罩拦截所有触摸, 只有说明 View 上的按钮可以操作
        setClickable(true);
    }

    public void show() {
        // The overlay is shown only once at a time, and only when the context is an Activity whose
        // window it can cover.
        if (getParent() != null || !(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // The target's center has to be known before the explanation view is placed, because its
        // margins depend on it.
        locateTarget(decorView);
        if (customGuideView != null && direction == Direction.LEFT_BOTTOM) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 左下方: 说明 View 的右边对齐目标中心, 顶边在圆形区域下方
            params.addRule(ALIGN_PARENT_RIGHT);
            // With a width of 1080 and a center x of 900, the right margin is 180, so the view's
            // right edge sits under the center. Math.max keeps the margin at 0 or more if the
            // center lies past the right edge.
            params.rightMargin = Math.max(0, decorView.getWidth() - targetCenter[0]);
            // With a center y of 400 and a radius of 60, the view's top is at 460, just below the
            // circle.
            params.topMargin = targetCenter[1] + radius;
            addView(customGuideView, params);
        } else if (customGuideView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(customGuideView, params);
        }
        decorView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        // The children are removed so the explanation view has no parent and can be added again by
        // a later show().
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void locateTarget(View decorView) {
        if (targetView == null) {
            // Without a target, the center falls in the middle of the decor view. No circle is cut
            // in that case, so the whole screen is dimmed.
            targetCenter[0] = decorView.getWidth() / 2;
            targetCenter[1] = decorView.getHeight() / 2;
            return;
        }
        int[] location = new int[2];
        // Window coordinates match this overlay's own coordinates because it fills the decor view,
        // which is the root of the window.
        targetView.getLocationInWindow(location);
        targetCenter[0] = location[0] + targetView.getWidth() / 2;
        targetCenter[1] = location[1] + targetView.getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // 反向填充: 圆形以外涂上遮罩色, 圆形内保持透明
        path.setFillType(Path.FillType.INVERSE_WINDING);
        // If no circle is added, the inverse fill covers the whole canvas.
        if (targetView != null && shape == MyShape.CIRCULAR) {
            path.addCircle(targetCenter[0], targetCenter[1], radius, Path.Direction.CW);
        }
        paint.setColor(bgColor);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    /**
     * The builder sets fields directly on a single GuideView, so build() returns the same instance
     * every time it is called.
     */
    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
