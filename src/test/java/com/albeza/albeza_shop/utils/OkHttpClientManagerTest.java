/*
 * Sends OkHttpClientManager requests to a JDK HttpServer inside the test on a free loopback port,
 * and points the manager at it through a system property. The server handler records the path,
 * content type and body of the last request and replies with whatever the test put in answer. The
 * Callback subclass records what reached onResponse or onError and whether it ran on the main
 * looper. Each test sets answer, posts, then calls await, which runs the Robolectric main looper
 * until a callback lands. The error cases repoint the property at a port where nothing listens, or
 * make the server return HTML to a model callback.
 */
package com.albeza.albeza_shop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albeza.albeza_shop.model.JsonHeader;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求经本机服务器往返: 表单和文件上传送达, 结果在主线程回调, 连接失败和无法解析的返回走 onError
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Base URL of the test server ending in /core2/. It is the host property value and also the
     * prefix the tests build request URLs from.
     */
    private String base;
    /**
     * 服务器收到的最后一个请求: 路径、Content-Type 和正文
     */
    private volatile String lastPath;
    private volatile String lastContentType;
    private volatile String lastBody;
    /**
     * 服务器对下一个请求的回答
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port, and a backlog of 0 asks for the default
        // backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            lastBody = read(exchange.getRequestBody());
            // answer must be set before a request reaches the server, because the handler encodes
            // it for every request.
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, because answers
            // may hold Chinese text.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/core2/";
        // The manager sends to this base, so even a URL with another host reaches the test server,
        // as the first test shows.
        System.setProperty(OkHttpClientManager.HOST_PROPERTY, base);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps it from pointing at this stopped server after the test.
        System.clearProperty(OkHttpClientManager.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void formPostReachesTheTestServerAndAnswersOnTheMainThread() throws Exception {
        answer = "{\"header\":{\"succeed\":true,\"errMsg\":\"\"},\"body\":\"ok\"}";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13812345678");
        // A null value is sent as an empty field, which the settleId assertion checks.
        params.put("settleId", null);
        // The anonymous subclass records String as the type argument of its generic supertype,
        // where it can be read at run time.
        Callback<String> callback = new Callback<String>() {
        };

        // 接口地址中的域名换成了测试服务器
        OkHttpClientManager.postAsyn("https://core.merchant-api.example/core2/mer/user/merLoginMbs.do?",
                params, callback, "tag");
        callback.await();

        // The path is /core2/ followed by the API path, so only the scheme, host and port of the
        // given URL were replaced.
        assertEquals("/core2/mer/user/merLoginMbs.do", lastPath);
        assertTrue(lastContentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> form = parseForm(lastBody);
        assertEquals("13812345678", form.get("mobile"));
        assertEquals("", form.get("settleId"));
        // A String callback receives the raw response body unparsed.
        assertEquals(answer, callback.response);
        assertTrue(callback.onMainThread);
    }

    @Test
    public void multipartPostCarriesFilesAndParamsAndParsesTheModel() throws Exception {
        // A header with succeed false still arrives through onResponse, and its errMsg is parsed
        // into the JsonHeader model.
        answer = "{\"header\":{\"succeed\":false,\"errMsg\":\"资料不全\"}}";
        File photo = folder.newFile("a.jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<>();
        params.put("merchantNo", "M001");
        Callback<JsonHeader> callback = new Callback<JsonHeader>() {
        };

        // 空的文件项跳过
        OkHttpClientManager.postAsyn(base + "merchant/merInfoAdd", new File[]{photo, null},
                new String[]{"0.jpg", "1.jpg"}, params, callback, "tag");
        callback.await();

        // Each file part is named after the matching entry in the names array and carries the
        // file's own name as filename. The null file and its name 1.jpg never appear in the body.
        assertTrue(lastContentType.startsWith("multipart/form-data"));
        assertTrue(lastBody.contains("name=\"merchantNo\""));
        assertTrue(lastBody.contains("M001"));
        assertTrue(lastBody.contains("name=\"0.jpg\"; filename=\"a.jpg\""));
        assertTrue(lastBody.contains("JPEGDATA"));
        assertFalse(lastBody.contains("1.jpg"));
        assertTrue(callback.onMainThread);
        assertEquals("资料不全", callback.response.getHeader().getErrMsg());
    }

    @Test
    public void refusedConnectionReachesOnError() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Only the property changes and the URL still starts with base, which shows that the
        // property, not the URL, decides where the request goes.
        System.setProperty(OkHttpClientManager.HOST_PROPERTY, "http://127.0.0.1:" + port + "/core2/");
        Callback<String> callback = new Callback<String>() {
        };

        OkHttpClientManager.postAsyn(base + "pub/merPubData.do?", new HashMap<String, String>(), callback);
        callback.await();

        // onError gets the failed request and the exception, and it still runs on the main thread.
        assertNull(callback.response);
        assertNotNull(callback.request);
        assertNotNull(callback.error);
        assertTrue(callback.onMainThread);
    }

    @Test
    public void unparsableBodyForAModelReachesOnError() throws Exception {
        // The HTML body cannot be parsed into JsonHeader, so the callback gets onError even though
        // the server answered 200.
        answer = "<html>502 Bad Gateway</html>";
        Callback<JsonHeader> callback = new Callback<JsonHeader>() {
        };

        OkHttpClientManager.postAsyn(base + "merchant/regAgeScope", new HashMap<String, String>(), callback);
        callback.await();

        assertNull(callback.response);
        // The request handed to onError carries the path as it was sent to the test server.
        assertEquals("/core2/merchant/regAgeScope", callback.request.httpUrl().encodedPath());
        assertNotNull(callback.error);
    }

    /**
     * 记录回调结果; await 等回调送到主线程并执行
     */
    private abstract static class Callback<T> extends OkHttpClientManager.ResultCallback<T> {
        /**
         * Set by the callback and read by the await loop.
         */
        volatile boolean done;
        boolean onMainThread;
        T response;
        Request request;
        Exception error;

        @Override
        public void onError(Request request, Exception e) {
            this.request = request;
            this.error = e;
            finish();
        }

        @Override
        public void onResponse(T response) {
            this.response = response;
            finish();
        }

        private void finish() {
            // This is true when the callback was posted to the main looper and run during idle(),
            // rather than run on the network thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        void await() throws InterruptedException {
            // Each pass sleeps 20 ms so the network thread can post, then runs the pending
            // main-looper tasks so the posted callback executes. The wait gives up after 10
            // seconds.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("没有回调", done);
        }
    }

    /**
     * Reads the stream to its end and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            // A limit of -1 keeps a trailing empty value. For example, settleId= splits into two
            // parts and maps to an empty string, instead of leaving kv[1] missing.
            String[] kv = pair.split("=", -1);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }
}
