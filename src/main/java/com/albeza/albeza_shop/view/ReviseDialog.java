/*
 * Price-change dialog built on dialog_money_input. The title and content come from the constructor
 * and are bound to the views in onCreate. Both buttons only forward to the caller's listener and
 * never dismiss, so the caller must close the dialog. The entered price is read through
 * getDealPrice.
 */
package com.albeza.albeza_shop.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;

/**
 * 改价对话框: 显示原价, 输入成交价; 确定、取消都交给调用方处理
 */
public class ReviseDialog extends Dialog {

    private final String title;
    private final String content;
    private EditText priceEt;
    private ClickListenerInterface clickListener;

    public ReviseDialog(Context context, String title, String content) {
        super(context, R.style.dialog_custom_style);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 内容在 onCreate 中设置, 调用方可以在 show() 之前 requestWindowFeature
        setContentView(R.layout.dialog_money_input);
        ((TextView) findViewById(R.id.tv_money_title)).setText(title);
        TextView contentTv = (TextView) findViewById(R.id.tv_money_content);
        contentTv.setText(content);
        // Forced visible whatever its state in the layout, since this dialog uses the line to show
        // the original price.
        contentTv.setVisibility(View.VISIBLE);
        priceEt = (EditText) findViewById(R.id.et_money_input);
        priceEt.setHint("请输入成交价");
        findViewById(R.id.tv_money_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set the button does nothing, and the dialog
                // stays open either way.
                if (clickListener != null) {
                    clickListener.doConfirm();
                }
            }
        });
        findViewById(R.id.tv_money_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.doCancel();
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 输入的成交价, 未显示过对话框时为 ""
     */
    public String getDealPrice() {
        // Trimmed, so input of only spaces reads as "".
        return priceEt == null ? "" : priceEt.getText().toString().trim();
    }

    /**
     * Both methods are called from button clicks on the UI thread; neither click dismisses the
     * dialog.
     */
    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }
}
