/*
 * Shows the merchant's recharge coupons and a total amount, both loaded from the server with the
 * merchant number from saved user data. eventOnClick starts the coupon list and count requests,
 * and onResume asks for the count again each time the screen comes back. The two record rows open
 * the buy and sell record screens, and the explain text opens a dialog. The list view and the
 * empty view are switched on the adapter's count after each load, and both requests are cancelled
 * when the activity is destroyed.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.RechargeAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.RechargeAlertDialog;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.AnimationTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements  View.OnClickListener{
    /**
     * Holds recharge coupons; each successful list load adds to it rather than replacing its
     * contents.
     */
    RechargeAdapter rebateAdapter;
    /**
     * Shown when the adapter is empty, with id_swipe_ly hidden at those times.
     */
    LinearLayout ll_empty;
    LinearLayout id_swipe_ly;
    protected ListView listView;
    private AnimationTextView moneyTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initView() {
        rebateAdapter = new RechargeAdapter(mContext);
        ll_empty= (LinearLayout) getViewById(R.id.ll_empty);
        listView= (ListView) getViewById(R.id.listView);
        id_swipe_ly= (LinearLayout) getViewById(R.id.id_swipe_ly);
        listView.setAdapter(rebateAdapter);
        moneyTv=getViewById(R.id.tv_rebate_money);
        getViewById(R.id.layout_gmjl).setOnClickListener(this);
        getViewById(R.id.layout_dkjl).setOnClickListener(this);
        getViewById(R.id.tv_explain).setOnClickListener(this);
    }

    @Override
    protected void eventOnClick() {
        selectCollectionRecord();
        getRechargeCount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_explain:
                RechargeAlertDialog dialog=new RechargeAlertDialog(mContext);
                dialog.show();
                break;
            case R.id.layout_gmjl:
                    goActivity(RechargeBuyActivity.class);
                break;
            case R.id.layout_dkjl:
                    goActivity(RechargeSellActivity.class);
                break;
            default:break;
        }

    }

    /**
     * 获取金额并显示
     */
    private void getRechargeCount() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_rechargecount, params, new OkHttpClientManager.ResultCallback<String>() {
            // Network errors are ignored here, so the amount keeps its previous value.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {

                    Gson gson = new Gson();
                    // The header is read with Gson first, and the body is read with org.json only
                    // after the header reports success.
                    JsonHeader jsonHeader = gson.fromJson(response,
                            JsonHeader.class);
                    // 查询业务返回成功
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    }else{
                        JSONObject jsonObject=new JSONObject(response);
                        JSONObject jsonObject1=jsonObject.getJSONObject("body");
                        int money=jsonObject1.getInt("money");
                        moneyTv.setTextAnimation(money);
                    }

                } catch (Exception e) {
                    // Any parse error, including a missing body or a money value that is not an
                    // int, ends in one generic data error toast.
                    showToast(getString(R.string.data_exception));
                }
            }
        });
    }

    /**
     * 查询充值券列表
     */
    private void selectCollectionRecord(){
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no",UserData.getUserDataInSP().getMerchantNo());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_rechargeCouponList, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                // On a network error the empty view shows only if nothing was loaded before;
                // id_swipe_ly is left as it is.
                if (rebateAdapter.getCount() == 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson
                            .fromJson(response, JsonHeader.class);
                    // 查询业务返回成功
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        String array = jsonObject.getJSONArray("body").toString();
                        Type type = new TypeToken<ArrayList<Recharge>>() {
                        }.getType();
                        // The body array is turned back into text so Gson can map it to a list of
                        // Recharge objects.
                        ArrayList<Recharge> datas = gson.fromJson(array, type);
                        rebateAdapter.addAll(datas);
                        // An empty body with no earlier items hides the list area and shows the
                        // empty view.
                        if (rebateAdapter.getCount() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                            id_swipe_ly.setVisibility(View.GONE);

                        } else {
                            ll_empty.setVisibility(View.GONE);
                            id_swipe_ly.setVisibility(View.VISIBLE);
                        }

                    }

                } catch (Exception e) {
                    // When parsing fails, the view is still switched on whatever the adapter
                    // already holds.
                    if (rebateAdapter.getCount() == 0) {
                        ll_empty.setVisibility(View.VISIBLE);
                        id_swipe_ly.setVisibility(View.GONE);
                    } else {
                        ll_empty.setVisibility(View.GONE);
                        id_swipe_ly.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭请求
        OkHttpClientManager.cancel(ApiUtil.get_rechargeCouponList);
        OkHttpClientManager.cancel(ApiUtil.get_rechargecount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Getting the count again on resume keeps the total current after returning from the
        // record screens.
        getRechargeCount();
    }
}
