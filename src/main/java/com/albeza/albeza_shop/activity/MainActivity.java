/*
 * Full-screen splash that after 1.5 seconds opens either the guide screen or the login screen and
 * closes itself. While it waits, it uploads any files in the log folder on external storage and
 * deletes them once the server reports success. Back presses are swallowed, so the splash cannot
 * be left early.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity {
    private RelativeLayout layout_main;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Title and fullscreen settings come before setContentView, because requestWindowFeature
        // throws once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutId());
        initView();
        eventOnClick();
    }

    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    protected void initView() {
        layout_main = (RelativeLayout) findViewById(R.id.layout_main);

        // Posting on the layout delays navigation by 1500 ms without blocking the main thread;
        // finish then removes the splash from the back stack.
        layout_main.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent;
                //这两个包名下，当前版本未进入过引导页时，进入引导页
                if(("com.albeza.albeza_shop_ylst".equals(getPackageName())||"com.albeza.albeza_shop_sqb".equals(getPackageName()))
                        &&!ABAppUtil.getAppVersion(mContext).equals(PreferenceUtils.getStringParam("is_use","1.0"))){
                    intent = new Intent(MainActivity.this, GuideActivity.class);
                }else{
                    intent = new Intent(MainActivity.this,LoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 1500);
        // The upload starts at once and runs alongside the delay; its callbacks only log and
        // delete files, touching no views.
        sendException();
    }


    protected void eventOnClick() {

    }

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW
    };

    private void setPermission() {
        try {
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    finish();
                    Toast.makeText(MainActivity.this, "您拒绝获取电话权限，请到应用管理处开启电话权限", Toast.LENGTH_SHORT).show();
                }
            };
            CheckPermissionUtil.checkPermission(this, PERMISSIONS, null, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听回退
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Returning true consumes the press, so the splash cannot be backed out of before
        // navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) { //拦截back键，不做处理

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            CheckPermissionUtil.verifyPermissions(grantResults);
        }
    }

    /**
     * 发送日志文件
     */
    private void sendException() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("source", "android");
        params.put("appType", mContext.getString(R.string.app_type));

        String strLogPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/log/albeza_shop/"; // 日志文件保存的路径
        try {
            final File file = new File(strLogPath);
            File[] files = file.listFiles();
            // listFiles returns null when the folder is missing or unreadable, so nothing is sent
            // then, and an empty folder is skipped as well.
            if (files != null && files.length > 0) {
                String[] list = file.list();
                // File objects and their names from file.list() are passed as two separate arrays
                // from separate listings of the folder.
                OkHttpClientManager.postAsyn(ApiUtil.app_log_url,
                        files, list, params, new OkHttpClientManager.ResultCallback<String>() {

                            @Override
                            public void onError(Request request, Exception e) {
                                LogUtils.d("TAG", "" + e);
                            }

                            @Override
                            public void onResponse(String response) {
                                LogUtils.d("TAG", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // This response is checked for a top-level success flag, not
                                    // the header object used by the login calls.
                                    boolean success = jsonObject.getBoolean("success");
                                    if (success) {
                                        // The folder is listed again at this point, so files
                                        // written since the upload are deleted too; on a parse
                                        // error the exception is ignored and the files are kept.
                                        File[] files = file.listFiles();
                                        for (File file : files) {
                                            file.delete();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
