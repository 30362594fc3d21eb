/*
 * Copies a firmware image from the app's assets to external storage, then asks the shared
 * PayManger to flash it onto the connected reader. Progress is shown in a bar and as a percentage.
 * The listener is registered before the update starts, so progress events reach this screen. On
 * success, failure or a failed copy, the listener is removed and the screen closes; the two update
 * outcomes also disconnect the reader. The back key is swallowed, so the user cannot leave
 * mid-update.
 */
package com.albeza.albeza_shop.activity;

import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.FileUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;

import java.io.File;

public class DeviceUpdateProgressAct extends BaseActivity {


    ProgressBar progress;

    TextView txtMsg;

    PayManger payManger;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_update_progress;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key-up keeps the default handling from closing the screen while
        // flashing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void initView() {
        progress = getViewById(R.id.progress);
        txtMsg = getViewById(R.id.tv_progress);
        // A PayManger must already exist here; it is dereferenced without a check.
        payManger = MyApplication.getInstance().getPayMangerUtil().getPayManger();
        payManger.addUINotifyListener(listener);

        String assetName = "D755EEEPMPOSx01_010201_20180720.uns";
        // The destination is a folder named "albeza_shop" on the SD card path, with the same file
        // name as the asset.
        String filePath = ABFileUtil.SD_CARD_PATH + File.separator + "albeza_shop" + File.separator + "D755EEEPMPOSx01_010201_20180720.uns";
        // If the copy fails, the update is never started and the screen closes.
        try {
            //复制asset文件到手机sd卡路径
            FileUtil.copy(mContext, assetName, filePath);

            updateFirmware(filePath); // 升级固件
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("拷贝 asset 文件异常");
            payManger.removeUINotifyListener(listener);
            finish();
        }
    }

    @Override
    protected void eventOnClick() {

    }

    //固件升级 升级固件
    public void updateFirmware(String fileName) {
        if (payManger != null) {
            payManger.updateFirmware(fileName);
        }
    }

    //监听：19 为升级进度，20 为升级成功，其余为失败信息
    UINotifyListener listener = new UINotifyListener() {
        public void onUINotify(int what, Object object) {
            LogUtils.d("what=" + what + "obj=" + object);
            if (what == 19) {
                // The progress value arrives as a boxed Long. For example, 42L sets the bar to 42
                // and the text to "42%".
                long lProgress = (long) object;
                progress.setProgress((int) lProgress);
                txtMsg.setText((int) lProgress + "%");
            } else if (what == 20) {
                showToast("升级成功，请重新连接设备");
                // The listener is removed in both outcomes, so the closed screen receives no
                // further events.
                payManger.removeUINotifyListener(listener);
                payManger.stopConnectionDevice();//断开连接
                finish();
            } else {
                // The failure payload is cast to String; a payload of any other type would throw
                // here.
                showToast((String) object);
                payManger.removeUINotifyListener(listener);
                payManger.stopConnectionDevice();//断开连接
                finish();
            }
        }
    };

}
