/*
 * Shows the dialog_happyreturns layout with content text, an agreement checkbox, and confirm,
 * cancel and agreement-link actions. Everything is wired in the constructor, so setContent works
 * before show. Confirm calls doConfirm only while the box is checked; otherwise a toast asks the
 * user to tick the agreement. The dialog never closes itself; the caller's ClickListenerInterface
 * decides what each action does.
 */
package com.albeza.albeza_shop.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.albeza_shop.R;

public class HappyRetuanDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button confirmBtn;
    private Button cancleBtn;
    private CheckBox checkBox;
    private TextView contentTv;
    private ClickListenerInterface clickListenerInterface;
    private TextView agreeTv;
    /**
     * Starts true and changes only through onCheckedChanged. Confirm therefore works until the box
     * is unchecked, whatever the box's initial state in the layout.
     */
    private boolean isCheck = true;

    public HappyRetuanDialog(Context context) {
        super(context, R.style.dialog_sign_style);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void init() {
        setContentView(R.layout.dialog_happyreturns);
        checkBox = (CheckBox) findViewById(R.id.cb_happy_agreement);
        contentTv = (TextView) findViewById(R.id.tv_happy_dialog_content);
        agreeTv = (TextView) findViewById(R.id.tv_agreement);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        cancleBtn = (Button) findViewById(R.id.btn_cancle);

        checkBox.setOnCheckedChangeListener(this);
        cancleBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        agreeTv.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isCheck = isChecked;
    }

    public interface ClickListenerInterface {

        void doConfirm();

        void doAgree();

        void doCancel();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        // setClicklistener must be called before any of these views is tapped, because the
        // callbacks are invoked without a null check.
        switch (v.getId()) {
            case R.id.btn_confirm:
                // An unchecked box blocks confirm and shows a short toast, and the dialog stays
                // open.
                if (isCheck)
                    clickListenerInterface.doConfirm();
                else {
                    Toast.makeText(getContext(), "请勾选同意《欢乐返活动用户协议》", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_agreement:
                clickListenerInterface.doAgree();
                break;
            case R.id.btn_cancle:
                clickListenerInterface.doCancel();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Works before show(), because contentTv is found when the constructor inflates the layout.
     */
    public void setContent(String content){
        contentTv.setText(content);
    }
}
