/*
 * Gives typed access to the application instance held by CustomApplcation, plus a static slot for
 * the login public key.
 */
package com.albeza.albeza_shop.app;

import com.albeza.box.alipay.CustomApplcation;

public class MyApplication extends CustomApplcation {
    /**
     * 登录用的RSA公钥，由 get_pub_data 接口取得
     */
    public static String publicKey;

    public static MyApplication getInstance() {
        return (MyApplication) CustomApplcation.getInstance();
    }
}
