/*
 * Shows the terminals already bound to the payment service named by the bpid extra, and lets the
 * user open BindDeviceActivity to bind another one. initView reads the extras, attaches the list
 * adapter and runs the first query. A successful bind result runs the same query again, so the
 * list refreshes. Each query posts the merchant number and bpid. On a succeeding header it
 * replaces the adapter's list with the returned terminals; otherwise it shows a toast. The request
 * is tagged with its URL so that onDestroy can cancel a reply still in flight.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.BindingMachineAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.TerListInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 收款服务已绑定的机具; 依赖机具的服务可绑定新机具
 */
public class BindingMachineActivity extends BaseActivity {

    /**
     * Request code that marks results coming back from BindDeviceActivity; onActivityResult
     * refreshes only when it matches.
     */
    private static final int REQUEST_BIND = 100;

    private BindingMachineAdapter adapter;
    /**
     * Payment service id from the launching bundle; it is sent with every query and passed on to
     * BindDeviceActivity.
     */
    private String bpid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_binding_machine;
    }

    @Override
    protected void initView() {
        bpid = bundle.getString("bpid");
        ListView listView = (ListView) getViewById(R.id.lv_binding_machine);
        adapter = new BindingMachineAdapter(mContext);
        listView.setAdapter(adapter);
        // rely_hardware 为 "0" 的服务不使用机具
        if ("0".equals(bundle.getString("rely_hardware"))) {
            // Only the bind button is hidden; the already-bound list is still queried and shown.
            getViewById(R.id.btn_binding_machine).setVisibility(View.GONE);
        }
        boundTerminalApi();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_binding_machine, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("bpid", bpid);
                goActivityForResult(BindDeviceActivity.class, mBundle, REQUEST_BIND);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑定成功后刷新列表
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            // Only a RESULT_OK reply to REQUEST_BIND queries again; a cancelled bind leaves the
            // current list untouched.
            boundTerminalApi();
        }
    }

    /**
     * 查询已绑定的机具
     */
    private void boundTerminalApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("bpId", bpid);
        // The trailing argument is this call's tag, the same URL that onDestroy cancels.
        OkHttpClientManager.postAsyn(ApiUtil.bind_device_qurey_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("boundTerminalApi : response = " + response);
                try {
                    TerListInfo terListInfo = new Gson().fromJson(response, TerListInfo.class);
                    // A parse failure, or a null response, header or body, throws into the catch
                    // below, which shows the generic data-error toast instead of crashing.
                    if (!terListInfo.getHeader().getSucceed()) {
                        showToast(terListInfo.getHeader().getErrMsg());
                    } else {
                        adapter.setList(terListInfo.getBody().getTerList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.bind_device_qurey_url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.bind_device_qurey_url);
    }
}
