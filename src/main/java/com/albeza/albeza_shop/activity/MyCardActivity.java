/*
 * Lists the merchant's bank cards and lets the user open, pay with or delete one. The list is
 * fetched from the server on every onResume, sorted, and handed to the adapter; a tap opens
 * MyCardDetailActivity with the tapped CreditCardInfo. A long press stores the position in option
 * and opens CreditPopActivity for a result. The popup's operate extra then picks quick pay, which
 * forwards its extras plus the card number to CardActivity, or deletion, which asks for
 * confirmation, posts the delete and reloads the list. Every server call shows a progress dialog
 * and dismisses it in both callbacks.
 */
package com.albeza.albeza_shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.CreditCardAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.CreditCardInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:我的信用卡
 */
public class MyCardActivity extends BaseActivity {

    private TitleBar titleBar;
    private ListView lv_creditCard;
    private CreditCardAdapter adapter;
    /**
     * Adapter position of the last long-pressed card. onActivityResult reads it later, against
     * whatever list the adapter holds at that moment.
     */
    private int option;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refunf_alert;//我的信用卡
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.titleBar);
        lv_creditCard = (ListView) getViewById(R.id.lv_credit_card);
        // The adapter starts empty; rows appear only after getAllCreditCardApi succeeds from
        // onResume.
        adapter = new CreditCardAdapter(mContext);
        lv_creditCard.setAdapter(adapter);

    }


    @Override
    protected void eventOnClick() {
        // Adding a card opens AddBindActivity; coming back triggers onResume, which reloads the
        // list.
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(AddBindActivity.class);
            }
        });

        lv_creditCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bundle = new Bundle();
                // The whole CreditCardInfo is passed as a Serializable under card_content, the key
                // MyCardDetailActivity.initView reads.
                bundle.putSerializable("card_content", adapter.getDatas().get(position));
                goActivity(MyCardDetailActivity.class, bundle);
            }
        });
        lv_creditCard.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // is_credit is true when the card has a non-empty effective date, the same test
                // MyCardDetailActivity uses to show its credit section. Returning true consumes
                // the long press so the item click listener does not also fire.
                option = position;
                Intent intent = new Intent(mContext, CreditPopActivity.class);
                bundle = new Bundle();
                String effective_date = adapter.getDatas().get(position).getEffective_date();
                bundle.putString("card_no", adapter.getDatas().get(option).getAccount_no());
                bundle.putBoolean("is_credit", !TextUtils.isEmpty(effective_date));
                intent.putExtras(bundle);
                // Request code 0; onActivityResult tells results apart only by the operate extra.
                startActivityForResult(intent, 0);
                return true;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so option still indexes the list as it was at the
        // long press; the reload in onResume comes after. Any other result code, such as
        // RESULT_CANCELED when the popup is backed out of, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            String operate = data.getStringExtra("operate");
            if ("quick_pay".equals(operate)) {
                // The popup's extras are reused as they are and card_no is added, or overwritten,
                // from the stored position before opening CardActivity.
                bundle = data.getExtras();
                bundle.putString("card_no", adapter.getDatas().get(option).getAccount_no());
                goActivity(CardActivity.class, bundle);
            } else if ("del_card".equals(operate)) {
                final String accountNo = adapter.getDatas().get(option).getAccount_no();
                CustomDialog del_dialog = new CustomDialog(mContext);
                del_dialog.setTitles("提示");
                del_dialog.setMessage("您确定要删除该卡？");
                del_dialog.setNegativeButton("取消", null);
                del_dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card is resolved when the popup returned, not when "确定" is
                        // tapped.
                        delCreditCardApi(accountNo);
                    }
                });
                del_dialog.show();
            }
        }
    }

    /**
     * Sorts the fetched list in place by CreditCardInfo's natural ordering before showing it, so
     * adapter positions, and thus option, follow that order rather than the server's.
     */
    private void setDatas(List<CreditCardInfo> datas) {
        Collections.sort(datas);
        adapter.setList(datas);
    }


    /**
     * Replaces the adapter contents with the merchant's cards.
     */
    private void getAllCreditCardApi() {
        showProgressDialog();//展示dialog
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_bank_card_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("getAllCreditCardApi : response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success body is a JSON array; it is turned back into a string and
                        // parsed by Gson into a CreditCardInfo list. On a failure header the list
                        // is cleared and the server's errMsg shown; on a parse error the old rows
                        // stay and a generic toast appears.
                        JSONArray jb = jsonObject.getJSONArray("body");
                        String jsonArray = jb.toString();
                        Type listType = new TypeToken<ArrayList<CreditCardInfo>>() {
                        }.getType();
                        List<CreditCardInfo> creditCardInfos = gson.fromJson(jsonArray, listType);
                        setDatas(creditCardInfos);
                    } else {
                        adapter.removeAll();
                        showToast(jsonHeader.getHeader().getErrMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.get_bank_card_url);
    }

    /**
     * Deletes by account number; on success the whole list is refetched instead of removing the
     * row locally, so order and positions come fresh from the server. On failure the list is left
     * unchanged.
     */
    private void delCreditCardApi(String accountNo) {
        showProgressDialog();//展示dialog
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("accountNo", accountNo);
        OkHttpClientManager.postAsyn(ApiUtil.del_credit_card_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("getAllCreditCardApi : response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        getAllCreditCardApi();
                    } else {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.del_credit_card_url);
    }

    private void removeWarnApi(String accountNo) {
        showProgressDialog();//展示dialog
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("accountNo", accountNo);
        OkHttpClientManager.postAsyn(ApiUtil.remove_credit_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("removeWarnApi : response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        getAllCreditCardApi();
                    } else {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.remove_credit_url);
    }

    /**
     * Runs on first display and after every return from the detail, add, popup or payment screens,
     * so the list is reloaded each time, with a progress dialog each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAllCreditCardApi();
    }
}
