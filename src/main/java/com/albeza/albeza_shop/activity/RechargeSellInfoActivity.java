/*
 * Shows the details of one sold coupon: the UsedCoupons that RechargeSellActivity passes under
 * "tag" when its status is "4". Its creation time, coupon numbers and verification fee are copied
 * into text views.
 */
package com.albeza.albeza_shop.activity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.UsedCoupons;

/**
 * 出售详情
 */
public class RechargeSellInfoActivity extends BaseActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_rechargesellinfo;
    }

    UsedCoupons giveMoney;
    @Override
    protected void initView() {
        giveMoney = (UsedCoupons) bundle.getSerializable("tag");
        setText(R.id.tv_gqsj,giveMoney.getCreateTime());
        setText(R.id.tv_gqjh,giveMoney.getCouponNos());
        setText(R.id.tv_zc,giveMoney.getVerificationFee());
    }

    @Override
    protected void eventOnClick() {

    }
}
