/*
 * Returns build and resource configuration. The version name is fixed in BuildConfig at compile
 * time, while app type and number are read from string resources through MyApplication on each
 * call. The getInstance singleton holds no state of its own.
 */
package com.albeza.albeza_shop.utils;

import com.albeza.albeza_shop.BuildConfig;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;

/**
 * 应用配置: 版本号、应用类型、应用编号(见字符串资源 app_type、app_no)
 */
public class ConfigPorperties {

    private static ConfigPorperties mConfigPorperties;

    public static ConfigPorperties getInstance() {
        if (mConfigPorperties == null) {
            mConfigPorperties = new ConfigPorperties();
        }
        return mConfigPorperties;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public String getAppType() {
        return MyApplication.getInstance().getString(R.string.app_type);
    }

    public String getAppNo() {
        return MyApplication.getInstance().getString(R.string.app_no);
    }
}
