/*
 * Lets the user pick a card-reader device, either from a fixed two-entry audio list or from
 * Bluetooth devices found by discovery, then connects to it, reads its serial (KSN), fetches a
 * work key from the server and signs the device in. The constructor builds the list, registers one
 * shared UINotifyListener with PayMangerUtil and, in Bluetooth mode, drops any existing connection
 * and starts discovery. Every device and server event arrives as a numeric code in that listener's
 * switch, which drives the progress dialog, toasts, the version check, signUpApi and the callbacks
 * set through setListenerBind and setConnectListener. dismiss undoes the registrations and the
 * discovery.
 */
package com.albeza.albeza_shop.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.DeviceUpdateProgressAct;
import com.albeza.albeza_shop.adapter.BlueAdapter;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于控制蓝牙设备的
 */
public class DeviceDialog extends Dialog {

    private Context mContext;
    private View _view;
    /**
     * Stays null until an item is clicked or an earlier connection is found in the Bluetooth
     * branch; it is always taken from PayMangerUtil.getPayManger.
     */
    PayManger payManger = null;//用于获取管理设备的数据
    /**
     * Keyed by Bluetooth address so a device that discovery reports more than once is listed only
     * once; dismiss sets it to null.
     */
    ArrayMap<String, BluetoothDevice> hashMap = null;
    private TextView tv_select;
    /**
     * listenerBind and connectListener are optional outside callbacks, called from cases 104 and
     * 102.
     */
    UINotifyListener listenerBind;
    UINotifyListener connectListener;
    PayMangerUtil payMangerUtil;
    /**
     * One listener is registered both with PayMangerUtil and with the current PayManger; the type
     * of object depends on what, e.g. a BluetoothDevice for 200 and a String message for 10, 15,
     * 16 and 102.
     */
    UINotifyListener listener = new UINotifyListener() {
        @Override
        public void onUINotify(int what, Object object) {
            LogUtils.d("what=" + what + "obj=" + object);
            switch (what) {
                case 200:
                    // arrayAdapter exists only in Bluetooth mode, so found devices are ignored in
                    // audio mode.
                    if (arrayAdapter != null) {
                        BluetoothDevice device = (BluetoothDevice) object;
                        LogUtils.d("TAG", "device name = " + device.getName());
                        if (!hashMap.containsKey(device.getAddress())) {
                            arrayAdapter.add(device);
                            hashMap.put(device.getAddress(), device);
                        }

                    }

                    break;
                case 204:
                    LogUtils.d("搜索结束");

                    break;
                case 104:
                    // Closes both dialogs and hands the KSN stored by case 6 to whichever
                    // callbacks are set, each with what 0.
                    dismissProgressDialog();
                    dismiss();
                    if (listenerBind != null) {
                        listenerBind.onUINotify(0, payManger.getKsn());
                    }
                    if (connectListener != null)
                        connectListener.onUINotify(0, payManger.getKsn());

                    break;
                case 14:
                    dismissProgressDialog();
                    break;
                case 206:
                    LogUtils.d("蓝牙断开");
                    dismissProgressDialog();
                    break;
                case 10:
                    // Only the exact message for a failed work key update also drops the device
                    // connection; every message on 10 is shown as a toast.
                    if (("工作秘钥更新失败").equals((String) object)) {
                        payManger.stopConnectionDevice();
                    }
                    dismissProgressDialog();
                    Toast.makeText(mContext, (String) object, Toast.LENGTH_SHORT).show();
                    break;
                case 15:
                    dismissProgressDialog();
                    showToast((String) object);
                    break;
                case 208:
                    showToast("208  插入设备");
                    break;
                case 16:
                    // 16 is also the path signUpApi takes for its failures, so a failed sign-up
                    // closes this dialog and shows the reason.
                    dismissProgressDialog();
                    dismiss();
                    showToast((String) object);
                    break;
                case 102:
                    dismissProgressDialog();
                    dismiss();
                    showToast("绑定机具成功 ");
                    if (listenerBind != null) {
                        // The bind callback gets what 6 with the event's message, unlike the what
                        // 0 and KSN it gets on 104.
                        listenerBind.onUINotify(6, (String) object);
                    }
                    break;
                case 103:
                    dismissProgressDialog();
                    dismiss();
                    showToast("绑定机具失败");
                    break;
                case 6:
                    // For an M35 the event carries a map with softVer and ksn; for any other
                    // device it carries the KSN string itself, which is why every M35 path breaks
                    // before the cast below.
                    if ("M35".equals(payManger.getDeviceNames())) {
                        Map<String, String> map = (Map<String, String>) object;
                        String app_version = map.get("softVer");
                        try {
                            // Both strings are parsed as decimal ints, so leading zeros drop:
                            // "010201" becomes 10201, and a softVer of "010105" (10105) is lower
                            // and opens DeviceUpdateProgressAct instead of signing up.
                            int device_version = Integer.parseInt(app_version);
                            int current_version = Integer.parseInt("010201");
                            if (device_version < current_version) {//版本过低，需进行更新
                                dismissProgressDialog();
                                dismiss();
                                Intent intent = new Intent(mContext, DeviceUpdateProgressAct.class);
                                mContext.startActivity(intent);
                                break;
                            }
                            payManger.setKsn(map.get("ksn"));
                            signUpApi(map.get("ksn"));
                            break;
                        } catch (Exception e) {
                            // A missing or non-numeric softVer throws above, and the device is
                            // then signed up as if its version had passed.
                            e.printStackTrace();
                            payManger.setKsn(map.get("ksn"));
                            signUpApi(map.get("ksn"));
                            break;
                        }
                    }
                    payManger.setKsn((String) object);
                    signUpApi((String) object);
                    break;
                case 13:
                    // Requests the serial again with the same call the audio items make after the
                    // reader is opened.
                    payManger.getSKN();
                    break;
                default:
                    break;
            }
        }
    };
    protected CustomDialog progressDialog;
    protected BlueAdapter arrayAdapter;

