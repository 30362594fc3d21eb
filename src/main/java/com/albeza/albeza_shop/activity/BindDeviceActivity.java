/*
 * Binds a card reader to the merchant's account. A connect button opens ConnectDeviceActivity for
 * a result, which returns the device's KSN under "_ksn". The bind button then posts the merchant
 * number, that KSN and the bpid received in the launching bundle. On success the screen returns
 * RESULT_OK to its caller and closes. The pending bind request is tagged with its URL so that
 * onDestroy can cancel it.
 */
package com.albeza.albeza_shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView mTvDeviceNo;
    /**
     * Set only from ConnectDeviceActivity's result. The bind button rejects an empty value.
     */
    private String ksn;
    private PayManger payManger;
    /**
     * Id passed in by the caller's bundle under "bpid" and sent as bpId.
     */
    private String bpid = "";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_device;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        mTvDeviceNo = getViewById(R.id.tv_device_no);
        payManger = PayMangerUtil.getInstance().getPayManger();
        // An already-connected device's KSN is only displayed here and is not stored in ksn.
        // Binding therefore still requires going through the connect screen.
        if (payManger != null && payManger.isDeviceConnected()) {
            mTvDeviceNo.setText(payManger.getKsn());
        }
        bpid = bundle.getString("bpid");
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_hand_connect, this);
        setViewOnclickListener(R.id.btn_bind, this);
    }

    @Override
    public void onClick(View view) {
        Bundle mBundle;
        switch (view.getId()) {
            case R.id.btn_hand_connect: //连接硬件
                mBundle = new Bundle();
                mBundle.putString("intent_flag", "connect_into");
                // Request code 100 is the case handled in onActivityResult.
                goActivityForResult(ConnectDeviceActivity.class, mBundle, 100);
                break;
            case R.id.btn_bind://绑定设备
                if (TextUtils.isEmpty(ksn)) {
                    showToast("请先连接机具");
                } else {
                    bindDeviceApi();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as backing out of the connect screen, is ignored and keeps
        // any earlier KSN.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                ksn = data.getStringExtra("_ksn");
                // A null extra leaves the label showing its previous value.
                if (ksn != null) {
                    mTvDeviceNo.setText(ksn);
                }
                break;
        }
    }

    //绑定设备接口
    public void bindDeviceApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("sn", ksn);
        params.put("bpId", bpid);
        OkHttpClientManager.postAsyn(ApiUtil.bind_device_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                try {
                    dismissProgressDialog();
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    // The server's message is shown whether the bind succeeded or not. Only
                    // success reports RESULT_OK and finishes.
                    showToast(header.getHeader().getErrMsg());
                    if (header.getHeader().getSucceed()) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        },ApiUtil.bind_device_url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request tagged with the bind URL is cancelled when the screen is destroyed.
        OkHttpClientManager.cancel(ApiUtil.bind_device_url);
    }
}
