/*
 * Shows the sales slip after a card trade: a signature image read from a file whose path comes
 * from the bundle, and trade fields from the serialized model under "ticket_info". For the credit
 * card type, an auto-repayment button appears; it reads the stored card number and opens
 * AddBindActivity. While that button is visible, the back key is swallowed, so the title bar's
 * right button, which clears the stack back to HomeActivity, is the way out.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.SwipeTradeModel;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.albeza_shop.view.RepayDialog;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.Bimp;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;

/**
 * 方法说明:交易签购单
 *
 */
public class SaleTicketActivity extends BaseActivity {

    private LeftRightText lrt_merchantStub;//票据类型
    private LeftRightText lrt_merchantName;//商户名称
    private LeftRightText lrt_merchantNo;//商户编号
    private LeftRightText lrt_terminalNo;//终端号
    private LeftRightText lrt_tradeCardNo;//交易卡号
    private LeftRightText lrt_tradeType;//交易类型
    private LeftRightText lrt_orderNo;//交易单号
    private LeftRightText lrt_tradeMoney;//交易金额
    private LeftRightText lrt_tradeTime;//交易时间
    private Button mBtnAutoHint;//自动还款
    private ImageView iv_sign;
    private TitleBar titleBar;
    private RepayDialog dialog;
    private String cardNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sale_ticket;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        lrt_merchantStub = (LeftRightText) getViewById(R.id.lrt_merchant_stub);
        lrt_merchantName = (LeftRightText) getViewById(R.id.lrt_merchant_name);
        lrt_merchantNo = (LeftRightText) getViewById(R.id.lrt_merchant_no);
        lrt_terminalNo = (LeftRightText) getViewById(R.id.lrt_terminal_no);
        lrt_tradeCardNo = (LeftRightText) getViewById(R.id.lrt_trade_card_no);
        lrt_tradeType = (LeftRightText) getViewById(R.id.lrt_trade_type);
        lrt_orderNo = (LeftRightText) getViewById(R.id.lrt_order_no);
        lrt_tradeMoney = (LeftRightText) getViewById(R.id.lrt_trade_money);
        lrt_tradeTime = (LeftRightText) getViewById(R.id.lrt_trade_time);
        iv_sign = (ImageView) getViewById(R.id.iv_sign);
        mBtnAutoHint = (Button) getViewById(R.id.btn_auto_repayment);
        // Path example: SD_CARD_PATH + "a/" + "b" + ".png" gives "a/b.png" under the SD card path;
        // if either key is missing, the string "null" ends up in the path.
        Bitmap bitmap = Bimp.decodeFile(ABFileUtil.SD_CARD_PATH + bundle.getString("signPic") + bundle.getString("signPath") + ".png", 200);
        iv_sign.setImageBitmap(bitmap);
        SwipeTradeModel.BodyEntity demo = (SwipeTradeModel.BodyEntity) bundle.getSerializable("ticket_info");
        // Without a model, the fields keep whatever the layout shows.
        if (demo != null) {
            lrt_merchantName.setRightText(TextUtils.isEmpty(demo.getAcqMerchantName()) ? "" : demo.getAcqMerchantName());
            lrt_merchantNo.setRightText(TextUtils.isEmpty(demo.getAcqMerchantNo()) ? "" : demo.getAcqMerchantNo());
            lrt_terminalNo.setRightText(TextUtils.isEmpty(demo.getAcqTerminalNo()) ? "" : demo.getAcqTerminalNo());
            // The card number is shown masked by CardTools, not in full.
            lrt_tradeCardNo.setRightText(CardTools.hideCardNumWithStar(demo.getCardNo()));
            lrt_tradeType.setRightText(demo.getTransType());
            lrt_orderNo.setRightText(demo.getOrderId());
            lrt_tradeMoney.setRightText(demo.getAmount() + "");
            lrt_tradeTime.setRightText(demo.getTransTime());
        }

        String cardType = bundle.getString("cardType");

        // Calling equals on the literal keeps a missing cardType from throwing; any other value
        // hides the button.
        if ("贷记卡".equals(cardType)) {
            mBtnAutoHint.setVisibility(View.VISIBLE);
        } else {
            mBtnAutoHint.setVisibility(View.GONE);
        }

    }

    @Override
    protected void eventOnClick() {

        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle is cleared, and CLEAR_TOP with NEW_TASK brings HomeActivity back with
                // the screens above it removed.
                bundle.clear();
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        setViewOnclickListener(R.id.btn_auto_repayment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card number is read from SPUtils at click time, not when the screen opens.
                cardNo = SPUtils.getString("cardNo");
                addCreditCardApi();
            }
        });
    }


    /**
     * If no card number is stored, a toast is shown and nothing opens; otherwise a new local
     * bundle, which shadows the field, carries it as "card_no".
     */
    private void addCreditCardApi() {
        if (TextUtils.isEmpty(cardNo)) {
            showToast("银行卡号获取失败");
            return;
        } else {
            // 跳转到绑卡界面
            Bundle bundle = new Bundle();
            bundle.putString("card_no", cardNo);
            goActivity(AddBindActivity.class, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked only while the auto-repayment button is visible, which is the credit
        // card case; all other keys and cases go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (View.GONE != mBtnAutoHint.getVisibility()) {
                //屏蔽只有贷记卡的返回键
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
