/*
 * Shows the shopkeeper's masked details and a goods list fetched for the shop id in the incoming
 * bundle, lets the user revise the displayed total, and settles the cart. Settling runs three
 * steps in sequence: shopOrderApi creates an order from the adapter's count and total, its success
 * callback calls billNoApi, and that success opens OrderActivity. Each step stores its results in
 * the shared bundle field, so OrderActivity receives the shop details, order fields and bill
 * number together. Every request shows the progress dialog first and dismisses it in both
 * callbacks.
 */
package com.albeza.albeza_shop.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.GoodsAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.GoodsInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShopOrderModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.ReviseDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能商户界面
 */
public class ShopIndexActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;

    /**
     * totalTv and settleTv are also passed to the GoodsAdapter constructor; totalTv is both the
     * base and the target of a price revision.
     */
    private TextView totalTv, changeTv, settleTv;
    private GoodsAdapter adapter;
    private List<GoodsInfo> goodsList;
    private List<String> data_list;
    private ArrayAdapter<String> arrAdapter;
    private ReviseDialog dialog;

    private LeftRightText merNameLrt, phoneLrt, addLrt;
    private Spinner spinner;

    /**
     * Item count and total are captured as strings when settle is tapped; shopOrderApi sends
     * amount, and its callback copies sum into the bundle.
     */
    private String sum, amount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_index;
    }

    @Override
    protected void initView() {
        listView = getViewById(R.id.lv_shop_home);
        merNameLrt = getViewById(R.id.lrt_Shopkeeper_name);
        phoneLrt = getViewById(R.id.lrt_Shopkeeper_phone);
        addLrt = getViewById(R.id.lrt_Shopkeeper_address);
        spinner = getViewById(R.id.spinner_goods_type);

        totalTv = getViewById(R.id.tv_shop_index_total);
        changeTv = getViewById(R.id.tv_shop_index_change);
        settleTv = getViewById(R.id.tv_shop_index_settle);

        // The name is masked by replacing its first character with an asterisk, e.g. a
        // three-character name shows as * plus its last two characters; the name must be non-null
        // and non-empty, or substring throws.
        phoneLrt.setRightText(CardTools.hidePhoneNumWithStar(bundle.getString("phone")));
        String name = bundle.getString("name");
        merNameLrt.setRightText("*" + name.substring(1));
        addLrt.setRightText(bundle.getString("address"));

    }

    @Override
    protected void eventOnClick() {
        // The adapter starts empty and is filled by the callback in goodsShowApi.
        adapter = new GoodsAdapter(this, totalTv, settleTv);
        goodsList = new ArrayList<>();
        listView.setAdapter(adapter);

        data_list = new ArrayList<>();
        data_list.add("服装休闲类");
        data_list.add("食品类");
        data_list.add("娱乐类");
        data_list.add("房车类");

        arrAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data_list);
        spinner.setAdapter(arrAdapter);

        changeTv.setOnClickListener(this);
        settleTv.setOnClickListener(this);

        goodsShowApi();

        // This fires on any dismissal of the progress dialog, including those in the request
        // callbacks, and cancels requests tagged goods_show_url, the tag goodsShowApi passes as
        // postAsyn's last argument; dismissing before the goods response arrives abandons that
        // fetch.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OkHttpClientManager.cancel(ApiUtil.goods_show_url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shop_index_change://改价
                // The dialog starts from the current total; dialog is a field so the listener
                // below can read the entered price.
                dialog = new ReviseDialog(this, "修改价格", "￥ " + totalTv.getText().toString());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                dialog.setClicklistener(new ReviseDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        // An empty entry leaves the total unchanged, and the dialog is closed in
                        // every case.
                        if (!TextUtils.isEmpty(dialog.getDealPrice())) {
                            double totalPrice = Double.parseDouble(totalTv.getText().toString());
                            double dealPrice = Double.parseDouble(MathUtil.twoNumber(dialog.getDealPrice()));
                            // The accepted range is 80% to 120% of the shown total, e.g. a total
                            // of 50.00 allows 40.00 to 60.00, so 65 is rejected with a toast and
                            // 45 replaces the total. Because the base is the shown text, each
                            // accepted revision moves the range for the next one.
                            if (dealPrice > totalPrice * 1.2 || dealPrice < totalPrice * 0.8) {
                                showToast("成交价不能偏差原价格20%");
                            } else {
                                totalTv.setText(String.valueOf(dealPrice));
                            }
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.tv_shop_index_settle://结算
                // Count and amount are read from the adapter at the moment of settling.
                sum = adapter.getSum() + "";//商品件数
                amount = adapter.getTotalPrice() + "";//商品总额
                shopOrderApi();
                break;
        }
    }

    /**
     * 智能商品获取
     */
    private void goodsShowApi() {
        // The response is checked in two passes: Gson reads the header for success, then org.json
        // walks body.shoplist.content, and Gson converts that array through a TypeToken, because
        // the list's generic type is erased at runtime.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("shopId", bundle.getString("id"));
        OkHttpClientManager.postAsyn(ApiUtil.goods_show_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                Gson gson = new Gson();
                JsonHeader header = gson.fromJson(response, JsonHeader.class);
                if (!header.getHeader().getSucceed()) {
                    showToast(header.getHeader().getErrMsg());
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        String json = object.getJSONObject("body").getJSONObject("shoplist").getJSONArray("content").toString();
                        Type type = new TypeToken<ArrayList<GoodsInfo>>() {
                        }.getType();
                        List<GoodsInfo> datas = gson.fromJson(json, type);
                        adapter.addAll(datas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, ApiUtil.goods_show_url);
    }

    /**
     * 智能商品生成订单
     */
    private void shopOrderApi() {
        showProgressDialog();
        // Sends the stored merchantNo and the amount captured at settle time; this callback is
        // typed ShopOrderModel, so it receives an already parsed response.
        Map<String, String> params = ApiUtil.getParams();
        //商户编号
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        //交易金额
        params.put("amount", amount);
        OkHttpClientManager.postAsyn(ApiUtil.shop_order_url, params, new OkHttpClientManager.ResultCallback<ShopOrderModel>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(ShopOrderModel response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                JsonHeader.HeaderEntity header = response.getHeader();
                if (!header.getSucceed()) {
                    showToast(header.getErrMsg());
                } else {
                    // Order fields go into the shared bundle before billNoApi runs, so they reach
                    // OrderActivity with the bill number; sum comes from the field, not from the
                    // response.
                    ShopOrderModel.BodyEntity body = response.getBody();
                    bundle.putString("amount", body.getAmount());//计价金额
                    bundle.putString("sum", sum);//商品件数
                    bundle.putString("accountName", body.getAccountName());//开户名
                    bundle.putString("merchantName", body.getMerchantNo());//商户名称
                    bundle.putString("orderId", body.getOrderId());//订单号
                    bundle.putString("mobile", body.getMobile());//预留手机号
                    //生成账单
                    billNoApi();
                }
            }
        });
    }

    /**
     * 获取收款账单号
     */
    private void billNoApi() {
        showProgressDialog();
        // Runs only after a successful order response and uses the stored phone as userName.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());

        params.put("userName", UserData.getUserDataInSP().getPhone());
        OkHttpClientManager.postAsyn(ApiUtil.bill_no_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                Gson gson = new Gson();
                JsonHeader header = gson.fromJson(response, JsonHeader.class);
                if (!header.getHeader().getSucceed()) {
                    showToast(header.getHeader().getErrMsg());
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The bill number is read from body.orderId and stored as billno, separate
                        // from the order's own orderId already in the bundle; a missing key shows
                        // the data error toast and stays on this screen.
                        String billNo = object.getJSONObject("body").getString("orderId");
                        bundle.putString("billno", billNo);//获取交易单号后，跳转到订单立即跳转到收银
                        goActivity(OrderActivity.class, bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.exception_getdata));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
