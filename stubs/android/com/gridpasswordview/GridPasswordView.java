// Stand-in (stubs/): see the class comment below and the README.
package com.gridpasswordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.shop_library.R;

/**
 * Stand-in for the GridPasswordView widget (a copy inside the shop library module, not served by
 * any registry): a row of passwordLength cells for a fixed-length secret. A transparent EditText
 * over the cells takes the input; each cell shows one character or the mask. Only the members
 * the app calls.
 */
public class GridPasswordView extends FrameLayout {

    private static final int DEFAULT_LENGTH = 6;
    private static final String DEFAULT_TRANSFORMATION = "●";

    private final EditText inputView;
    private final TextView[] cells;
    private final String transformation;
    private boolean passwordVisible;
    private OnPasswordChangedListener listener;

    public interface OnPasswordChangedListener {
        /** 每次输入或删除后 */
        void onChanged(String psw);

        /** 输满 passwordLength 位时 */
        void onMaxLength(String psw);
    }

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView);
        int length = a.getInt(R.styleable.gridPasswordView_passwordLength, DEFAULT_LENGTH);
        String mask = a.getString(R.styleable.gridPasswordView_passwordTransformation);
        transformation = mask == null ? DEFAULT_TRANSFORMATION : mask;
        int passwordType = a.getInt(R.styleable.gridPasswordView_passwordType, 0);
        boolean hasTextColor = a.hasValue(R.styleable.gridPasswordView_textColor);
        int textColor = a.getColor(R.styleable.gridPasswordView_textColor, 0);
        int textSize = a.getDimensionPixelSize(R.styleable.gridPasswordView_textSize, 0);
        boolean hasDividerColor = a.hasValue(R.styleable.gridPasswordView_dividerColor);
        int dividerColor = a.getColor(R.styleable.gridPasswordView_dividerColor, 0);
        int dividerWidth = a.getDimensionPixelSize(R.styleable.gridPasswordView_dividerWidth, 0);
        a.recycle();

        setMinimumHeight((int) (context.getResources().getDisplayMetrics().density * 48));
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gridpasswordview, this, true);
        LinearLayout row = (LinearLayout) getChildAt(0);
        inputView = (EditText) findViewById(R.id.inputView);
        cells = new TextView[length];
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                android.view.View divider = inflater.inflate(R.layout.divider, row, false);
                if (hasDividerColor) {
                    divider.setBackgroundColor(dividerColor);
                }
                if (dividerWidth > 0) {
                    divider.getLayoutParams().width = dividerWidth;
                }
                row.addView(divider);
            }
            TextView cell = (TextView) inflater.inflate(R.layout.textview, row, false);
            if (hasTextColor) {
                cell.setTextColor(textColor);
            }
            if (textSize > 0) {
                cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            row.addView(cell);
            cells[i] = cell;
        }

        inputView.setInputType(inputTypeOf(passwordType));
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                showCells(psw);
                if (listener != null) {
                    listener.onChanged(psw);
                    if (psw.length() == cells.length) {
                        listener.onMaxLength(psw);
                    }
                }
            }
        });
    }

    private static int inputTypeOf(int passwordType) {
        switch (passwordType) {
            case 1:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case 2:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            case 3:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
            default:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
    }

    private void showCells(String psw) {
        for (int i = 0; i < cells.length; i++) {
            if (i < psw.length()) {
                cells[i].setText(passwordVisible ? String.valueOf(psw.charAt(i)) : transformation);
            } else {
                cells[i].setText("");
            }
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    /**
     * true 时格子中显示明文, false 时显示掩码
     */
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        showCells(inputView.getText().toString());
    }

    public void clearPassword() {
        inputView.setText("");
    }
}
