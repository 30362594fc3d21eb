/*
 * Settings-style screen that routes four taps: feedback and update checks open other activities,
 * contact shows a call dialog, and exit logs the user out. The contact path either uses the
 * default phone string or first posts the user's phone to the help endpoint and shows the number
 * the server returns in body.Information. Confirming the call dialog dials directly when
 * CALL_PHONE is granted, otherwise it opens an app-details settings page. Exit disconnects the
 * payment device if connected, clears stored user data, sends a local exit broadcast, opens
 * LoginActivity and finishes this screen.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.albeza.box.alipay.CustomApplcation;
import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private CustomDialog exitDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.hv_feedback).setOnClickListener(this);
        getViewById(R.id.hv_update_version).setOnClickListener(this);
        getViewById(R.id.hv_contact_we).setOnClickListener(this);
        setViewOnclickListener(R.id.btn_exit, this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hv_feedback:
                goActivity(FeedBackActivity.class);
                break;
            case R.id.hv_update_version:
                goActivity(CheckUpdateActivity.class);
                break;
            case R.id.hv_contact_we:
                // Without a merchant number the help request is skipped and the dialog shows the
                // default number from resources.
                if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
                    showHelpDialog(null);
                } else {
                    getHelpApi();
                }
                break;
            case R.id.btn_exit:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty information falls back to the lib_phone string; the chosen number is
     * captured by the confirm listener and used in a tel: URI when dialing.
     */
    private void showHelpDialog(String information) {
        CustomDialog customDialog = new CustomDialog(mContext);
        String phone;
        if (!TextUtils.isEmpty(information)) {
            phone = information;
        } else {
            phone = getString(R.string.lib_phone);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("客服电话:").append(phone).append("\n").
                append("工作日:9:00-20:00").append("\n").
                append("非工作日:9:00-18:00").append("\n").
                append("是否拨打？");
        customDialog.setTitles("联系我们").setMessage(sb).
                setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission is checked at tap time; when it is missing the user is sent
                        // to the settings page instead of dialing, so they must open the dialog
                        // and confirm again after granting it.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            showToast("请先设置拨打电话权限");
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", "com.albeza.albeza_shop_zhzf", null);
                            intent.setData(uri);
                            startActivity(intent);
                        } else {
                            // ACTION_CALL places the call immediately without the dialer's
                            // confirmation step, which is why CALL_PHONE must be granted first.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            mContext.startActivity(intent);
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    private void showExitDialog() {
        // Built on the first exit tap and reused afterwards; the isShowing check below keeps a
        // second tap from showing it twice.
        if (exitDialog == null) {
            exitDialog = DialogUtil.getDoubleCustomDialog(mContext, "温馨提醒", "您确定要退出吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //断开设备
                    PayMangerUtil payMangerUtil = CustomApplcation.getInstance().getPayMangerUtil();
                    // The device is stopped only when the util reports a connection, and the
                    // connected flag is then cleared so later checks see it as disconnected.
                    if (payMangerUtil.isDeviceConnected()) {
                        LogUtils.d("payManger.isDeviceConnected() 断开设备");
                        PayManger payManger = payMangerUtil.getPayManger();
                        if (payManger != null) {
                            payManger.stopConnectionDevice();
                            payManger.setDeviceConnected(false);
                        }
                    }
                    // User info is removed first, then the exit broadcast is sent;
                    // LocalBroadcastManager delivers it only to receivers in this process
                    // registered for this exact action string.
                    UserData.removeUserInfo();//清缓存
                    // 发送退出广播
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.exit_app"));
                    // 跳转到登录界面
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // finish() after starting login removes this screen, so Back does not return
                    // to it.
                    startActivity(intent);
                    finish();
                }
            });
        }

        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * Posts the stored phone number with the shared base params; the progress dialog opened here
     * is dismissed in both callbacks before anything else is shown.
     */
    private void getHelpApi() {
        showProgressDialog();//展示dialog
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobilephone", UserData.getUserDataInSP().getPhone());
        OkHttpClientManager.postAsyn(ApiUtil.get_help_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // On a network failure only a toast appears; no call dialog is shown, not even
                // with the default number.
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();//隐藏dialog
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    // JsonHeader maps only the header, so the body is read with a second org.json
                    // parse; a missing body or Information key throws and ends in the
                    // data_exception toast with no dialog. A non-success header shows the dialog
                    // with the default number.
                    if (jsonHeader.getHeader().getSucceed()) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jb = jsonObject.getJSONObject("body");
                        String iformation = jb.getString("Information");
                        showHelpDialog(iformation);
                    } else {
                        showHelpDialog(null);
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.data_exception));
                }
            }
        });
    }
}
