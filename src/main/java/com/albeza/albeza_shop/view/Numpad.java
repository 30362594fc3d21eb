/*
 * Amount keypad. Every tagged button anywhere in the inflated layout feeds its tag to input, which
 * rebuilds the target TextView's text. The pay button is exposed separately for the caller's label
 * and click handler. Keys do nothing until setTextView is called, because input returns while no
 * TextView is set.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;

/**
 * 收款金额键盘: 输入显示在 setTextView 给定的 TextView 中, 格式为 "¥" 加金额。
 * 最多一个小数点、两位小数, 整数部分最多 7 位且不以多余的 0 开头。
 */
public class Numpad extends LinearLayout implements View.OnClickListener {

    private static final String PREFIX = "¥";
    private static final int MAX_INTEGER_DIGITS = 7;
    private static final String KEY_DELETE = "del";

    private TextView textView;
    private Button payBtn;

    public Numpad(Context context) {
        this(context, null);
    }

    public Numpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_numpad, this, true);
        payBtn = (Button) findViewById(R.id.btn_numpad_pay);
        // Runs after inflation so that every tagged descendant, however deeply nested, becomes a
        // key.
        bindKeys(this);
    }

    /**
     * 带 tag 的按钮都是按键: tag 为数字、"." 或 "del"
     */
    private void bindKeys(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Recurses into nested groups such as row layouts.
                bindKeys((ViewGroup) child);
            } else if (child.getTag() != null) {
                child.setOnClickListener(this);
            }
        }
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
        textView.setText(PREFIX);
    }

    public void setPayBtnText(String text) {
        payBtn.setText(text);
    }

    public void setPayCardListener(View.OnClickListener listener) {
        payBtn.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // String.valueOf turns the tag object into the key string, for example "5", "." or "del".
        input(String.valueOf(v.getTag()));
    }

    /**
     * 金额以显示的文字为准, 页面自己改了文字时也能接着输入
     */
    private void input(String key) {
        if (textView == null) {
            return;
        }
        // Strips the prefix, so "¥12.5" becomes "12.5"; dot is then the index of the point, or -1
        // when there is none.
        StringBuilder amount = new StringBuilder(textView.getText().toString().replace(PREFIX, ""));
        int dot = amount.indexOf(".");
        if (KEY_DELETE.equals(key)) {
            if (amount.length() > 0) {
                amount.deleteCharAt(amount.length() - 1);
            }
        } else if (".".equals(key)) {
            if (dot < 0) {
                // A leading point becomes "0.", so the amount never starts with '.'.
                if (amount.length() == 0) {
                    amount.append('0');
                }
                amount.append('.');
            }
        } else if (dot >= 0) {
            // The digits after the point are length - dot - 1. For "12.5" that is 4 - 2 - 1 = 1,
            // so one more digit is accepted and a third is dropped.
            if (amount.length() - dot - 1 < 2) {
                amount.append(key);
            }
        } else if ("0".equals(amount.toString())) {
            amount.setLength(0);
            amount.append(key);
        } else if (amount.length() < MAX_INTEGER_DIGITS) {
            amount.append(key);
        }
        // After everything is deleted, the view shows only "¥".
        textView.setText(PREFIX + amount);
    }
}
