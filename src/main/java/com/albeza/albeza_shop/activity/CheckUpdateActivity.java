/*
 * Shows the installed version name and asks the public-data endpoint whether a newer build exists,
 * once on opening and again on each button tap. On a succeeding header, the downFlag, downloadUrl
 * and verDesc fields are copied into AppUpdateUtil's static fields. Then either
 * AppUpdateUtil.doNewVersionUpdate is called or an up-to-date toast is shown. The request is
 * tagged with its URL so that onDestroy can cancel it.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.AppUpdateUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新: 与登录页一样从公共参数接口取版本信息, 需要更新时弹出更新
 */
public class CheckUpdateActivity extends BaseActivity {

    private TextView tv_version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_update;
    }

    @Override
    protected void initView() {
        tv_version = (TextView) getViewById(R.id.tv_version);
        tv_version.setText("当前版本：V" + ConfigPorperties.getInstance().getVersionName());
        checkUpdateApi();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_check_update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdateApi();
            }
        });
    }

    private void checkUpdateApi() {
        Map<String, String> params = ApiUtil.getParams();
        // appType carries the app number held by ConfigPorperties.
        params.put("appType", ConfigPorperties.getInstance().getAppNo());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_pub_data, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("checkUpdateApi response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject headerJson = jsonObject.getJSONObject("header");
                    if (headerJson.getBoolean("succeed")) {
                        // downFlag is read as an int and turned into text, so 1 becomes "1"; the
                        // three static fields are written before the check below, so they keep the
                        // latest reply even when no update is needed.
                        AppUpdateUtil.downFlag = String.valueOf(jsonObject.getInt("downFlag"));
                        AppUpdateUtil.downloadUrl = jsonObject.getString("downloadUrl");
                        AppUpdateUtil.verDesc = jsonObject.getString("verDesc");//版本描述
                        // downFlag 为 "0" 时不需要更新
                        if (!TextUtils.isEmpty(AppUpdateUtil.downFlag) && !"0".equals(AppUpdateUtil.downFlag)) {
                            // Any value other than "0", for example "1" or "2", starts the update
                            // flow.
                            AppUpdateUtil.doNewVersionUpdate(mContext);
                        } else {
                            showToast("当前已是最新版本");
                        }
                    } else {
                        showToast(headerJson.getString("errMsg"));
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught; a missing field such as downloadUrl or verDesc
                    // also throws it, so the reply is treated as bad data after the earlier fields
                    // were already stored.
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.get_pub_data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.get_pub_data);
    }
}
