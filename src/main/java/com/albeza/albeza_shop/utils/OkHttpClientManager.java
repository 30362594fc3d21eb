/*
 * Runs every HTTP call through one shared OkHttpClient. Each public static method builds a Request
 * with buildRequest, which rewrites the address with changeUrl and attaches the tag, and then
 * enqueue sends it. Responses are status-checked and either handed over as raw text or parsed by
 * Gson into the callback's captured type. Results and errors are both posted to the main thread
 * through one Handler. The tag given at request time is what cancel later uses to drop a call and
 * its callback.
 */
package com.albeza.albeza_shop.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.Map;

/**
 * 网络请求(OkHttp 2.x): 表单/文件上传/GET, 结果在主线程回调
 * 回调的类型参数为 String 时返回原文, 否则用 Gson 解析成该类型; 请求失败或无法解析都回调 onError
 */
public class OkHttpClientManager {

    /**
     * 系统属性: 测试服务器地址, 如 http://127.0.0.1:8080/core2/ 。
     * 设置后所有请求的协议、主机和端口都换成它的(路径不变), 未设置时地址不变
     */
    public static final String HOST_PROPERTY = "albeza.api.host";

    private static OkHttpClientManager mInstance;
    /**
     * One client for all requests, so its connection pool and dispatcher are shared by every call.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Created on first delivery rather than in the constructor; it always targets the main looper,
     * whichever thread builds it.
     */
    private Handler mDelivery;
    private Gson mGson;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        mGson = new Gson();
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * 按当前环境换地址: 设置了 {@link #HOST_PROPERTY} 时换成该服务器
     */
    public String changeUrl(String url) {
        // Read on every call, so setting or clearing the property affects the next request without
        // a restart.
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.length() == 0 || url == null) {
            return url;
        }
        // Swaps only the scheme, host and port. The path of url is kept and any path on the
        // property is dropped. A url without :// has an empty origin and is appended whole.
        return origin(host) + url.substring(origin(url).length());
    }

