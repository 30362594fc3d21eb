/*
 * Amount-entry dialog built on dialog_money_input, with a fixed title and the constructor's amount
 * prefilled. Its views exist only after onCreate, so getDealPrice returns "" and clearDeaPrice
 * does nothing before the first show. Confirm only calls doConfirm and leaves the dialog open.
 * Cancel calls doCancel and then dismisses.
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
 * 设置收款金额的对话框: 确定交给调用方校验后关闭; 取消先回调再关闭
 */
public class WechatMoneyDialog extends Dialog {

    private final String amount;
    private EditText moneyEt;
    private ClickListenerInterface clickListener;

    /**
     * @param amount 输入框中预先填好的金额, 可为 ""
     */
    public WechatMoneyDialog(Context context, String amount) {
        super(context, R.style.dialog_custom_style);
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_money_input);
        ((TextView) findViewById(R.id.tv_money_title)).setText("设置金额");
        moneyEt = (EditText) findViewById(R.id.et_money_input);
        moneyEt.setHint("请输入收款金额");
        // The prefill runs in onCreate, which a Dialog calls once, on its first show. Later shows
        // keep whatever the user typed unless clearDeaPrice is called.
        moneyEt.setText(amount);
        findViewById(R.id.tv_money_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Dismisses after the callback, so doCancel can still read getDealPrice.
                dismiss();
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }

    public String getDealPrice() {
        // Trimmed, so " 12 " reads as "12".
        return moneyEt == null ? "" : moneyEt.getText().toString().trim();
    }

    public void clearDeaPrice() {
        if (moneyEt != null) {
            moneyEt.setText("");
        }
    }

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }
}