    /**
     * Posts the KSN and device name to ApiUtil.work_url, and on a successful header passes the
     * body's deviceSn and workKey to requestPosSignUp. A network error only hides the progress
     * dialog. A failed header, a missing body field or any parse error also stops the connection
     * and reports through case 16.
     */
    private void signUpApi(String ksn) {
        Map<String, String> parms = new HashMap<>();
        parms.put("deviceSn", ksn);
        parms.put("deviceName", payManger.getDeviceNames());
        OkHttpClientManager.postAsyn(ApiUtil.work_url, parms, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(mContext.getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("sign up : response = " + response);
                try {
                    Gson gson = new Gson();
                    // The response is parsed twice: with Gson for the header flag and with
                    // org.json for the body fields.
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(response);
                            JSONObject jsonObject = jsonObject1.getJSONObject("body");
                            String deviceSn = jsonObject.getString("deviceSn");
                            String workKey = jsonObject.getString("workKey");
                            payManger.requestPosSignUp(0, 1, deviceSn, workKey, 3000);//签到
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            payManger.stopConnectionDevice();
                            listener.onUINotify(16, "签到失败");
                        }
                    } else {
                        dismissProgressDialog();
                        payManger.stopConnectionDevice();
                        listener.onUINotify(16, jsonHeader.getHeader().getErrMsg());
                        LogUtils.d("获取工作秘钥失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    payManger.stopConnectionDevice();
                    listener.onUINotify(16, "签到失败");
                }
            }
        });


    }

    public DeviceDialog(Context context) {
        // An empty type selects Bluetooth mode.
        this(context, "");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // _view is inflated in the constructor, which runs before onCreate, so it is already built
        // here.
        setContentView(_view);
        setCanceledOnTouchOutside(false);
        // Dialog宽度设为屏幕宽度的90%
        Window window = getWindow();//获取当前DialogWindow实例
        DisplayMetrics metric = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Only the width changes; for example, a 1080 px wide display gives a 972 px dialog.
        lp.width = (int) (width * 0.9f);
        this.getWindow().setAttributes(lp);  // 设置生效
    }

    public DeviceDialog(Context context, String type) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _view = LayoutInflater.from(context).inflate(R.layout.bluetooth_device_list_dialog, null);
        tv_select = (TextView) _view.findViewById(R.id.tv_select);
        hashMap = new ArrayMap<>();
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        // Registered before any PayManger exists so that discovery events reach the listener;
        // dismiss unregisters it.
        payMangerUtil.registerListener(listener);
        ListView listView = (ListView) _view.findViewById(R.id.discoveredDeviceList);
        // Any type other than "audio", including the empty string from the one-argument
        // constructor, builds the Bluetooth list.
        if ("audio".equals(type)) {
            tv_select.setText("请先插入设备后选择音频设备类型");
            listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new String[]{"音频设备一代", "音频设备二代"}));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fetched again on each click rather than relying on the field set in the
                    // constructor.
                    payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
                    // Row 1 maps to createPayManger(2) and row 0 to createPayManger(1); nothing is
                    // created unless isAudioDeviceConnected reports a reader plugged in.
                    if (position == 1) {//音频二代设备
                        if (payMangerUtil.isAudioDeviceConnected()) {
                            showProgressDialog("打开设备中");
                            payMangerUtil.createPayManger(2);
                            payManger = payMangerUtil.getPayManger();
                            // Audio readers skip connectionDevice: once the listener is attached,
                            // the KSN is requested straight away.
                            payManger.addUINotifyListener(listener);
                            payManger.getSKN();
                        } else {
                            showToast("请插入音频刷卡器");
                        }

                    } else if (position == 0) {
                        if (payMangerUtil.isAudioDeviceConnected()) {
                            showProgressDialog("打开设备中");
                            payMangerUtil.createPayManger(1);
                            payManger = payMangerUtil.getPayManger();
                            payManger.addUINotifyListener(listener);
                            payManger.getSKN();
                        } else {
                            showToast("请插入音频刷卡器");
                        }

                    }
                }
            });
        } else {
            arrayAdapter = new BlueAdapter(context);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Shown before the name check, so it stays up until a listener event dismisses
                    // it.
                    showProgressDialog("打开设备中");
                    BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
                    // Branches are tried top to bottom and the first match picks the PayManger
                    // kind, so the order decides when a name holds more than one marker; some
                    // tests use startsWith and others contains.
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
                    } else if (device.getName().contains("P8")) {
                        payMangerUtil.createPayManger(17);
                    } else if (device.getName().startsWith("TY633")) {
                        payMangerUtil.createPayManger(18);
                    } else if (device.getName().contains("ANF")) {
                        payMangerUtil.createPayManger(19);
                    } else if (device.getName().contains("G30") || device.getName().contains("AF60")) {
                        payMangerUtil.createPayManger(20);
                    } else if (device.getName().contains("K205")) {
                        payMangerUtil.createPayManger(21);
                    } else if (device.getName().contains("M7")) {
                        payMangerUtil.createPayManger(22);
                    } else if (device.getName().contains("WM31")) {
                        payMangerUtil.createPayManger(23);
                    } else if (device.getName().contains("M35")) {
                        payMangerUtil.createPayManger(24);
                    } else if (device.getName().contains("ME32")) {
                        payMangerUtil.createPayManger(25);
                    }
                    payManger = payMangerUtil.getPayManger();
                    // Adding the listener first means that events raised by connectionDevice reach
                    // it.
                    payManger.addUINotifyListener(listener);
                    payManger.connectionDevice(device);
                }
            });
            // Before a new scan, an existing connection is announced as off through the
            // "com.cn.albeza.device.blue" broadcast with state false, closed if a PayManger
            // exists, and the flag is cleared either way.
            if (payMangerUtil.isDeviceConnected()) {
                mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", false));
                payManger = payMangerUtil.getPayManger();
                if (payManger != null) {
                    payManger.stopConnectionDevice();
                    payMangerUtil.setDeviceConnected(false);
                } else {
                    payMangerUtil.setDeviceConnected(false);
                }
            }
            payMangerUtil.startDiscovery();
        }
    }

    @Override
    public void dismiss() {
        // Discovery is cancelled in both modes, although only Bluetooth mode starts it.
        payMangerUtil.cancelDiscovery();
        if (payManger != null) {
            // Undoes the registrations from the item clicks and from the constructor, so a
            // dismissed dialog no longer receives events.
            payManger.removeUINotifyListener(listener);
        }
        if (payMangerUtil != null) {
            payMangerUtil.unregisterListener(listener);
        }
        if (hashMap != null) {
            // After this, hashMap stays null for the rest of the dialog's life.
            hashMap.clear();
            hashMap = null;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    public UINotifyListener getListenerBind() {
        return listenerBind;
    }

    public void setListenerBind(UINotifyListener listenerBind) {
        this.listenerBind = listenerBind;

    }

    public void setConnectListener(UINotifyListener connectListener) {
        this.connectListener = connectListener;
    }


    public void showProgressDialog(String msg) {
        // Created once with the first message; later calls reuse it, so a different msg is not
        // applied.
        if (progressDialog == null) {
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext, msg);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no progress dialog was ever created or it is already hidden, so
        // listener cases can call it at any point.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
