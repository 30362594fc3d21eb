/*
 * Builds dialogs from one layout in which each section (title, message, custom view, horizontal
 * progress, loading spinner and button bars) is made visible by its own setter. Setters return the
 * dialog for chaining, and the caller still calls show. Each button is wrapped so a click
 * dismisses the dialog before the caller's listener runs. Positive and negative buttons share one
 * two-button bar, setOneButton uses a separate bar, and showing either bar also shows the line
 * above it.
 */
package com.albeza.shop_library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.shop_library.R;

/**
 * 通用对话框: 标题、内容、自定义 View、进度, 以及两个按钮或一个按钮。
 * 按钮点击后先关闭对话框, 再回调。
 */
public class CustomDialog extends Dialog {

    private TextView titleTv;
    private View titleLine;
    private LinearLayout messageGroup;
    private TextView messageTv;
    private FrameLayout customLayout;
    private LinearLayout horizontalLoadGroup;
    private TextView horizontalLoadingTv;
    private LinearLayout verticalLoadGroup;
    private TextView verticalLoadingTv;
    private View bottomLine;
    private LinearLayout btnGroup;
    private TextView okTv;
    private TextView cancelTv;
    private LinearLayout oneBtnGroup;
    private TextView oneOkTv;

    public CustomDialog(Context context) {
        this(context, R.style.dialog_custom_style);
    }

    public CustomDialog(Context context, int theme) {
        // A theme of 0 falls back to the default dialog style.
        super(context, theme == 0 ? R.style.dialog_custom_style : theme);
        setContentView(R.layout.dialog_custom_layout);
        // Views are looked up after setContentView because findViewById searches the content just
        // set; in the reverse order the fields would be null.
        initView();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title);
        titleLine = findViewById(R.id.line_t_view);
        messageGroup = (LinearLayout) findViewById(R.id.messageGroup);
        messageTv = (TextView) findViewById(R.id.message);
        customLayout = (FrameLayout) findViewById(R.id.custom_layout);
        horizontalLoadGroup = (LinearLayout) findViewById(R.id.horizontal_loadGroup);
        horizontalLoadingTv = (TextView) findViewById(R.id.loading);
        verticalLoadGroup = (LinearLayout) findViewById(R.id.vertical_loadGroup);
        verticalLoadingTv = (TextView) findViewById(R.id.Verticalloading);
        bottomLine = findViewById(R.id.line_b_view);
        btnGroup = (LinearLayout) findViewById(R.id.btnGroup);
        okTv = (TextView) findViewById(R.id.tv_ok);
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        oneBtnGroup = (LinearLayout) findViewById(R.id.btn_one);
        oneOkTv = (TextView) findViewById(R.id.tv_one_ok);
    }

    public CustomDialog setTitles(CharSequence title) {
        titleTv.setText(title);
        titleTv.setVisibility(View.VISIBLE);
        // The line under the title is shown together with it.
        titleLine.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param gravity 标题文字的对齐方式, 如 Gravity.LEFT
     */
    public CustomDialog setTitles(CharSequence title, int gravity) {
        setTitles(title);
        titleTv.setGravity(gravity);
        return this;
    }

    public CustomDialog setMessage(CharSequence message) {
        messageTv.setText(message);
        messageTv.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param color 文字颜色值(不是资源 id)
     */
    public CustomDialog setMessage(CharSequence message, int color) {
        // The argument order tells the overloads apart: text first means a color value, and
        // gravity first (the next overload) means alignment.
        setMessage(message);
        messageTv.setTextColor(color);
        return this;
    }

    /**
     * @param gravity 内容文字的对齐方式, 如 Gravity.LEFT
     */
    public CustomDialog setMessage(int gravity, CharSequence message) {
        setMessage(message);
        messageTv.setGravity(gravity);
        return this;
    }

    public CustomDialog setView(View view) {
        // Any earlier custom view is cleared first, so a second call replaces it; a view that
        // already has a parent makes addView throw IllegalStateException.
        customLayout.removeAllViews();
        customLayout.addView(view);
        customLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public LinearLayout getMessageGroup() {
        // Exposes the message area so callers can change it directly, e.g. hide it or add views to
        // it.
        return messageGroup;
    }

    public CustomDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        return setButton(okTv, btnGroup, text, listener);
    }

    public CustomDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return setButton(cancelTv, btnGroup, text, listener);
    }

    public CustomDialog setOneButton(CharSequence text, View.OnClickListener listener) {
        return setButton(oneOkTv, oneBtnGroup, text, listener);
    }

    /**
     * 按钮点击后先关闭对话框, 再回调
     */
    private CustomDialog setButton(TextView button, View group, CharSequence text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another dialog or finish the activity; a
                // null listener only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // setPositiveButton and setNegativeButton both show the same btnGroup, but each makes only
        // its own button visible.
        showButtonGroup(group);
        return this;
    }

    /**
     * 显示为带横向进度条的对话框
     */
    public CustomDialog setHorizontalProgress(CharSequence message) {
        // Only the text and the group become visible; this class sets no progress value.
        horizontalLoadingTv.setText(message);
        horizontalLoadGroup.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 显示为只有转圈和文字的加载框
     */
    public CustomDialog setLoading(CharSequence message) {
        verticalLoadingTv.setText(message);
        verticalLoadGroup.setVisibility(View.VISIBLE);
        // The loading box hides the message area, so a message set earlier is not shown.
        messageGroup.setVisibility(View.GONE);
        // 加载框只显示深色的进度区, 不要白色底板
        ((View) verticalLoadGroup.getParent()).setBackgroundDrawable(null);
        return this;
    }

    private void showButtonGroup(View group) {
        group.setVisibility(View.VISIBLE);
        // The line above the buttons appears whenever either button bar does.
        bottomLine.setVisibility(View.VISIBLE);
    }
}
