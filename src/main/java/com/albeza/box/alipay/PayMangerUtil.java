/*
 * Holds app-wide card-reader state in one lazily created instance. It picks a reader-specific
 * PayManger from a numeric type code, and it turns Bluetooth on, scans and bonds through the
 * default adapter. While startListening has the inner receiver registered, it turns system
 * broadcasts into SwipeConfig event codes for the registered UINotifyListener. Broadcasts it turns
 * into codes include found devices whose names match known readers, adapter and scan changes, and
 * ACL or headset-plug connection changes. Connection changes also update deviceConnected, push it
 * into the current PayManger and rebroadcast it. getPayManger needs createPayManger to have set
 * apptag first, and destroy clears apptag.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 刷卡器的管理类，统一管理
 */
public class PayMangerUtil {
    /**
     * Context used to register and unregister receiver_ and to send the connection broadcasts.
     */
    private Context mContext;
    /**
     * One receiver object for the whole instance, so stopListening unregisters the same object
     * startListening registered.
     */
    private BlueBroadcastReceiver receiver_ = new BlueBroadcastReceiver();
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile PayMangerUtil instance = null;
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by ACL connect or disconnect and by headset unplug in the receiver, or by
     * setDeviceConnected; the receiver copies each change into payManger.
     */
    private boolean deviceConnected = false;
    private boolean audioDeviceConnected = false;
    /**
     * Last type code given to createPayManger; -1 means none, and then getPayManger returns
     * payManger as it is, possibly null, without creating one.
     */
    private int apptag = -1;
    private PayManger payManger;
    /**
     * Holds at most one listener after registerListener, which empties the list before adding.
     */
    private List<UINotifyListener> listeners = new ArrayList<UINotifyListener>();
    /**
     * Keeps receiver_ from being registered twice or unregistered while not registered; both
     * methods that flip it are synchronized.
     */
    private boolean isListening_;
    private PayMangerUtil(){
        mContext = CustomApplcation.getInstance();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static PayMangerUtil getInstance() {
        if (instance == null) {
            synchronized (PayMangerUtil.class) {
                if (instance == null) {
                    instance = new PayMangerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the manager only when a code is stored and the field is null: with apptag 3 and
     * payManger null, this calls createPayManger(3), which stores CJS3_PayManger set to the M188
     * model name.
     */
    public PayManger getPayManger() {
        if(apptag!=-1){
            if(payManger==null){
                createPayManger(apptag);
            }
        }
        return payManger;
    }
    /**
     * deviceType is a reader type code. Codes 3, 7 and 16 share the CJS3_PayManger
     * singleton and differ only by setDeviceName, so switching between them retargets the same
     * object. A code with no case still updates apptag but leaves payManger unchanged.
     */
    public void createPayManger(int deviceType){
        // Stored before the switch so getPayManger can rebuild with the same code later, even for
        // a code the switch does not handle.
        this.apptag = deviceType;
        switch (deviceType) {
            case 1:
                payManger = CJS_PayManger.getInstance();
                break;
            case 2:
                payManger = CJS2_Itron_PayManger.getInstance();
                break;
            case 3: //M188 蓝牙
                payManger = CJS3_PayManger.getInstance();
                payManger.setDeviceName(SwipeConfig.Device_M188_MODEL);
                break;
            case 4: //TY63250
                payManger = CJS3_TY_PayManger.getInstance(SwipeConfig.Device_TY63250_MODEL);
                break;
            case 5: //ME15
                payManger = CJS3_Newland_PayManger.getInstance(SwipeConfig.Device_ME15_MODEL);
                break;
            case 6: //P27
                payManger = CJS3_SaiFu_PayManger.getInstance(SwipeConfig.Device_SAIFU_P27);
                break;
            case 7: //M198
                payManger = CJS3_PayManger.getInstance();
                payManger.setDeviceName(SwipeConfig.Device_M198);
                break;
            case 8: //YPOS_10
                payManger = YLST_TY_PayManger.getInstance();
                break;
            case 9: //YPOS_8
                payManger = YLST_Newland_PayManger.getInstance(SwipeConfig.Device_ME30_MODEL);
                break;
            case 16: //M368 蓝牙
                payManger = CJS3_PayManger.getInstance();
                payManger.setDeviceName(SwipeConfig.Device_M368_CN);
                break;
            case 17: //P8
                payManger = CJS3_SaiFu_PayManger.getInstance(SwipeConfig.Device_SAIFU_P8);
                break;
            case 18: //TY63256
                payManger = CJS3_TY_PayManger.getInstance(SwipeConfig.Device_TY63256);
                break;
            case 19: //ANFPOS
                payManger = ANFPOS_PayManger.getInstance(SwipeConfig.Device_ANFPOS);
                break;
            case 20: //G30
                payManger = ANFPOS_PayManger.getInstance(SwipeConfig.Device_G30);
                break;
            case 21: //K205
                payManger = XGDPOS_PayManger.getInstance(SwipeConfig.Device_K205);
                break;
            case 22: //M7
                payManger = ITRON_M7_PayManager.getInstance(SwipeConfig.Device_M7_CN);
                break;
            case 23: //WM31
                payManger = CJS3_SaiFu_PayManger.getInstance(SwipeConfig.Device_SAIFU_WM31);
                break;
            case 24: // M35
                payManger= LIANDI_PayManger.getInstance(SwipeConfig.Device_LIANDI_M35_CN);
                break;
            case 25: // ME32
                payManger = YLST_Newland_PayManger.getInstance(SwipeConfig.Device_ME32_CN);
                break;
        }
    }
    /**
     * Clears apptag, then destroys the current manager; the payManger field itself keeps its
     * value.
     */
    public void destroy(){
        apptag = -1;
        if(payManger!=null) payManger.destroy();
    }
    public boolean enable(){
        try {
            // 启用蓝牙
            if(!mBluetoothAdapter.isEnabled()) mBluetoothAdapter.enable();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Pay", "打开蓝牙异常");
        }
        // Returns true even when the exception branch ran.
        return true;
    }
    //开始搜索
    public boolean startDiscovery() {
        // 如果蓝牙正在搜索，则先取消搜索
        if (mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }

        Log.d("Pay", "开始搜索蓝牙");

        // 开始搜索
        return mBluetoothAdapter.startDiscovery();
    }
    public boolean cancelDiscovery(){
        if (mBluetoothAdapter.isDiscovering()){
            Log.d("Pay", "取消搜索蓝牙");
            mBluetoothAdapter.cancelDiscovery();
        }
        // Returns true whether or not a scan was running.
        return true;
    }
    public void connect(BluetoothDevice device){
        // Scanning is stopped before bonding, since an active scan competes with connection setup.
        mBluetoothAdapter.cancelDiscovery();
        try {

            // createBond is found by reflection and invoked on the device; any failure is only
            // printed, and the caller learns of a connection later through ACTION_ACL_CONNECTED in
            // the receiver.
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");

            createBondMethod.invoke(device);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

    synchronized public void startListening() {
        if (!isListening_) {

            // Each action added here has a branch in BlueBroadcastReceiver.onReceive; an action
            // added without a matching branch would be delivered and ignored.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 连接断开
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);    // 连接成功
            filter.addAction(Intent.ACTION_HEADSET_PLUG);

            // ACTION_HEADSET_PLUG is sticky, so registering delivers its current state at once;
            // onReceive checks isInitialStickyBroadcast for this.
            mContext.registerReceiver(receiver_, filter);
            isListening_ = true;
        }
    }
    synchronized public void stopListening() {
        if (isListening_) {
            // Unregister broadcast listeners
            mContext.unregisterReceiver(receiver_);
            isListening_ = false;
        }
    }
    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        this.deviceConnected = deviceConnected;
    }

    public boolean isAudioDeviceConnected() {
        return audioDeviceConnected;
    }

    public void setAudioDeviceConnected(boolean audioDeviceConnected) {
        this.audioDeviceConnected = audioDeviceConnected;
    }

    /**
     * removeAll(listeners) empties the list, so only the latest caller receives events.
     */
    public void registerListener(UINotifyListener listener){
        listeners.removeAll(listeners);
        listeners.add(listener);
    }
    /**
     * Removing a listener other than the current one does nothing.
     */
    public void unregisterListener(UINotifyListener listener){
        if(listeners.contains(listener)) listeners.remove(listener);
    }
    /**
     * Called from onReceive, so listeners run on the thread that delivers the broadcast, the main
     * thread for a receiver registered without a handler.
     */
    private void NotifyEvent(int what,Object object){
        for (UINotifyListener uiNotifyListener : listeners) {
            uiNotifyListener.onUINotify(what,object);
        }
    }
    /**
     * Maps broadcasts to codes: 200 for a recognised reader found, 203 for adapter state, 204 and
     * 205 for scan finished and started, 206 and 207 for ACL disconnect and connect, and 208 for
     * headset unplug.
     */
    private class BlueBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 搜索结果发送的action
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("Pay","搜索到蓝牙  name:"+ device.getName()+" adds:"+device.getAddress());
                String deviceName = device.getName();
                // Unnamed devices are dropped. Branches are tested in order and the first match
                // wins; M188, M198 and TY63250/TY633 use prefix tests, the rest substring tests.
                // For example, "M188-LE01" enters the M188 branch, is skipped for containing
                // "-LE", and is not tested against later names.
                if(!TextUtils.isEmpty(deviceName)){
                    if(deviceName.startsWith(SwipeConfig.Device_M188)){
                        if(!deviceName.contains("-LE")){
                            NotifyEvent(SwipeConfig.blue_200,device);
                        }
                    }else if(deviceName.startsWith(SwipeConfig.Device_M198)){
                        if(!deviceName.contains("-LE")){
                            NotifyEvent(SwipeConfig.blue_200,device);
                        }
                    }else if(deviceName.startsWith(SwipeConfig.Device_TY63250)){
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.startsWith(SwipeConfig.Device_TY633)){
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.contains(SwipeConfig.Device_ME15)){
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.contains(SwipeConfig.Device_SAIFU_P27)){
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.contains(SwipeConfig.Device_ME30_BLUE)
                            || deviceName.contains(SwipeConfig.Device_ME30_MiniPOS_BLUE)
                            || deviceName.contains(SwipeConfig.Device_ME32)){
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.contains(SwipeConfig.Device_TY_BLUE)
                            || deviceName.contains(SwipeConfig.Device_TY711_BLUE)
                            || deviceName.contains(SwipeConfig.Device_TY_MP46_BLUE)){
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.contains(SwipeConfig.Device_M368)){
                        if(!deviceName.contains("-LE")){
                            NotifyEvent(SwipeConfig.blue_200,device);
                        }
                    }else if(deviceName.contains(SwipeConfig.Device_SAIFU_P8_BLUE)){
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.contains(SwipeConfig.Device_ANFPOS_BLUE)){
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.contains(SwipeConfig.Device_G30) //G30
                            || deviceName.contains(SwipeConfig.Device_AF60_BLUE)){ //AF60
                        NotifyEvent(SwipeConfig.blue_200,device);
                    }else if(deviceName.contains(SwipeConfig.Device_K205_BLUE)){
                        NotifyEvent(SwipeConfig.blue_200, device);
                    }else if(deviceName.contains(SwipeConfig.Device_M7_BLUE)){
                        NotifyEvent(SwipeConfig.blue_200, device);
                    }else if(deviceName.contains(SwipeConfig.Device_SAIFU_WM31_BLUE)){
                        NotifyEvent(SwipeConfig.blue_200, device);
                    }else if(deviceName.contains(SwipeConfig.Device_LIANDI_M35_BLUE)){
                        NotifyEvent(SwipeConfig.blue_200, device);
                    }



                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// 状态改变的action
                NotifyEvent(SwipeConfig.blue_203, null);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {// 结束扫描的action
                NotifyEvent(SwipeConfig.blue_204, null);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {// 开始扫描action
                NotifyEvent(SwipeConfig.blue_205, null);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {// 连接断开
                // The manager gets the new flag before listeners hear 206, so a listener that
                // queries it sees the update.
                deviceConnected = false;
                if(payManger!=null) payManger.setDeviceConnected(deviceConnected);
                NotifyEvent(SwipeConfig.blue_206, null);
                // Also broadcast under action "com.cn.albeza.device.blue" with boolean extra
                // "state", for components that hold no UINotifyListener.
                mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue")
                        .putExtra("state",false));
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {// 连接成功
                deviceConnected = true;
                if(payManger!=null) payManger.setDeviceConnected(deviceConnected);
                NotifyEvent(SwipeConfig.blue_207, null);
                mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue")
                        .putExtra("state",true));
            }else if(Intent.ACTION_HEADSET_PLUG.equals(action)){
                // A missing "state" extra defaults to 0 and counts as an unplug; a plug-in (1)
                // only sets audioDeviceConnected, sending no event and leaving deviceConnected as
                // it was.
                int state = intent.getIntExtra("state", 0);
                if (state == 1) {
                    audioDeviceConnected = true;
                } else {
                    audioDeviceConnected = false;
                    // The state replayed when listening starts is no unplug.
                    if (isInitialStickyBroadcast()) {
                        return;
                    }
                    // A real unplug also clears deviceConnected, so manager, listeners and
                    // broadcast receivers treat it like a Bluetooth disconnect.
                    deviceConnected = false;
                    if(payManger!=null) payManger.setDeviceConnected(deviceConnected);
                    NotifyEvent(SwipeConfig.audio_208, null);
                    mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue")
                            .putExtra("state",false));
                }
            }
        }
    }

}
