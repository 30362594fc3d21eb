/*
 * Shows one coupon-usage record passed in the "tag" extra (coupon number, used balance to two
 * decimals, time of use). When the order row is tapped, it fetches the linked collection record by
 * the record's tid. The reply is parsed twice: once as a bare header to check success, then as a
 * full record detail. The detail is flattened into a label-to-value map plus a separate key list
 * that fixes the display order, with fields chosen by pay_method, and passed in a Bundle to
 * RecordDetailActivity.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.RecordDetailInfo;
import com.albeza.albeza_shop.model.UseDetails;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用明细详情
 */
public class UseDetailsInfoActivity extends BaseActivity {
	/**
	 * Set once in initView from the Serializable "tag" extra; if that extra is missing, the first
	 * getter call in initView throws.
	 */
	UseDetails giveMoney;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_detailsinfo;
	}

	@Override
	protected void initView() {
		giveMoney = (UseDetails) bundle.getSerializable("tag");
		setText(R.id.tv_jyddh, "" + giveMoney.getCouponNo());
		// The used balance is formatted to two decimal places before display.
		setText(R.id.tv_zc, MathUtil.twoNumber(giveMoney.getUsedbalance()));
		setText(R.id.tv_sysj, "" + giveMoney.getUsedTime());
	}

	@Override
	protected void eventOnClick() {
		getViewById(R.id.ll_jydd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				selectCollectionRecordDetail();
			}
		});
	}

	/* 根据订单流水获取该订单信息 */
    private void selectCollectionRecordDetail(){
        Map<String, String> params= ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The order is looked up by the usage record's tid, under the key orderNo.
        params.put("orderNo", giveMoney.getTid());
		showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.collection_record_detail_url,
        		params, new OkHttpClientManager.ResultCallback<String>(){
					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();
						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						try {
							Gson gson = new Gson();
							// The header alone is parsed first; the full RecordDetailInfo parse
							// only runs when the server reports success.
							JsonHeader merInfo=gson.fromJson(response, JsonHeader.class);
							if (!merInfo.getHeader().getSucceed()) {
								showToast(merInfo.getHeader().getErrMsg());
							}else {
								RecordDetailInfo recordDetailInfo = gson.fromJson(response, RecordDetailInfo.class);
                                String pressPayMethod = recordDetailInfo.getBody().getPay_method();
								// 显示订单详情
                                HashMap<String, String> orderInfos = new HashMap<String, String>();
                                List<String> keyData = new ArrayList<String>();
                                orderInfos.put("商户名称", recordDetailInfo.getBody().getMerchant_name());
                                orderInfos.put("商户编号", recordDetailInfo.getBody().getMerchant_no());
                                orderInfos.put("终端编号", recordDetailInfo.getBody().getDevice_sn());
                                keyData.add("商户名称");
                                keyData.add("商户编号");
                                keyData.add("终端编号");

                                // pay_method "1" adds the masked card number and the acquirer
                                // fields, "3" adds the confirmation code, order number and status,
                                // and "4" adds the masked card, order number and status. Any other
                                // value adds only the shared rows. Example: "3" gives 3 + 3 + 4 =
                                // 10 keys.
                                if ("1".equals(pressPayMethod)) {// 刷卡

                                    orderInfos.put("银行卡号",
                                            CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));
                                    orderInfos.put("发卡机构", recordDetailInfo.getBody().getBank_name());
                                    orderInfos.put("收单机构", recordDetailInfo.getBody().getAcq_enname());
                                    orderInfos.put("交易类型", recordDetailInfo.getBody().getTrans_type_n());
                                    orderInfos.put("交易流水号", recordDetailInfo.getBody().getAcq_serial_no());
                                    orderInfos.put("批次号", recordDetailInfo.getBody().getAcq_batch_no());
                                    orderInfos.put("参考号", recordDetailInfo.getBody().getAcq_reference_no());
                                    orderInfos.put("授权号", recordDetailInfo.getBody().getAcq_auth_no());

                                    keyData.add("银行卡号");
                                    keyData.add("发卡机构");
                                    keyData.add("收单机构");
                                    keyData.add("交易类型");
                                    keyData.add("交易流水号");
                                    keyData.add("批次号");
                                    keyData.add("参考号");
                                    keyData.add("授权号");

                                } else if ("3".equals(pressPayMethod)) {
                                    orderInfos.put("确认码", recordDetailInfo.getBody().getNonce_str());
                                    orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());
                                    orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());
                                    keyData.add("确认码");
                                    keyData.add("订单号");
                                    keyData.add("订单状态");
                                } else if ("4".equals(pressPayMethod)) {
                                    orderInfos.put("卡号",
                                            CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));
                                    orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());
                                    orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());
                                    keyData.add("卡号");
                                    keyData.add("订单号");
                                    keyData.add("订单状态");
                                }

                                // The transaction time is rendered as yyyy-MM-dd HH:mm.
                                orderInfos.put("交易时间", TimeUtil.longToString(
                                        recordDetailInfo.getBody().getTrans_time(), "yyyy-MM-dd HH:mm"));
                                // The settlement method is shown with a "T" prefix, so a value of
                                // 1 is shown as "T1".
                                orderInfos.put("结算方式", "T" + recordDetailInfo.getBody().getSettlement_method());
                                orderInfos.put("结算状态", recordDetailInfo.getBody().getSettle_status_n());
                                orderInfos.put("收款服务", recordDetailInfo.getBody().getBp_name());
                                keyData.add("交易时间");
                                keyData.add("结算方式");
                                keyData.add("结算状态");
                                keyData.add("收款服务");

                                Bundle bundle = new Bundle();
                                bundle.putString("title", "交易详情");
                                bundle.putString("pay_method", recordDetailInfo.getBody().getPay_method());
                                bundle.putString("settlement_method", recordDetailInfo.getBody().getSettlement_method());
                                // Status is always sent empty from this screen.
                                bundle.putString("status", "");
                                bundle.putString("money", "" + recordDetailInfo.getBody().getTrans_amount());
                                bundle.putString("merchant_fee", "" + recordDetailInfo.getBody().getMerchant_fee());
                                bundle.putSerializable("datas", orderInfos);
                                // The cast is needed because putSerializable takes a Serializable
                                // and the variable is declared as List; the ArrayList behind it is
                                // serializable.
                                bundle.putSerializable("keyDatas", (Serializable)keyData);
                                bundle.putSerializable("sign_img", recordDetailInfo.getBody().getSign_img());

                                // This writes the same key again, so the two-decimal form replaces
                                // the raw merchant_fee stored above and the receiver only sees
                                // this one.
                                bundle.putString("merchant_fee", MathUtil.twoNumber(recordDetailInfo.getBody()
                                        .getMerchant_fee()));
                                bundle.putString("verification_fee", MathUtil.twoNumber(recordDetailInfo.getBody()
                                        .getVerification_fee()));
                                // 收单机构返回参数
                                bundle.putString("acq_merchant_name", recordDetailInfo.getBody().getAcq_merchant_name());
                                bundle.putString("acq_merchant_no", recordDetailInfo.getBody().getAcq_merchant_no());
                                bundle.putString("acq_terminal_no", recordDetailInfo.getBody().getAcq_terminal_no());

                                goActivity(RecordDetailActivity.class, bundle);

                            }
						} catch (Exception e) {
							// Any parse failure or missing body field ends up here, and no
							// navigation happens.
							showToast(getString(R.string.exception_getdata));
							e.printStackTrace();
						}

					}
        },
                ApiUtil.selectCollectionRecordDetail_url);

    }

}
