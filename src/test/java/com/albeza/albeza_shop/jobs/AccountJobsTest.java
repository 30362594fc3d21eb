/*
 * End-to-end Robolectric tests of the account flows. Each test drives real activities through the
 * JobSupport helpers against the test server reached through server(). Each test creates its own
 * phone number and accounts there, then checks screens, toasts, dialogs and stored user data.
 * Tests that publish a version or clear MyApplication.publicKey restore both in finally, so the
 * next test starts with no update prompt.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.click;
import static com.albeza.albeza_shop.jobs.JobSupport.launch;
import static com.albeza.albeza_shop.jobs.JobSupport.next;
import static com.albeza.albeza_shop.jobs.JobSupport.nextIntent;
import static com.albeza.albeza_shop.jobs.JobSupport.server;
import static com.albeza.albeza_shop.jobs.JobSupport.settle;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static com.albeza.albeza_shop.jobs.JobSupport.type;
import static com.albeza.albeza_shop.jobs.JobSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ClerkActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.LoginActivity;
import com.albeza.albeza_shop.activity.MainActivity;
import com.albeza.albeza_shop.activity.MoreActivity;
import com.albeza.albeza_shop.activity.RegSucceedActivity;
import com.albeza.albeza_shop.activity.RegisterActivity;
import com.albeza.albeza_shop.activity.SetPwdActivity;
import com.albeza.albeza_shop.activity.TestUpdateIPAct;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ConstantsDiff;
import com.albeza.albeza_shop.utils.Util;
import com.albeza.shop_library.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * 启动、登录、注册、找回密码、退出、强制升级、环境切换, 经真实页面对后端替身操作
 */
@RunWith(JobSupport.Runner.class)
public class AccountJobsTest {

    /**
     * Default password for the merchants the tests create. The reset and clerk flows use other
     * passwords, so a mix-up shows as a failed login.
     */
    private static final String PWD = "abc12345";

    //==================== 启动 ====================

    @Test
    public void splashUploadsLogFilesThenShowsLogin() throws Exception {
        File logDir = new File(Environment.getExternalStorageDirectory(), "log/albeza_shop");
        // mkdirs returns false if the directory already exists, so this also asserts that the
        // storage starts with no app log directory.
        assertTrue(logDir.mkdirs());
        byte[] log = "java.lang.IllegalStateException: 崩溃日志".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(logDir, "crash.log").toPath(), log);

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets the splash's log upload reach the server before the server's store is read.
        settle();
        // The newest upload must match the crash file just written, byte for byte.
        assertArrayEquals(log, server().store().appLogs.get(server().store().appLogs.size() - 1));
        // The uploaded file must be gone from the log directory.
        assertEquals(0, logDir.listFiles().length);

        // LoginActivity starts only after the 1.5 s splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        next(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    //==================== 登录 ====================

    @Test
    public void loginOpensHomeWithUserSaved() {
        String phone = JobSupport.newPhone();
        // createMerchant returns the merchant number the server assigned, which is compared below
        // with what login saved.
        String merchantNo = server().createMerchant(phone, PWD, "登录测试商户");
        Activity home = JobSupport.login(phone, PWD);

        assertEquals(HomeActivity.class, home.getClass());
        UserData user = UserData.getUserDataInSP();
        assertEquals(phone, user.getPhone());
        assertEquals(merchantNo, user.getMerchantNo());
        assertEquals("登录测试商户", user.getMerchantName());
        // Besides the UserData record, the phone is also stored under its own "phone" preference.
        assertEquals(phone, PreferenceUtils.getStringParam("phone"));
    }

    @Test
    public void clerkLoginOpensClerkScreenWhoseExitLeadsToLogin() {
        String owner = JobSupport.newPhone();
        String clerk = JobSupport.newPhone();
        // The clerk belongs to the merchant just created and has its own password.
        server().createClerk(server().createMerchant(owner, PWD, "店员测试商户"), clerk, "clerk123", "王店员");

        // A clerk signs in with "dy" in front of the phone number registered for them.
        Activity clerkScreen = JobSupport.login("dy" + clerk, "clerk123");
        assertEquals(ClerkActivity.class, clerkScreen.getClass());
        // "2" is the manage value that a clerk login stores.
        assertEquals("2", UserData.getUserDataInSP().getManage());

        // tv_right is the clerk screen's exit, and it asks for confirmation first.
        click(clerkScreen, R.id.tv_right);
        confirmLatestDialog();
        next(LoginActivity.class);
        // A null merchant number shows that the saved login was cleared.
        assertNull(UserData.getUserDataInSP().getMerchantNo());
    }

