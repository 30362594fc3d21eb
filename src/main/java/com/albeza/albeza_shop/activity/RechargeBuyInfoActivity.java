/*
 * Shows the details of one purchased coupon. It reads the CouponsMoney that RechargeBuyActivity
 * stores under "tag" and copies its fields into text views.
 */
package com.albeza.albeza_shop.activity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.CouponsMoney;

/**
 * 购买详情
 */
public class RechargeBuyInfoActivity extends BaseActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_rechargebuyinfo;
    }
    CouponsMoney giveMoney;
    @Override
    protected void initView() {
        // The cast assumes the caller stored a CouponsMoney under "tag". Numeric fields are turned
        // into text by joining them with an empty string, while the usage line is fixed text.
        giveMoney = (CouponsMoney) bundle.getSerializable("tag");
        setText(R.id.tv_zjf,""+giveMoney.getFaceValue());
        setText(R.id.tv_ysy,""+giveMoney.getUsedCount());
        setText(R.id.tv_jbh,giveMoney.getCouponNo());
        setText(R.id.tv_sysm,"抵扣交易手续费");
        setText(R.id.tv_hqsj,giveMoney.getStartTime());
        setText(R.id.tv_sxsj,giveMoney.getEndTime());
        setText(R.id.tv_zc,""+giveMoney.getBalance());
    }

    @Override
    protected void eventOnClick() {

    }
}
