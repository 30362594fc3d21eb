/*
 * Shared helpers for the job tests. A custom Robolectric runner starts one in-process
 * BackendServer per JVM and points the app's host property at it before each test. The static
 * helpers then drive screens against that server. A test signs in with login or loginNewMerchant,
 * clicks or types into views, then calls settle. Settle pumps the main looper until the OkHttp
 * dispatcher has no running or queued calls and the looper is idle, so it also waits for requests
 * that callbacks start. Robolectric does not launch started activities by itself, so a flow is
 * click, settle, then next, which polls the started-intent queue and builds the activity. The
 * runner's afterTest drains pending requests through the sandbox's copy of this class, and
 * disconnectReader clears the process-wide card reader state.
 */
package com.albeza.albeza_shop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.LoginActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.LeftRightText;
import com.squareup.okhttp.OkHttpClient;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * 各业务测试共用: 后端替身、等待应答、经登录页登录、跟随启动的页面、读取页面上的文字。
 * 测试类用 {@code @RunWith(JobSupport.Runner.class)}: 它在本 JVM 中只启动一个 BackendServer (127.0.0.1, 空闲端口),
 * 在沙箱加载应用 (ApiUtil 的地址在加载时取值) 之前把 albeza.api.host 指向它, 并让沙箱与测试共用 server 包中的类。
 */
public final class JobSupport {

    /** 等待应答的最长时间 */
    private static final long TIMEOUT_MS = 10000;

    private JobSupport() {
    }

    /**
     * Robolectric 运行器: 每个测试开始前 (应用创建之前) 确保后端替身已启动、属性已设置;
     * server 包与本类不由沙箱另行加载, 于是整个 JVM 只有一个服务器。
     */
    public static class Runner extends RobolectricTestRunner {
        /**
         * One instance shared by every test in the JVM, because the server package and Runner are
         * kept out of the sandbox loader. It is created lazily on the first server() call.
         */
        private static BackendServer server;
        /**
         * Counter behind newPhone. It starts at 0, so the first number handed out is 13900000001.
         */
        private static final AtomicInteger PHONES = new AtomicInteger();

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Synchronized so that two concurrent first calls cannot start two servers. The host
         * property is set on every call, not only at creation, so each test's beforeTest sets it
         * again before the app loads.
         */
        public static synchronized BackendServer server() {
            if (server == null) {
                try {
                    // Port 0 asks for any free port. The URL put into the property is taken from
                    // the server itself rather than from a fixed value.
                    server = new BackendServer().start(0);
                } catch (Exception e) {
                    // A failed start fails the test with the cause attached. The field stays null,
                    // so the next call tries again.
                    throw new IllegalStateException(e);
                }
            }
            System.setProperty(OkHttpClientManager.HOST_PROPERTY, server.baseUrl());
            return server;
        }

        public static String newPhone() {
            // Gives eleven digits: the prefix 139 plus the counter zero-padded to eight, so the
            // third call returns 13900000003. incrementAndGet keeps the numbers unique across
            // threads, so each test can register a fresh merchant on the shared server without
            // clashes.
            return String.format("139%08d", PHONES.incrementAndGet());
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Leaves the server package and Runner to the parent loader. The sandboxed test and
            // this runner therefore see the same static server, instead of each class loader
            // holding its own.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("server.")
                    .doNotAcquireClass(Runner.class.getName())
                    .build();
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // Must run before super.beforeTest, which sets up the application. The class comment
            // says the API address is read when the app loads, so the property has to be in place
            // first.
            server();
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        /** 用例结束时把还在路上的请求等完 (沙箱里的 JobSupport), 免得回调落到下一个用例已换掉的页面上 */
        @Override
        protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
            try {
                // The test ran inside the sandbox loader, so the JobSupport visible here is a
                // different class. Loading it through that loader and invoking it by reflection
                // drains the OkHttp client and looper that the test actually used.
                bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(JobSupport.class.getName())
                        .getMethod("finishPendingRequests").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // Runs only after draining, so teardown starts once no callback is still due.
            super.afterTest(method, bootstrappedMethod);
        }
    }