    @Test
    public void loginMistakesStayOnLogin() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PWD, "错误登录商户");
        LoginActivity login = JobSupport.openLogin();

        // Each mistake is checked by its toast: an empty account, then an empty password, then a
        // password the server rejects.
        JobSupport.submitLogin(login, "", PWD);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        JobSupport.submitLogin(login, phone, "");
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        JobSupport.submitLogin(login, phone, "wrong999");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        // None of the three attempts may open another screen.
        assertNull(JobSupport.startedIntent());
        assertFalse(login.isFinishing());
    }

    //==================== 强制升级 ====================

    @Test
    public void forcedUpdateShowsDescriptionAndHoldsLogin() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PWD, "升级测试商户");
        // Setting the second version as well makes the update forced. The optional-update test
        // leaves it null and gets a cancel button.
        server().publishVersion("99.0.0", "99.0.0", "修复了收款问题, 请立即升级");
        // finally clears the published version and the cached key even when an assertion fails, so
        // later tests open login without a prompt.
        try {
            MyApplication.publicKey = null;     // 冷启动: 登录页先取公钥和版本
            LoginActivity login = JobSupport.openLogin();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("修复了收款问题, 请立即升级", text(dialog, R.id.message));
            // A forced update hides the cancel button.
            assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
            // Back must not close a forced-update dialog.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            assertNull(JobSupport.startedIntent());
        } finally {
            server().publishVersion(null, null, "");
            MyApplication.publicKey = null;
        }
    }

    @Test
    public void optionalUpdateDownloadsAndOpensTheApk() {
        server().publishVersion("99.0.0", null, "新版本");
        try {
            MyApplication.publicKey = null;
            JobSupport.openLogin();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("忽略", text(dialog, R.id.tv_cancel));

            // 有 SD 卡时安装包也留在应用自己的缓存目录, 经 FileProvider 交给安装程序
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Confirming downloads the package and starts the installer intent checked below.
            press(dialog, R.id.tv_ok);
            Intent install = nextIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.albeza.albeza_shop_zhzf.fileprovider/cache/albeza.apk", install.getData().toString());
        } finally {
            server().publishVersion(null, null, "");
            MyApplication.publicKey = null;
        }
    }

    //==================== 注册 ====================

    @Test
    public void registerWithCodesSetsPasswordAndLogsIn() {
        String phone = JobSupport.newPhone();
        LoginActivity login = JobSupport.openLogin();
        // The register link opens RegisterActivity with the agreement row visible.
        click(login, R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);

        // The agreement link must load the bundled HTML asset in the WebView.
        click(register, R.id.tv_xy);
        WebViewActivity agreement = next(WebViewActivity.class);
        assertEquals("file:///android_asset/xy.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());

        // requestSmsCode fills in the phone and the picture code and asks for an SMS code; the
        // toast confirms that the server sent one.
        requestSmsCode(register, phone);
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        // The code typed here is the one the server last issued for this phone.
        type(register, R.id.et_captcha, server().lastSmsCode(phone));
        click(register, R.id.btn_next_step);
        SetPwdActivity setPwd = next(SetPwdActivity.class);

        type(setPwd, R.id.et_pwd, PWD);
        type(setPwd, R.id.et_pwd_confirm, PWD);
        click(setPwd, R.id.btn_commit);
        // settle waits for the registration reply before the success screen is expected.
        settle();
        RegSucceedActivity succeed = next(RegSucceedActivity.class);

        // btn_go goes from the success screen straight to a logged-in home screen.
        click(succeed, R.id.btn_go);
        settle();
        next(HomeActivity.class);
        assertEquals(phone, UserData.getUserDataInSP().getPhone());
    }

    @Test
    public void registerMistakesAreRefused() {
        String phone = JobSupport.newPhone();
        // Launched directly with the "register" flag instead of through the login screen.
        RegisterActivity register = openRegister("register");

        // A ten-digit number is refused with a toast.
        type(register, R.id.et_phone, "2380000000");
        click(register, R.id.tv_get_captcha);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        String shown = waitForImageCode(register, null);
        // The refused image is kept so that a refresh can be recognised by a different Drawable.
        Drawable refused = register.findViewById(R.id.ivew_code).getBackground();
        type(register, R.id.et_phone, phone);
        // Picks a code that surely differs from the one shown.
        type(register, R.id.etxt_imagecode, shown.equals("0000") ? "1111" : "0000");
        click(register, R.id.tv_get_captcha);
        settle();
        assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());
        // No SMS code may be issued after a wrong picture code.
        assertNull(server().lastSmsCode(phone));

        // A wrong picture code brings a new image, which must appear before the next try.
        waitForImageCode(register, refused);
        requestSmsCode(register, phone);
        type(register, R.id.et_captcha, server().lastSmsCode(phone));
        // The agreement box starts ticked, so this click clears it and the next step is refused.
        click(register, R.id.cb_xy);
        click(register, R.id.btn_next_step);
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        settle();
        // settle runs first, so a late reply could not have started a screen unnoticed.
        assertNull(JobSupport.startedIntent());
    }

    //==================== 找回密码 ====================

    @Test
    public void resetPasswordReplacesTheOldOne() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PWD, "找回密码商户");
        LoginActivity login = JobSupport.openLogin();
        click(login, R.id.tv_forget_pwd);
        RegisterActivity register = next(RegisterActivity.class);
        // When reached from the forgotten-password link, the register screen hides the agreement
        // row.
        assertEquals(View.GONE, register.findViewById(R.id.ll_xy).getVisibility());

        requestSmsCode(register, phone);
        type(register, R.id.et_captcha, server().lastSmsCode(phone));
        click(register, R.id.btn_next_step);
        SetPwdActivity setPwd = next(SetPwdActivity.class);

        type(setPwd, R.id.et_pwd, "new67890");
        // The confirmation differs in its last digit, so commit is refused with a toast.
        type(setPwd, R.id.et_pwd_confirm, "new67891");
        click(setPwd, R.id.btn_commit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.et_pwd_confirm, "new67890");
        click(setPwd, R.id.btn_commit);
        settle();
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // After a reset, SetPwdActivity closes itself, and the earlier login screen is reused
        // below.
        assertTrue(setPwd.isFinishing());

        // The old password must now fail and the new one succeed.
        JobSupport.submitLogin(login, phone, PWD);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        JobSupport.submitLogin(login, phone, "new67890");
        next(HomeActivity.class);
    }

    //==================== 退出 ====================

    @Test
    public void homeBackAndMoreExitLeadToLogin() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PWD, "退出测试商户");

        Activity home = JobSupport.login(phone, PWD);
        // Both down and up are sent so the activity sees a full back press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the home screen asks for confirmation instead of closing.
        assertFalse(home.isFinishing());
        assertEquals("您确定要退出吗？", text(ShadowDialog.getLatestDialog(), R.id.message));
        confirmLatestDialog();
        next(LoginActivity.class);
        assertTrue(home.isFinishing());

        home = JobSupport.login(phone, PWD);
        // tv_my switches to the personal tab, where hv_more opens MoreActivity.
        click(home, R.id.tv_my);
        settle();
        click(home, R.id.hv_more);
        MoreActivity more = next(MoreActivity.class);
        click(more, R.id.btn_exit);
        confirmLatestDialog();
        // Idling runs the posted work that finishes home and more before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertTrue(more.isFinishing());
        assertNull(UserData.getUserDataInSP().getMerchantNo());
    }

    //==================== 环境切换 ====================

    @Test
    public void passwordCodeOpensEnvironmentSwitchThatLinksRead() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PWD, "环境切换商户");
        LoginActivity login = JobSupport.openLogin();
        // Typing this code into the password field clears the field and opens the environment
        // switch.
        type(login, R.id.et_pwd, "#*apptype*#");
        assertEquals("", ((TextView) login.findViewById(R.id.et_pwd)).getText().toString());
        TestUpdateIPAct env = next(TestUpdateIPAct.class);

        click(env, R.id.rb_env_test);
        click(env, R.id.btn_confirm);
        // Choosing the test environment stores 2 under "change_key" and closes the switch.
        assertEquals(2, PreferenceUtils.getIntParam("change_key"));
        assertTrue(env.isFinishing());
        // The advert URL for environment 2 is the test one.
        assertEquals(ConstantsDiff.adQuery_test_url, Util.changeADVURL(2));

        // 测试环境的超级卡管家在局域网服务器上, 由 albeza.api.host 换成本机替身
        JobSupport.submitLogin(login, phone, PWD);
        // launch builds the activity from the recorded intent, because Robolectric does not start
        // it by itself.
        Activity home = launch(nextIntent());
        GridView grid = home.findViewById(R.id.gv_shop);
        // Walks the grid adapter until it reaches the item named by credit_card_mrg, whose click
        // opens a web page.
        int item = 0;
        while (!home.getString(R.string.credit_card_mrg).equals(((ShopInfo) grid.getAdapter().getItem(item)).getName())) {
            item++;
        }
        grid.performItemClick(grid.getChildAt(item), item, item);
        Intent web = nextIntent();
        // In the test environment the page URL points at the local test server's host with the
        // phone-input route.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(server().hostUrl() + "/#/Phoneinput"));
    }

    //==================== 操作 ====================

    private static RegisterActivity openRegister(String flag) {
        // intent_flag chooses which flow RegisterActivity runs.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("intent_flag", flag);
        return launch(intent);
    }

    /** 等一张不同于 before 的图片验证码显示出来, 返回图上的字 (由服务器读出) */
    private static String waitForImageCode(RegisterActivity register, Drawable before) {
        View image = register.findViewById(R.id.ivew_code);
        // A null before accepts any bitmap; otherwise the Drawable must be a new object, which
        // means the image was replaced.
        waitUntil("图片验证码显示", () -> image.getBackground() instanceof BitmapDrawable && image.getBackground() != before);
        // The code comes from the server's record, not from reading the image.
        return server().lastPicCode();
    }

    /** 输入手机号和图片验证码, 点击获取短信验证码并等应答 */
    private static void requestSmsCode(RegisterActivity register, String phone) {
        // Waits for an image on every call, so this can be called right after the screen opens.
        String picCode = waitForImageCode(register, null);
        type(register, R.id.et_phone, phone);
        type(register, R.id.etxt_imagecode, picCode);
        click(register, R.id.tv_get_captcha);
        // settle lets the SMS-code reply arrive before the caller checks toasts or the server.
        settle();
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void confirmLatestDialog() {
        // Every confirmation dialog in these tests uses tv_ok as its confirm button.
        press(ShadowDialog.getLatestDialog(), R.id.tv_ok);
    }
}
