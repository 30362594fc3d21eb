/*
 * Builds a form row from an inflated layout holding a label, an input field and an optional
 * right-hand text, then applies the XML attributes to those children in the constructor. The
 * remaining methods read and change the input field after construction, so later calls such as
 * setInputType or setFilter override what the XML set.
 */
package com.albeza.shop_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.shop_library.R;

/**
 * 左边标签、右边输入框的一行, 可带右侧按钮
 */
public class LabelEditText extends LinearLayout {

    private TextView labelTv;
    private EditText editText;
    private TextView rightTv;

    public LabelEditText(Context context) {
        this(context, null);
    }

    public LabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflating with attachToRoot true adds the layout's children to this row, and the
        // findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.view_label_edittext, this, true);
        labelTv = (TextView) findViewById(R.id.tv_let_label);
        editText = (EditText) findViewById(R.id.et_input);
        rightTv = (TextView) findViewById(R.id.tv_let_right);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.label_bar_height));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelEditText);
        labelTv.setText(a.getString(R.styleable.LabelEditText_labelText));
        editText.setHint(a.getString(R.styleable.LabelEditText_hintText));
        // Each color is set only when its attribute is present, so the layout's own colors stay
        // otherwise; the fallback 0 would be fully transparent.
        if (a.hasValue(R.styleable.LabelEditText_labelTextColor)) {
            labelTv.setTextColor(a.getColor(R.styleable.LabelEditText_labelTextColor, 0));
        }
        if (a.hasValue(R.styleable.LabelEditText_hintTextColor)) {
            editText.setHintTextColor(a.getColor(R.styleable.LabelEditText_hintTextColor, 0));
        }
        if (a.hasValue(R.styleable.LabelEditText_editTxtColor)) {
            editText.setTextColor(a.getColor(R.styleable.LabelEditText_editTxtColor, 0));
        }
        if (a.getBoolean(R.styleable.LabelEditText_isNumber, false)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (a.getBoolean(R.styleable.LabelEditText_toLeftGravity, false)) {
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        // Editing stays enabled when the attribute is absent.
        setEnableEdit(a.getBoolean(R.styleable.LabelEditText_isEdit, true));
        if (a.getBoolean(R.styleable.LabelEditText_showRightBtn, false)) {
            rightTv.setVisibility(VISIBLE);
            rightTv.setText(a.getString(R.styleable.LabelEditText_rightBtnText));
            int padding = a.getDimensionPixelSize(R.styleable.LabelEditText_rightTextPadding, 0);
            rightTv.setPadding(padding, rightTv.getPaddingTop(), padding, rightTv.getPaddingBottom());
        }
        // A maxLength of 0, the default, or anything below adds no length filter.
        int maxLength = a.getInt(R.styleable.LabelEditText_maxLength, 0);
        if (maxLength > 0) {
            setFilter(maxLength);
        }
        // Both padding calls set top, right and bottom to 0, replacing whatever padding the layout
        // gave.
        labelTv.setPadding(a.getDimensionPixelSize(R.styleable.LabelEditText_labelPaddingLeft, 0), 0, 0, 0);
        editText.setPadding(a.getDimensionPixelSize(R.styleable.LabelEditText_editPaddingLft, 0), 0, 0, 0);
        labelTv.setMinWidth(a.getDimensionPixelSize(R.styleable.LabelEditText_leftMinWid, 0));
        // Recycle only after the last attribute read, because the TypedArray must not be used
        // afterwards.
        a.recycle();
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void setEditContent(String content) {
        editText.setText(content);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Watchers accumulate: each call adds one more and does not replace an earlier one.
     */
    public void setEditListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Clearing focusability along with the enabled state keeps a read-only field from taking focus
     * by key or touch.
     */
    public void setEnableEdit(boolean enable) {
        editText.setEnabled(enable);
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
    }

    /**
     * 限制最多输入 maxLength 个字符
     */
    public void setFilter(int maxLength) {
        // setFilters replaces the whole filter array, so any earlier filter on the field is
        // dropped; setFilter(11), for example, then allows at most 11 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }
}