    /** 本 JVM 的后端替身, 应用的请求发往它 */
    public static BackendServer server() {
        return Runner.server();
    }

    /** 每次调用给出一个未用过的手机号 */
    public static String newPhone() {
        return Runner.newPhone();
    }

    //==================== 等待 ====================

    /** 反复让主线程处理已到的消息, 直到条件成立; 超时则测试失败 */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time. Each pass idles the main looper first, so callbacks
        // posted by background threads run before the condition is checked.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that turns true on the last pass still
            // succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时: " + what);
            }
            // The pause gives OkHttp's worker threads time to post their results to the main
            // looper.
            sleep();
        }
    }

    /** 像 settle 一样等, 但到时不算失败: 用例结束时用 */
    public static void finishPendingRequests() {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Same loop as settle, but a timeout just ends the loop quietly. A hung request therefore
        // cannot turn a passing test into a failure at teardown.
        while (!requestsAnswered() && System.currentTimeMillis() <= end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static boolean requestsAnswered() {
        com.squareup.okhttp.Dispatcher dispatcher = okHttpClient().getDispatcher();
        // Both dispatcher counts must be zero and the looper idle. A finished call whose callback
        // is still queued, or a callback that started a new call, keeps this false.
        return dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** 等应用发出的请求都已应答、回调都已在主线程处理 (回调中又发的请求也等) */
    public static void settle() {
        waitUntil("请求全部应答", JobSupport::requestsAnswered);
    }

    private static OkHttpClient okHttpClient() {
        try {
            // The OkHttp client sits in a private field of the app's singleton manager, so
            // reflection is the way to reach its dispatcher here.
            Field field = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            return (OkHttpClient) field.get(OkHttpClientManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before failing, so the interruption is not lost.
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }

    //==================== 页面 ====================

    /** 启动 Intent 指明的页面 (create, start, resume, visible) */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // Loads the target class through this class's own loader, which is the sandbox loader
            // when called from a test. The built activity therefore matches the app's classes, and
            // a missing class fails the test.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName(), true,
                    JobSupport.class.getClassLoader());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** 取出下一个已启动页面的 Intent, 没有时为 null; 系统的权限请求框不算 */
    public static Intent startedIntent() {
        Intent intent;
        // Skips permission-request intents. Each getNextStartedActivity call consumes one entry,
        // so the skipped intents are gone from the queue afterwards.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        // A null result means the queue is empty.
        return intent;
    }

    /** 等到有页面被启动, 取出其 Intent */
    public static Intent nextIntent() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it consumed. Without it, the
        // intent found while checking the condition would be lost.
        waitUntil("启动下一个页面", () -> (next[0] = startedIntent()) != null);
        return next[0];
    }

    /** 等到有页面被启动, 核对是哪个页面, 并启动它 */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        // Compares class names, because the intent only carries the component's name.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** 在输入框中输入 */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** 点击控件 */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    //==================== 登录 ====================

    /** 打开登录页, 等公钥取回 */
    public static LoginActivity openLogin() {
        // Builds the login page directly rather than from an intent. settle then waits for its
        // startup request, which the doc comment says fetches the public key.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return login;
    }

    /** 在登录页输入账号、密码并点击登录, 等应答处理完 */
    public static void submitLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        settle();
    }

    /** 经登录页登录, 返回登录后打开的页面 (商户为 HomeActivity, 店员为 ClerkActivity) */
    public static Activity login(String phone, String password) {
        submitLogin(openLogin(), phone, password);
        // Logging in does not open the next screen by itself. Whatever activity the app started
        // after the reply is launched here, so the returned type depends on the account.
        return launch(nextIntent());
    }

    /** 在服务器上建一个审核通过的商户并登录, 返回 HomeActivity */
    public static Activity loginNewMerchant(String phone, String password) {
        // The display name uses the phone from index 7 onward, which is the last four digits of an
        // eleven-digit newPhone number. For example, 13900000042 gives 测试商户0042, the name
        // QuickPayJobsTest looks for on the pay page.
        server().createMerchant(phone, password, "测试商户" + phone.substring(7));
        return login(phone, password);
    }

    //==================== 读页面与操作 ====================

    /** 视图中一个 TextView 的文字 */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** 列表第 position 行中一个 TextView 的文字 */
    public static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    public static View row(ListView list, int position) {
        // Asks the adapter for a fresh row with no convertView. The row is built from current data
        // without the list having to be laid out.
        return list.getAdapter().getView(position, null, list);
    }

    public static void clickRow(ListView list, int position) {
        // Passes the adapter's own item id, so listeners that read the id see the real value.
        // settle then waits for any request the click started.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        settle();
    }

    /** LeftRightText 或 HeadItemView 右侧的文字 */
    public static String rightText(Activity activity, int id) {
        View view = activity.findViewById(id);
        // LeftRightText exposes its right-hand text directly. Any other view is expected to
        // contain a tv_hiv_rightText child.
        if (view instanceof LeftRightText) {
            return ((LeftRightText) view).getRightText();
        }
        return ((TextView) view.findViewById(R.id.tv_hiv_rightText)).getText().toString();
    }

    /** 在 LabelEditText 中输入 */
    public static void edit(Activity activity, int id, String text) {
        ((LabelEditText) activity.findViewById(id)).setEditContent(text);
    }

    public static String loadedUrl(WebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** HomeActivity 中一个 tab 的页面 */
    public static View tab(HomeActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // The tab must already be added under this tag, otherwise fragment is null here.
        return fragment.getView();
    }

    /** 点击首页九宫格中名为 name 的一项 */
    public static void clickGridItem(View shop, String name) {
        GridView grid = shop.findViewById(R.id.gv_shop);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches on the ShopInfo name, so the test does not depend on the grid's order. The
            // position is passed as the item id too.
            if (name.equals(((ShopInfo) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        // Reached only when no item in the grid has that name.
        throw new AssertionError("首页没有 " + name);
    }

    /** 子页面已结束: 把它的结果交回打开它的页面 */
    public static void returnResult(Activity caller, Intent started, Activity page) {
        // Robolectric does not deliver activity results by itself. This hands the finished page's
        // result code and intent to the caller as the reply to the intent that started the page.
        shadowOf(caller).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }

    /** 刷卡器管理类是进程内单例: 用例前后都断开连着的刷卡器, 并去掉页面留下的回调 */
    public static void disconnectReader() {
        // The reader manager is reached through the application instance, so a connection left by
        // one test would otherwise carry into the next.
        PayMangerUtil payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        PayManger payManger = payMangerUtil.getPayManger();
        if (payManger != null) {
            payManger.stopConnectionDevice();
            // The connected flag is cleared here on PayManger and again below on PayMangerUtil,
            // since each holds its own.
            payManger.setDeviceConnected(false);
            // 断开时读卡线程迟到的回调不再交给上一个测试的页面
            try {
                Field listeners = PayManger.class.getDeclaredField("listeners");
                listeners.setAccessible(true);
                ((List<?>) listeners.get(payManger)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Runs even when no PayManger exists, so this flag is reset in every case.
        payMangerUtil.setDeviceConnected(false);
    }

    //==================== 直接访问后端替身 ====================

    public static String get(String url) throws Exception {
        // A plain JDK GET outside the app's OkHttp client, so settle does not count it. The body
        // is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** 像应用一样向后端替身提交一个表单请求 (另一台设备上的操作) */
    public static void post(String path, String form) throws Exception {
        // Goes straight to the server with HttpURLConnection, bypassing the app, to act like a
        // second device.
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails unless the reply contains "succeed":true, and shows the whole reply as the failure
        // message.
        assertTrue(answer, answer.contains("\"succeed\":true"));
    }
}
