/*
 * Shows an order's payee and amount, connects a card reader through the application-wide
 * PayMangerUtil, and once the reader is connected requests a gather code from the server before
 * opening SwipeHintActivity. initView and onActivityResult both call autoConnect, which starts a
 * Bluetooth scan through searchAndConnectDevice when a ksn is known. The shared listener field
 * receives scan and reader events, matches each found device against the ksn, creates the matching
 * PayManger and connects it. The payManger and payMangerUtil fields are re-read from MyApplication
 * in autoConnect and onResume, so they follow whatever reader the application currently holds.
 * onDestroy removes the listener from both objects so their events stop reaching this activity.
 */
package com.albeza.albeza_shop.activity;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付：自动连接所选刷卡器，连接成功后获取聚合码并进入刷卡
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private LeftRightText lrt_payTo, lrt_tradeAmount;
    private HorizontalItemView hv_deviceSet;
    private ImageView iv_blue;
    private TextView tv_deviceName;
    private Button btn_swipe;
    private AnimationDrawable blueAnim;
    /**
     * deviceName and ksn are set only from the result of MySwipeDeviceActivity. ksn must be
     * non-empty for a scan to start, and its last 10 characters are what Bluetooth device names
     * are matched against.
     */
    private String deviceName, ksn;

    /**
     * Set once a scanned device matches ksn. Later scan results then cannot start a second
     * connection, and the end-of-scan branch uses it to decide whether to report that nothing was
     * found.
     */
    boolean isFoundDev = false;
    PayManger payManger = null;
    /**
     * Holds every device reported during the current scan; it is cleared before each new scan
     * starts.
     */
    public List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    DeviceDialog mBlueDeviceDialog;

    PayMangerUtil payMangerUtil;
    String tempBlueName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_pay;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        lrt_payTo = (LeftRightText) getViewById(R.id.lrt_pay_to);
        lrt_tradeAmount = (LeftRightText) getViewById(R.id.lrt_trade_amount);
        iv_blue = (ImageView) getViewById(R.id.iv_blue);
        blueAnim = (AnimationDrawable) iv_blue.getDrawable();
        hv_deviceSet = (HorizontalItemView) getViewById(R.id.hv_device_set);
        tv_deviceName = (TextView) getViewById(R.id.tv_device_name);
        btn_swipe = (Button) getViewById(R.id.btn_swipe);

        lrt_tradeAmount.setRightText("￥ " + bundle.getString("amount"));

        String accountName = bundle.getString("name");
        String mobile = bundle.getString("mobile");
        String payToStr = "";
        // Masks the payee name by keeping its first character and adding one "*" for each
        // remaining character, so a three-character name becomes its first character plus "**".
        if (!TextUtils.isEmpty(accountName)) {
            payToStr = accountName.substring(0, 1);
            for (int i = 0; i < accountName.length() - 1; i++) {
                payToStr = payToStr + "*";
            }
        }
        if (!TextUtils.isEmpty(mobile)) {
            // Keeps the first 3 digits and everything from index 7 on, so "12345678901" becomes
            // "123****8901". A mobile string shorter than 7 characters would make substring throw.
            payToStr = payToStr + "（" + mobile.substring(0, 3) + "****" + mobile.substring(7) + ")";
        }
        lrt_payTo.setRightText(payToStr);

        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(ksn)) {
            hv_deviceSet.setRightText(deviceName + "-" + ksn);
        }

        autoConnect();
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hv_deviceSet.setOnClickListener(this);
        btn_swipe.setOnClickListener(this);
        setViewOnclickListener(R.id.btn_hand_connect, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hv_device_set:
                // 设置刷卡器
                goActivityForResult(MySwipeDeviceActivity.class, 0);
                break;
            case R.id.btn_swipe:
                //已连接机具时获取聚合码，然后去刷卡
                if(payManger != null && payManger.isDeviceConnected()){
                    // Stores the label in the activity's bundle, the same bundle getGatherCodeApi
                    // later forwards to SwipeHintActivity together with the extras initView read.
                    bundle.putString("deviceName",tv_deviceName.getText().toString());
                    // Sends source "1" and uses the incoming receiveType as the settlement value.
                    getGatherCodeApi("1", bundle.getString("receiveType"));
                } else {
                    showToast("机具未连接");
                }
                break;
            case R.id.btn_hand_connect:
                // This local Bundle shadows the field, so the bundle forwarded on a swipe is left
                // unchanged.
                Bundle bundle = new Bundle();
                bundle.putString("intent_flag", "connect_swipe");
                goActivity(ConnectDeviceActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (resultCode == RESULT_OK && dataIntent != null) {
            deviceName = dataIntent.getStringExtra("device_name");
            ksn = dataIntent.getStringExtra("ksn");
            if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(ksn)) {
                hv_deviceSet.setRightText(deviceName + "-" + ksn);
            }
            // 连接设备
            autoConnect();
        }
    }

    /**
     * 获取聚合码
     */
    private void getGatherCodeApi(String source, String t0orT1) {
        // Reads payManger.getKsn() for the "sn" parameter, so it must only run with a connected
        // reader, as the swipe click checks first.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("settleMent", t0orT1);
        params.put("source", source);
        params.put("sn", payManger.getKsn());
        OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getGatherCodeApi response = " + response);
                dismissProgressDialog();
                // Only the header is inspected: on failure its errMsg is shown; on success the
                // activity's bundle goes to SwipeHintActivity and this activity is handed to
                // AllUtils.addActivity.
                JsonHeader model = new Gson().fromJson(response, JsonHeader.class);
                JsonHeader.HeaderEntity header = model.getHeader();
                if (!header.getSucceed()) {
                    showToast(header.getErrMsg());
                } else {
                        goActivity(SwipeHintActivity.class, bundle);
                    AllUtils.addActivity(OrderPayActivity.this);
                }
            }
        });
    }

    // 连接设备
    private void autoConnect() {
        // Re-reads the shared util and manager on each call, so the connected check in
        // searchAndConnectDevice sees the application's current reader.
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        payManger = payMangerUtil.getPayManger();
        String model = "";
        //音频刷卡器直接打开设备读取KSN，否则搜索并连接蓝牙设备
        if ("SPOS_2".equals(model)) {
            if (payMangerUtil.isAudioDeviceConnected()) {
                showProgressDialog("打开设备中");
                payMangerUtil.createPayManger(7);
                payManger = payMangerUtil.getPayManger();
                payManger.addUINotifyListener(listener);
                payManger.getSKN();
            } else {
                showToast("请插入音频刷卡器");
            }
        } else if ("SPOS".equals(model)) {
            if (payMangerUtil.isAudioDeviceConnected()) {
                showProgressDialog("打开设备中");
                payMangerUtil.createPayManger(6);
                payManger = payMangerUtil.getPayManger();
                payManger.addUINotifyListener(listener);
                payManger.getSKN();
            } else {
                showToast("请插入音频刷卡器");
            }
        } else {
            searchAndConnectDevice();
        }
    }

    /*
    * 搜索并连接设备：未连接设备且已有ksn时开始蓝牙搜索
    * */
    private void searchAndConnectDevice() {
        // Does nothing, and shows no message, when a reader is already connected or no ksn has
        // been chosen.
        if (!(payManger != null && payManger.isDeviceConnected())) {
            if (!TextUtils.isEmpty(ksn)) {
                showProgressDialog("匹配设备中");
                // searchAndConnectDevice shows the progress dialog just before this call. From
                // then on, dismissing that dialog, whether by the user or by any
                // dismissProgressDialog call, cancels the discovery.
                dialogOnDismissListener();
                foundDevices.clear();
                isFoundDev = false;
                // The listener is registered on the util for scan events here; it is added to the
                // PayManger itself only after a matching device has been found.
                payMangerUtil.registerListener(listener);
                payMangerUtil.startDiscovery();// 开始扫描
            }
        }
    }

    /**
     * 刷卡器及蓝牙搜索的事件回调
     */
    UINotifyListener listener = new UINotifyListener() {
        @Override
        public void onUINotify(int what, Object obj) {
            LogUtils.d("what=" + what + "obj=" + obj);
            switch (what) {
                // Connection-success branch: detaches the listener from both manager and util so
                // later events stop arriving, then labels the reader with the formatted name from
                // AllUtils.getShowDeviceName.
                case 104:
                    dismissProgressDialog();
                    if (payManger != null) {
                        payManger.removeUINotifyListener(listener);
                    }
                    if (payMangerUtil != null) {
                        payMangerUtil.unregisterListener(listener);
                    }
                    tv_deviceName.setText(AllUtils.getShowDeviceName(payManger.getKsn()));
                    showToast("设备连接成功");
                    break;
                case 206:
                    LogUtils.d("蓝牙断开");
                    tv_deviceName.setText("");
                    dismissProgressDialog();
                    break;
                case 204:
                    // End of scan: shows "not found" and closes the dialog only when nothing
                    // matched. After a match, the dialog stays open until the connection-success
                    // branch closes it.
                    if (!isFoundDev) {
                        showToast("未搜索到设备");
                        dismissProgressDialog();
                    }
                    LogUtils.d("搜索结束");
                    break;
                case 200:
                    // Appends the new device and then walks the whole list again, re-deriving
                    // tempKsn on each pass; isFoundDev keeps an earlier match from being connected
                    // twice.
                    foundDevices.add((BluetoothDevice) obj);
                    Iterator<BluetoothDevice> it = foundDevices.iterator();
                    while (it.hasNext()) {
                        BluetoothDevice device = it.next();
                        LogUtils.d("foundDevices.get(i).getName()=" + device.getName());
                        // ksn截取规则（截取后10位）
                        if (ksn.length() < 10) {
                            break;
                        }
                        String tempKsn = ksn.substring(ksn.length() - 10, ksn.length());
                        LogUtils.d("TAG", "tempKsn = " + tempKsn);
                        // 蓝牙设备名前面会带有型号字符，根据后10位来匹配
                        if (device.getName().endsWith(tempKsn) && !isFoundDev) {
                            isFoundDev = true;//搜索到该设备
                            // The device name picks the argument for createPayManger. Checks run
                            // in order and the first hit wins. If no name matches, createPayManger
                            // is not called and getPayManger returns whatever the util already
                            // holds.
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
                            // A null manager resets isFoundDev so that a device scanned later can
                            // still match.
                            if (payManger == null) {
                                isFoundDev = false;
                                break;
                            }
                            payManger.addUINotifyListener(listener);
                            payManger.connectionDevice(device);
                        }
                    }
                    break;
                case 6:
                    // Passes the reader's string to signUpApi, which fetches a work key from the
                    // server and signs the reader in.
                    signUpApi((String) obj);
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
                case 13:
                    payManger.getSKN();
                    break;
                case 10:
                    dismissProgressDialog();
                    Toast.makeText(mContext, (String) obj, Toast.LENGTH_SHORT).show();
                    break;
                case 208:
                    // Runs the whole connection flow again from autoConnect.
                    autoConnect();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds its parameters in a fresh map rather than through ApiUtil.getParams. The progress
     * dialog is closed on both the error and the response path. On success it reads body.deviceSn
     * and body.workKey and calls requestPosSignUp with 0, 1, those values and 3 * 1000. A JSON
     * error is only printed, and a failed header is only logged.
     */
    private void signUpApi(String data) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceSn", data);
        params.put("deviceName", payManger.getDeviceNames());
        OkHttpClientManager.postAsyn(ApiUtil.work_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(mContext.getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("sign up : response = " + response);
                JsonHeader model = new Gson().fromJson(response, JsonHeader.class);
                boolean isSucc = model.getHeader().getSucceed();
                if (isSucc) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response).getJSONObject("body");
                        String deviceSn = object.getString("deviceSn");
                        String workKey = object.getString("workKey");
                        payManger.requestPosSignUp(0, 1, deviceSn, workKey, 3 * 1000);// 签到
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    LogUtils.d("获取工作秘钥失败");
                }

            }
        }, ApiUtil.work_url);
    }

    /**
     * 监听对话框消失（停止蓝牙搜索）
     */
    private void dialogOnDismissListener() {
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (payMangerUtil != null)
                    payMangerUtil.cancelDiscovery();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs in onStart and onResume and stops in onPause, so it plays only while
        // the screen is in front.
        blueAnim.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        blueAnim.stop();
    }

    @Override
    protected void onDestroy() {
        if (payMangerUtil != null) {
            payMangerUtil.unregisterListener(listener);
        }
        if (payManger != null) {
            payManger.removeUINotifyListener(listener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        blueAnim.start();
        // Refreshes the shared reader whenever the screen returns. Here the label is the raw ksn,
        // while the connection-success branch shows the name from AllUtils.getShowDeviceName.
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        payManger = payMangerUtil.getPayManger();
        if (payManger != null && payManger.isDeviceConnected()) {
            tv_deviceName.setText(payManger.getKsn());
        } else {
            tv_deviceName.setText("未连接");
        }

    }
}
