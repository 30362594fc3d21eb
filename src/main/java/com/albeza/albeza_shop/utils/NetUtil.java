/*
 * Posts form parameters to fixed ApiUtil endpoints through OkHttpClientManager.postAsyn and relays
 * the outcome to a caller's NetCallback. Each request method wraps the caller's callback in a
 * ResultCallback. On success it forwards the raw response string; on failure it passes
 * request.toString() together with the exception. A lazily created singleton holds no other state,
 * and NetCallback records its own type argument at construction by reflecting on the subclass's
 * generic superclass.
 */
package com.albeza.albeza_shop.utils;

import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class NetUtil {

    /**
     * Creates the instance on the first call and returns that same one afterwards; the field is
     * public, so callers can also replace it directly.
     */
    public static NetUtil getInstance() {
        if (null == mNetUtil) {
            mNetUtil = new NetUtil();
        }
        return mNetUtil;
    }

    public static NetUtil mNetUtil;


    //获取短信验证码接口。
    public void getMsgCodeHttp(Map<String, String> params, final NetCallback<String> callback) {
        OkHttpClientManager.postAsyn(ApiUtil.card_newcreatemobilecode_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The request's string form fills the callback's T-typed first argument, which
                // fits only because these methods take a NetCallback<String>.
                callback.onError(request.toString(), e);
            }

            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, ApiUtil.card_newcreatemobilecode_url);
    }

    //注册接口。
    public void registerApiHttp(Map<String, String> params, final NetCallback<String> callback) {
        OkHttpClientManager.postAsyn(ApiUtil.exam_captcha_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onError(request.toString(), e);
            }

            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, ApiUtil.exam_captcha_url);
    }

    public void getAddressHttp(Map<String, String> params, final NetCallback<String> callback) {
        OkHttpClientManager.postAsyn(ApiUtil.getAddressLimit_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onError(request.toString(), e);
            }

            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, ApiUtil.getAddressLimit_url);
    }

    public void getAutoChannel(Map<String, String> params, final NetCallback<String> callback) {
        OkHttpClientManager.postAsyn(ApiUtil.getAutoMbpChannel_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onError(request.toString(), e);
            }

            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, ApiUtil.getAutoMbpChannel_url);
    }


    /**
     * Subclasses must supply a concrete type argument, typically as new NetCallback<String>() {
     * ... }; the constructor reflects on the subclass and stores that argument in mType.
     */
    public abstract static class NetCallback<T> {
        Type mType;

        public NetCallback() {
            mType = getSuperclassTypeParameter(getClass());
        }

        /**
         * Throws when the direct superclass has no type arguments. For class A extends
         * NetCallback<String>, mType becomes String; for class B extends A, the generic superclass
         * of B is plain A, a Class, so constructing B throws.
         */
        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onResponse(T response);

        public abstract void onError(T req, Exception e);

    }

}
