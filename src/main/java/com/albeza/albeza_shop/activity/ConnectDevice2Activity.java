/*
 * Lets the user pick a card-swipe reader and connect to it over Bluetooth, showing the connected
 * reader's KSN. Choosing a device in MySwipeDeviceActivity returns a name and ksn to
 * onActivityResult, which calls autoConnect; that starts a Bluetooth search through the shared
 * PayMangerUtil. The single listener matches each found device's name against the last ten ksn
 * characters, creates the matching PayManger and connects. The same listener also handles the
 * connection result, KSN fetch, work-key request through signUpApi, sign-up results, scan end and
 * disconnection. The listener is registered before discovery and removed on connection success,
 * connection failure and destroy.
 */
package com.albeza.albeza_shop.activity;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.DeviceDialog;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device row opens the picker, the name label opens the manual connect screen, and two small
 * animations run while the screen is visible.
 */
public class ConnectDevice2Activity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private HorizontalItemView hv_deviceSet;
    private TextView tv_deviceName;
    private ImageView iv_blue;
    private ImageView iv_voice;

    /**
     * Both stay null until the picker returns a result; ksn is then the key used to match scanned
     * Bluetooth names.
     */
    private String deviceName;
    private String ksn;
    /**
     * Guards the search so that only the first device whose name matches gets a connection
     * attempt.
     */
    private boolean isFoundDev = false;//是否扫描到设备
    private PayManger payManger = null;//设备管理类
    private PayMangerUtil payMangerUtil;//工具类
    private DeviceDialog mDeviceDialog;

    /**
     * Grows with every scan event of one search and is cleared when a new search starts.
     */
    public List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();//扫描到的设备

    AnimationDrawable blueAnim;  //小蓝牙动画
    AnimationDrawable voiceAnim;  //音频动画

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connec_2_device;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        hv_deviceSet = getViewById(R.id.hv_device_set);
        tv_deviceName = getViewById(R.id.tv_device_name);
        iv_blue = getViewById(R.id.iv_blue);
        // The cast requires the layout's image to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        blueAnim = (AnimationDrawable) iv_blue.getDrawable();
        iv_voice = getViewById(R.id.iv_voice);
        voiceAnim = (AnimationDrawable) iv_voice.getDrawable();

        // Shows "name-ksn" only when both values are set, e.g. "M188" and "123" give "M188-123".
        if(!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(ksn)){
            hv_deviceSet.setRightText(deviceName + "-" + ksn);
        }
    }

    @Override
    protected void eventOnClick() {
        hv_deviceSet.setOnClickListener(this);
        tv_deviceName.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        blueAnim.start();
        voiceAnim.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped while hidden; onResume starts both animations again when the screen returns.
        blueAnim.stop();
        voiceAnim.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        blueAnim.start();
        voiceAnim.start();
        // The manager is fetched fresh on every resume, so the label also reflects a connection
        // made on ConnectDeviceActivity.
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        payManger = payMangerUtil.getPayManger();
        if (payManger != null && payManger.isDeviceConnected()) {
            tv_deviceName.setText(payManger.getKsn());
        } else {
            tv_deviceName.setText("未连接");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hv_device_set:
                // 选择刷卡设备
                goActivityForResult(MySwipeDeviceActivity.class, 3);
                break;
            case R.id.tv_device_name:
                // 连接设备
                Bundle bundle = new Bundle();
                bundle.putString("intent_flag", "connect_swipe");
                goActivity(ConnectDeviceActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                deviceName = data.getStringExtra("device_name");
                ksn = data.getStringExtra("ksn");
                // An empty name or ksn leaves the label as it is and skips connecting.
                if(!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(ksn)){
                    hv_deviceSet.setRightText(deviceName + "-" + ksn);
                    // 自动连接设备
                    autoConnect();
                }
            }
        }
    }

    /**
     * 选择设备后，自动连接设备
     */
    private void autoConnect(){
        // Refreshes both references from MyApplication so the search works with the current shared
        // manager.
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        payManger = payMangerUtil.getPayManger();

        String model = "";
        if ("SPOS_2".equals(model)) {
            if (payMangerUtil.isAudioDeviceConnected()) {
                showProgressDialog("打开设备中");
                payMangerUtil.createPayManger(7);
                payManger = payMangerUtil.getPayManger();
                payManger.addUINotifyListener(listener);
                payManger.getSKN();//获取设备ksn
            } else {
                showToast("请插入音频刷卡器");
            }
        } else if ("SPOS".equals(model)) {
            if (payMangerUtil.isAudioDeviceConnected()) {
                showProgressDialog("打开设备中");
                payMangerUtil.createPayManger(6);
                payManger = payMangerUtil.getPayManger();
                payManger.addUINotifyListener(listener);
                payManger.getSKN();//获取设备ksn
            } else {
                showToast("请插入音频刷卡器");
            }
        } else {
            searchAndConnectDevice();
        }
    }

    private void searchAndConnectDevice() {
        // Nothing is done if a reader is already connected or the ksn is empty, because name
        // matching needs the ksn.
        if (payManger == null || !payManger.isDeviceConnected()) {
            if (!TextUtils.isEmpty(ksn)) {
                showProgressDialog("匹配设备中");
                // Set before discovery starts, so closing the progress dialog cancels the running
                // search.
                dialogOnDismissListener();
                foundDevices.clear();
                isFoundDev = false;
                // The listener must be registered before startDiscovery, or the first scan events
                // would be missed.
                payMangerUtil.registerListener(listener);
                // An existing link is dropped first; discovery then starts in either case.
                if (payMangerUtil.isDeviceConnected()) {//如果有蓝牙连接进先断开
                    payManger = payMangerUtil.getPayManger();
                    if (payManger != null) {
                        payManger.stopConnectionDevice();
                        payMangerUtil.setDeviceConnected(false);
                    }
                }
                payMangerUtil.startDiscovery();
            }
        }
    }

    UINotifyListener listener = new UINotifyListener() {
        @Override
        public void onUINotify(int what, Object object) {
            LogUtils.d("what=" + what + "obj=" + object);
            switch (what) {
                case 200://扫描到设备
                    BluetoothDevice bd = (BluetoothDevice) object;
                    // Each new device is appended and the whole list is checked again. isFoundDev
                    // is set only here and cleared when a new search starts, so at most one
                    // connection is attempted per search.
                    foundDevices.add(bd);
                    for (BluetoothDevice device : foundDevices) {

                        LogUtils.d("foundDevices.get(i).getName()=" + device.getName());
                        // A ksn shorter than ten characters can match no device; the loop ends,
                        // isFoundDev stays false and the scan-end event reports that nothing was
                        // found.
                        if (ksn.length() < 10) {// 如果ksn长度小于10位，则不能配对
                            break;
                        }
                        // Takes the last ten characters, e.g. ksn "ABC0123456789" gives
                        // "0123456789", which matches a device named "M188-0123456789".
                        String tempKsn = ksn.substring(ksn.length() - 10, ksn.length());
                        LogUtils.d("TAG", "tempKsn = " + tempKsn);
                        if (device.getName().endsWith(tempKsn) && !isFoundDev) {
                            isFoundDev = true;
                            // Checks run in order and the first hit wins, so a name matching
                            // several patterns gets the earliest type.
                            if (device.getName().startsWith("M188")) {
                                payMangerUtil.createPayManger(3);
                            } else if (device.getName().startsWith("TY63250")) {
                                payMangerUtil.createPayManger(4);
                            } else if (device.getName().contains("ME15")) {
                                payMangerUtil.createPayManger(5);
                            } else if (device.getName().contains("P27")) {
                                payMangerUtil.createPayManger(6);
                            } else if (device.getName().startsWith("M198")) {
                                payMangerUtil.createPayManger(7);
                            } else if (device.getName().contains("YPOS_10") || device.getName().contains("TY711") || device.getName().contains("MP46")) {
                                payMangerUtil.createPayManger(8);
                            } else if (device.getName().contains("YPOS_8") || device.getName().contains("MiniPOS")) {
                                payMangerUtil.createPayManger(9);
                            } else if (device.getName().contains("M368")) {
                                payMangerUtil.createPayManger(16);
                            } else if (device.getName().contains("ME32")) {
                                payMangerUtil.createPayManger(25);
                            }
                            payManger = payMangerUtil.getPayManger();
                            // With no manager, the flag is cleared so another matching device in a
                            // later scan event of the same search can still be tried.
                            if (payManger == null) {
                                isFoundDev = false;
                                break;
                            }
                            payManger.addUINotifyListener(listener);
                            // The connection result comes back to this same listener as a success
                            // or failure event.
                            payManger.connectionDevice(device);
                        }
                    }
                    break;
                case 10://连接失败
                    dismissProgressDialog();
                    // On both success and failure the listener is detached from the manager and
                    // the util, so later events of this search no longer reach the screen.
                    if (payManger != null) {
                        payManger.removeUINotifyListener(listener);
                    }
                    if (payMangerUtil != null) {
                        payMangerUtil.unregisterListener(listener);
                    }
                    Toast.makeText(mContext, (String) object, Toast.LENGTH_SHORT).show();
                    break;
                case 104://连接成功
                    dismissProgressDialog();
                    if (payManger != null) {
                        payManger.removeUINotifyListener(listener);
                    }
                    if (payMangerUtil != null) {
                        payMangerUtil.unregisterListener(listener);
                    }
                    // Shows the connected Bluetooth name in display form through AllUtils.
                    tv_deviceName.setText(AllUtils.getShowDeviceName(payManger.getTempBlueName()));
                    showToast("设备连接成功");
                    break;
                case 13://获取设备ksn
                    // Requests the reader's KSN in response to this event; signing up needs the
                    // KSN.
                    payManger.getSKN();
                    break;
                case 6://签到
                    // The event object is the KSN string, which is sent to the server for a work
                    // key.
                    signUpApi((String) object);
                    break;
                case 102:
                    dismissProgressDialog();
                    showToast("绑定机具成功 ");
                    break;
                case 103:
                    dismissProgressDialog();
                    showToast("绑定机具失败");
                    break;
                case 16:
                    dismissProgressDialog();
                    showToast("签到失败");
                    break;
                case 204://扫描结束
                    // Only reports failure when no device matched; after a match the dialog stays
                    // open until the connection result arrives.
                    if (!isFoundDev) {
                        showToast("未搜索到设备");
                        dismissProgressDialog();
                    }
                    LogUtils.d("搜索结束");
                    break;
                case 206://蓝牙断开
                    LogUtils.d("蓝牙断开");
                    // Closing the dialog also fires its dismiss listener, which cancels discovery
                    // if one was set.
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 获取工作秘钥并签到
     *
     * @param ksn 上传ksn参数
     */
    private void signUpApi(String ksn) {
        // The ksn parameter is the KSN reported by the reader, not the field set by the picker.
        showToast("获取工作秘钥");
        Map<String, String> params = new HashMap<>();
        params.put("deviceSn", ksn);
        // The reader's device names are sent along with the KSN.
        params.put("deviceName", payManger.getDeviceNames());
        OkHttpClientManager.postAsyn(ApiUtil.work_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Network errors close the progress dialog and show the generic network
                        // message.
                        dismissProgressDialog();
                        showToast(mContext.getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("sign up : response = " + response);
                        // The header is read with Gson and the body again with org.json. A missing
                        // body field closes any progress dialog and shows a message.
                        JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                        // Only a succeeded header leads to sign-up; any other header closes the
                        // dialog with the same failure message as a parse error.
                        if (jsonHeader.getHeader().getSucceed()) {
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONObject body = json.getJSONObject("body");
                                String deviceSn = body.getString("deviceSn");
                                String workKey = body.getString("workKey");
                                // Hands the server's deviceSn and workKey to the reader; the
                                // sign-up outcome returns to the listener as a later event.
                                payManger.requestPosSignUp(0, 1, deviceSn, workKey, 3000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                                showToast("获取工作秘钥失败");
                            }
                        } else {
                            LogUtils.d("获取工作秘钥失败");
                            dismissProgressDialog();
                            showToast("获取工作秘钥失败");
                        }
                    }
                }, ApiUtil.work_url);
    }

    @Override
    protected void onDestroy() {
        // Both registrations are removed before the activity goes away, so reader events no longer
        // update its views.
        if (payManger != null) {
            payManger.removeUINotifyListener(listener);
        }
        if (payMangerUtil != null) {
            payMangerUtil.unregisterListener(listener);
        }
        super.onDestroy();
    }

    private void dialogOnDismissListener() {
        // Relies on progressDialog being non-null; searchAndConnectDevice calls this right after
        // showProgressDialog. Any dismissal, including closing after a successful connection,
        // cancels discovery.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (payMangerUtil != null) {
                    payMangerUtil.cancelDiscovery();
                }
            }
        });
    }
}
