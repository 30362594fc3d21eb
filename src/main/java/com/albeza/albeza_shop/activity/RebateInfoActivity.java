/*
 * Shows the details of one bonus entry passed in the bundle under "tag", mapping its code fields
 * to fixed labels and formatting its amounts.
 */
package com.albeza.albeza_shop.activity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.GiveMoney;
import com.albeza.albeza_shop.utils.MathUtil;

/**
 * 返现详情
 *
 *
 */
public class RebateInfoActivity extends BaseActivity {
    GiveMoney giveMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rebateinfo;
    }

    @Override
    protected void initView() {
        // The bundle must hold a GiveMoney under "tag"; a missing entry leaves giveMoney null and
        // the next line throws.
        giveMoney = (GiveMoney) bundle.getSerializable("tag");
        // Coupon code "1" labels the bonus as a sign-up bonus, and any other value labels it as a
        // check-in bonus.
        if ("1".equals(giveMoney.getCoupon_code())) {
            setText(R.id.tv_zsyy, "注册送鼓励金");
        } else {
            setText(R.id.tv_zsyy, "签到送鼓励金");
        }
        setText(R.id.tv_zje, MathUtil.twoNumber(giveMoney.getFace_value()));
        setText(R.id.tv_ysy, MathUtil.twoNumber(giveMoney.getRem()));
        // Code "1" means the bonus offsets withdrawal fees, and any other value means it offsets
        // transaction fees.
        if ("1".equals(giveMoney.getCancel_verification_code())) {
            setText(R.id.tv_sysm, "抵扣提现手续费");
        } else {
            setText(R.id.tv_sysm, "抵扣交易手续费");
        }
        // A create time held as the literal text "null" is shown as an empty field.
        if ("null".equals(giveMoney.getCreate_time())) {
            setText(R.id.tv_hqsj, "");
        } else {
            setText(R.id.tv_hqsj, giveMoney.getCreate_time());
        }
        setText(R.id.tv_jssj, giveMoney.getEnd_time());
        setText(R.id.tv_syje, MathUtil.twoNumber(giveMoney.getBalance()));
    }

    @Override
    protected void eventOnClick() {

    }
}
