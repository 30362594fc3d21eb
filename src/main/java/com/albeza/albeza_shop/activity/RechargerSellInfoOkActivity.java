/*
 * Shows a finished coupon use (order number, fee and time from a UsedCoupons passed in the
 * launching bundle). When the order row is tapped, it fetches the matching collection record and
 * opens RecordDetailActivity with it. initView must run before any tap, because the request reads
 * its order number from the giveMoney field set there. The response is parsed twice: first as
 * JsonHeader to check the succeed flag, then as RecordDetailInfo. Its body is turned into a
 * label-to-value map, an ordered list of labels chosen by pay method, and a Bundle of fee and
 * merchant strings.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.RecordDetailInfo;
import com.albeza.albeza_shop.model.UsedCoupons;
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

/**成功状态
 */
public class RechargerSellInfoOkActivity extends BaseActivity {
    /**用券信息*/
     UsedCoupons giveMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rechargebuyinfook;
    }

    @Override
    protected void initView() {
        // Reads the UsedCoupons put under the key "tag" by the caller; if it is absent, giveMoney
        // is null and the next line throws a NullPointerException.
        giveMoney = (UsedCoupons) bundle.getSerializable("tag");
        // Prefixing with an empty string turns the value into text, so a null order number or
        // create time shows as the word null.
        setText(R.id.tv_jyddh,""+giveMoney.getOrderNo());//orderNo
        setText(R.id.tv_zc,giveMoney.getVerificationFee());//verificationFee
        setText(R.id.tv_sysj,""+giveMoney.getCreateTime());//createTime
    }

    @Override
    protected void eventOnClick() {
        // Tapping the order row starts the detail lookup; the progress dialog stays up until the
        // request's onError or onResponse dismisses it.
        getViewById(R.id.ll_jydd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                selectCollectionRecordDetail();
            }
        });
    }

    /**
     * 交易记录详情
     */
    private void selectCollectionRecordDetail() {
        // Adds the logged-in merchant number from saved user data, and the coupon's tid as
        // orderNo, to the common parameters from ApiUtil.getParams.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("orderNo", giveMoney.getTid());
        showProgressDialog();

        // The final argument is the same key that RecordActivity passes to
        // OkHttpClientManager.cancel in its onDestroy.
        OkHttpClientManager.postAsyn(ApiUtil.collection_record_detail_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A transport failure only dismisses the dialog and shows the network error text;
                // nothing is retried.
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String result) {
                dismissProgressDialog();
                try {
                    /*先把返回的数据放在header中，再判断succeed的值，true表示是正确的数据，反之，是错误信息*/
                    JsonHeader jsonHeader = new Gson().fromJson(result, JsonHeader.class);
                    // A false succeed flag shows the server's errMsg and stops there; only a true
                    // flag leads to the full RecordDetailInfo parse.
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        RecordDetailInfo recordDetailInfo = new Gson().fromJson(result, RecordDetailInfo.class);
                        /*收款方式*/
                        String pressPayMethod = recordDetailInfo.getBody().getPay_method();
                        // HashMap keeps no order, so keyData carries the display order of the
                        // labels; each label put in the map is also added to the list once.
                        HashMap<String, String> orderInfos = new HashMap<String, String>();
                        List<String> keyData = new ArrayList<String>();
                        //订单信息
                        orderInfos.put("商户名称", recordDetailInfo.getBody().getMerchant_name());
                        orderInfos.put("商户编号", recordDetailInfo.getBody().getMerchant_no());
                        orderInfos.put("终端编号", recordDetailInfo.getBody().getDevice_sn());
                        //订单信息展示的key集合
                        keyData.add("商户名称");
                        keyData.add("商户编号");
                        keyData.add("终端编号");

                        // 按收款方式添加各自的展示项
                        if("1".equals(pressPayMethod)){
                            // The card number is stored masked by CardTools.hideCardNumWithStar,
                            // not in full.
                            orderInfos.put("银行卡号", CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));
                            orderInfos.put("发卡机构", recordDetailInfo.getBody().getBank_name());
                            orderInfos.put("收单机构", recordDetailInfo.getBody().getAcq_enname());
                            orderInfos.put("交易类型", recordDetailInfo.getBody().getTrans_type_n());
                            orderInfos.put("交易流水号", recordDetailInfo.getBody().getAcq_serial_no());
                            orderInfos.put("批次号", recordDetailInfo.getBody().getAcq_batch_no());
                            orderInfos.put("参考号", recordDetailInfo.getBody().getAcq_reference_no());
                            orderInfos.put("授权号", recordDetailInfo.getBody().getAcq_auth_no());

                            //订单信息展示的key集合
                            keyData.add("银行卡号");
                            keyData.add("发卡机构");
                            keyData.add("收单机构");
                            keyData.add("交易类型");
                            keyData.add("交易流水号");
                            keyData.add("批次号");
                            keyData.add("参考号");
                            keyData.add("授权号");

                        }else if("3".equals(pressPayMethod)) {
                            orderInfos.put("确认码", recordDetailInfo.getBody().getNonce_str());
                            orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());
                            orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());

                            //订单信息展示的key集合
                            keyData.add("确认码");
                            keyData.add("订单号");
                            keyData.add("订单状态");

                        }else if("4".equals(pressPayMethod)) {
                            orderInfos.put("卡号", CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));
                            orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());
                            orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());

                            //订单信息展示的key集合
                            keyData.add("卡号");
                            keyData.add("订单号");
                            keyData.add("订单状态");
                        }

                        // The transaction time is formatted as yyyy-MM-dd HH:mm, and the
                        // settlement method gets a T prefix, so a settlement method of 1 displays
                        // as T1.
                        orderInfos.put("交易时间", TimeUtil.longToString(recordDetailInfo.getBody().getTrans_time(), "yyyy-MM-dd HH:mm"));
                        orderInfos.put("结算方式", "T"+recordDetailInfo.getBody().getSettlement_method());
                        orderInfos.put("结算状态", recordDetailInfo.getBody().getSettle_status_n());
                        orderInfos.put("收款服务", recordDetailInfo.getBody().getBp_name());

                        keyData.add("交易时间");
                        keyData.add("结算方式");
                        keyData.add("结算状态");
                        keyData.add("收款服务");

                        // This local Bundle hides the activity's bundle field inside the callback,
                        // so the puts below go only to the new screen.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "交易详情");
                        bundle.putString("pay_method", recordDetailInfo.getBody().getPay_method());//pay_method收款方式
                        bundle.putString("settlement_method", recordDetailInfo.getBody().getSettlement_method());//settlement_method结算方式
                        // Status is always sent as an empty string from this screen.
                        bundle.putString("status", "");//status交易状态
                        bundle.putString("money", ""+recordDetailInfo.getBody().getTrans_amount());//money交易总金额
                        //商户服务费
                        bundle.putString("merchant_fee", ""+recordDetailInfo.getBody().getMerchant_fee());

                        // The HashMap and the ArrayList behind keyData are both Serializable, so
                        // they can travel in the Bundle; the cast only changes keyData's static
                        // type.
                        bundle.putSerializable("datas", orderInfos); //map 没有序号
                        bundle.putSerializable("keyDatas", (Serializable) keyData);//动态的key的list集合


                        bundle.putSerializable("sign_img", recordDetailInfo.getBody().getSign_img());

                        bundle.putString("merchant_fee", MathUtil.twoNumber(recordDetailInfo.getBody().getMerchant_fee()));
                        bundle.putString("verification_fee", MathUtil.twoNumber(recordDetailInfo.getBody().getVerification_fee()));
                        bundle.putString("actual_fee", ""+recordDetailInfo.getBody().getActual_fee());

                        bundle.putString("deduction_fee", ""+recordDetailInfo.getBody().getDeduction_fee());

                        bundle.putString("acq_merchant_name", recordDetailInfo.getBody().getAcq_merchant_name());
                        bundle.putString("acq_merchant_no", recordDetailInfo.getBody().getAcq_merchant_no());
                        bundle.putString("acq_terminal_no", recordDetailInfo.getBody().getAcq_terminal_no());

                        goActivity(RecordDetailActivity.class, bundle);

                    }
                } catch (Exception e) {
                    showToast(getString(R.string.exception_getdata));
                    e.printStackTrace();
                }
            }

        }, ApiUtil.selectCollectionRecordDetail_url);
    }
}