    /**
     * 地址的 协议://主机[:端口] 部分
     */
    private static String origin(String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            return "";
        }
        int end = url.indexOf('/', start + 3);
        // With no slash after the host, the whole url is its origin, so changeUrl keeps nothing of
        // it and returns just the property's origin.
        return end < 0 ? url : url.substring(0, end);
    }

    //==================== 对外的请求方法 ====================

    /**
     * 异步表单 POST
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback callback) {
        postAsyn(url, params, callback, null);
    }

    public static void postAsyn(String url, Map<String, String> params, ResultCallback callback, Object tag) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        addParams(builder, params);
        getInstance().enqueue(getInstance().buildRequest(url, tag).post(builder.build()).build(), callback);
    }

    /**
     * 异步上传单个文件, 不带表单参数
     */
    public static void postAsyn(String url, File file, String fileKey, ResultCallback callback, Object tag) throws IOException {
        postAsyn(url, new File[]{file}, new String[]{fileKey}, null, null, callback, tag);
    }

    /**
     * 异步上传单个文件和表单参数
     */
    public static void postAsyn(String url, File file, String fileKey, Map<String, String> params, ResultCallback callback, Object tag) throws IOException {
        postAsyn(url, new File[]{file}, new String[]{fileKey}, null, params, callback, tag);
    }

    /**
     * 异步上传多个文件和表单参数, files 中为 null 的项跳过
     */
    public static void postAsyn(String url, File[] files, String[] fileKeys, Map<String, String> params, ResultCallback callback, Object tag) throws IOException {
        postAsyn(url, files, fileKeys, null, params, callback, tag);
    }

    public static void postAsyn(String url, File[] files, String[] fileKeys, Map<String, String> params, ResultCallback callback) throws IOException {
        postAsyn(url, files, fileKeys, null, params, callback, null);
    }

    /**
     * 异步 multipart 上传: 文件(part 名为 fileKeys[i], 文件名为文件本身的名字)、
     * 图片数据 data(part 名 "file")和表单参数 params
     */
    public static void postAsyn(String url, File[] files, String[] fileKeys, byte[] data, Map<String, String> params, ResultCallback callback, Object tag) throws IOException {
        // FORM makes the body multipart/form-data; parts are added in the order params, files,
        // then data.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    String fileName = files[i].getName();
                    // fileKeys is indexed in step with files, so it must be at least as long. The
                    // MIME type is guessed from the file name and defaults to
                    // application/octet-stream.
                    builder.addFormDataPart(fileKeys[i], fileName,
                            RequestBody.create(MediaType.parse(guessMimeType(fileName)), files[i]));
                }
            }
        }
        if (data != null) {
            builder.addFormDataPart("file", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), data));
        }
        getInstance().enqueue(getInstance().buildRequest(url, tag).post(builder.build()).build(), callback);
    }

    /**
     * 异步 GET
     */
    public static void getAsyn(String url, ResultCallback callback, Object tag) {
        getInstance().enqueue(getInstance().buildRequest(url, tag).get().build(), callback);
    }

    /**
     * 同步 GET(在子线程调用), 返回的 Response 由调用者读取
     */
    public static Response getAsyn(String url, Object tag) throws IOException {
        // Blocks until the reply arrives and skips the status check and parsing that enqueue does;
        // the caller must close the returned body.
        return getInstance().mOkHttpClient.newCall(getInstance().buildRequest(url, tag).get().build()).execute();
    }

    /**
     * 取消带此 tag 的请求, 已取消的请求不再回调
     */
    public static void cancel(Object tag) {
        // OkHttp 2 uses the request itself as the tag when none is set, so calls sent with a null
        // tag cannot be cancelled here.
        getInstance().mOkHttpClient.cancel(tag);
    }

    //==================== 内部实现 ====================

    private Request.Builder buildRequest(String url, Object tag) {
        Request.Builder builder = new Request.Builder().url(changeUrl(url));
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }

    private static void addParams(FormEncodingBuilder builder, Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
    }

    private static String guessMimeType(String fileName) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        return type == null ? "application/octet-stream" : type;
    }

    private void enqueue(final Request request, final ResultCallback callback) {
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                // A cancelled call also fails with an IOException; checking isCanceled keeps
                // cancel(tag) from producing an onError.
                if (!call.isCanceled()) {
                    sendFailedCallback(req, e, callback);
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException so it reaches onError like a network
                    // failure. The body is closed first to free the connection.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body().string();
                    // Only the exact String type skips Gson and receives the raw body; mType is
                    // whatever NetUtil.NetCallback.getSuperclassTypeParameter returned.
                    if (callback.mType == String.class) {
                        sendSuccessCallback(body, callback);
                    } else {
                        Object result = mGson.fromJson(body, callback.mType);
                        // Gson returns null for an empty body, which is reported as a parse error
                        // instead of passing null to onResponse.
                        if (result == null) {
                            throw new JsonParseException("返回内容为空");
                        }
                        sendSuccessCallback(result, callback);
                    }
                } catch (IOException | RuntimeException e) {
                    if (!call.isCanceled()) {
                        sendFailedCallback(response.request(), e, callback);
                    }
                }
            }
        });
    }

    private Handler getDelivery() {
        // Guarded by the instance lock because OkHttp worker threads can reach this at the same
        // time. A Handler on the main looper can be built from any of them.
        synchronized (this) {
            if (mDelivery == null) {
                mDelivery = new Handler(Looper.getMainLooper());
            }
            return mDelivery;
        }
    }

    private void sendFailedCallback(final Request request, final Exception e, final ResultCallback callback) {
        getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * Posts to the main thread. The unchecked onResponse call trusts that result has the type
     * recorded in mType.
     */
    @SuppressWarnings("unchecked")
    private void sendSuccessCallback(final Object result, final ResultCallback callback) {
        getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    /**
     * 请求回调, 须以具体的类型参数建立子类, 如 new ResultCallback&lt;String&gt;() {...}
     */
    public abstract static class ResultCallback<T> {
        /**
         * Package-private so enqueue can read it. It is set once in the constructor from
         * getClass(), so it reflects the type argument of the concrete subclass.
         */
        Type mType;

        public ResultCallback() {
            mType = NetUtil.NetCallback.getSuperclassTypeParameter(getClass());
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
