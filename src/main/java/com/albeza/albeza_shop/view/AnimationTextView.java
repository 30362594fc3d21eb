/*
 * A TextView that counts its text from 0 up to a given integer over one second, using a
 * ValueAnimator.
 */
package com.albeza.albeza_shop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字从 0 滚动增加到目标值的 TextView
 */
public class AnimationTextView extends TextView {

    private static final long DURATION = 1000;

    private ValueAnimator animator;

    public AnimationTextView(Context context) {
        super(context);
    }

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAnimation(int number) {
        // Cancelling the running animator stops an earlier count from writing into the text at the
        // same time as the new one.
        if (animator != null) {
            animator.cancel();
        }
        // The start value is always 0, so a negative number counts down instead.
        animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
