/*
 * Drives the merchant-message, help-centre, customer-phone, feedback, update-check and settings
 * screens through the real activities against a test server. Each test creates its own account
 * with JobSupport.newPhone() and reaches its page from the home activity's "my" tab. Tests seed
 * state through server(), act with click and type, and call settle() before reading toasts,
 * dialogs, started intents or the server's store. The private helpers at the end open the More and
 * Setup pages, count notices, read the service phone from the server and write a picture file. The
 * one global server change, a published app version, is undone in a finally block.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.click;
import static com.albeza.albeza_shop.jobs.JobSupport.loadedUrl;
import static com.albeza.albeza_shop.jobs.JobSupport.next;
import static com.albeza.albeza_shop.jobs.JobSupport.nextIntent;
import static com.albeza.albeza_shop.jobs.JobSupport.server;
import static com.albeza.albeza_shop.jobs.JobSupport.settle;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static com.albeza.albeza_shop.jobs.JobSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.CheckUpdateActivity;
import com.albeza.albeza_shop.activity.FeedBackActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.MoreActivity;
import com.albeza.albeza_shop.activity.SetPayPwd1Activity;
import com.albeza.albeza_shop.activity.SetupActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 商户消息、帮助中心、电话客服、意见反馈、检查更新、设置, 经真实页面对后端替身操作
 */
@RunWith(JobSupport.Runner.class)
public class SettingsJobsTest {

    /**
     * One password both creates and logs into every account here; the password-change tests use it
     * as the old password.
     */
    private static final String PWD = "abc12345";

    //==================== 商户消息 ====================

    @Test
    public void messagesPageToTheEndClearDotsAndOpenLinks() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PWD, "消息商户");
        // Ten notices with an empty link and one notice with a link give this merchant eleven
        // notices of its own.
        for (int i = 1; i <= 10; i++) {
            server().publishNotice(merchantNo, "到账通知" + i, "<p>第" + i + "笔已到账</p>", "", "0");
        }
        String link = server().baseUrl() + "explanation";
        server().publishNotice(merchantNo, "费率调整通知", "<p>详见链接</p>", link, "0");
        // total also counts stored notices whose merchantNo is empty, so it can be more than
        // eleven; the page assertions below compare against this figure rather than a fixed
        // number.
        int total = noticesFor(merchantNo);
        Activity home = JobSupport.login(phone, PWD);
        settle();
        View dot = home.findViewById(R.id.iv_my_notice_point);
        // Right after login, with unread notices, the dot must already show before anything is
        // opened.
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(home, R.id.tv_my);
        settle();
        // newsIcon compares resource ids, so this checks that the red-dot variant of the icon was
        // loaded.
        assertEquals(R.drawable.message_img_redpoint, newsIcon(home));

        click(home, R.id.hv_merchant_news);
        MessageActivity messages = next(MessageActivity.class);
        settle();
        ListView list = messages.findViewById(R.id.listView);
        // The first page holds ten rows even though total is at least eleven, so the list is
        // paged.
        assertEquals(10, list.getAdapter().getCount());
        // Opening the list stores the server's count under "key_totalelenments" plus the phone;
        // the next test relies on this stored read count to decide whether the dot lights.
        assertEquals(total, PreferenceUtils.getIntParam("key_totalelenments" + phone));
        // Both the home dot and the icon on the "my" tab clear once the messages page has loaded,
        // without going back to home.
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(R.drawable.message_img, newsIcon(home));

        ((SwipeRefreshLayout.OnLoadListener) messages).onLoad();
        settle();
        assertEquals(total, list.getAdapter().getCount());
        ((SwipeRefreshLayout.OnLoadListener) messages).onLoad();
        settle();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals(total, list.getAdapter().getCount());

        // Row 0 is the newest notice, the linked one published last; the unlinked row 1 shows that
        // tv_next is hidden when a notice has no link.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("费率调整通知", text(newest, R.id.message_key));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_next).getVisibility());
        newest.findViewById(R.id.tv_next).performClick();
        // The linked notice opens a web page titled "message details" that loads exactly the link
        // stored on the notice.
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals("消息详情", text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(link, loadedUrl(page));
    }

    @Test
    public void onlyMessagesNewerThanTheReadCountLightTheDot() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PWD, "已读商户");
        Activity home = JobSupport.login(phone, PWD);
        settle();
        click(home, R.id.tv_my);
        settle();
        click(home, R.id.hv_merchant_news);
        next(MessageActivity.class);
        settle();

        // Logging in again after the list has been opened once must leave the dot hidden, because
        // the stored read count now equals the server's count.
        home = JobSupport.login(phone, PWD);
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.iv_my_notice_point).getVisibility());

        // One new notice puts the server count one above the stored read count, and that alone
        // lights the dot on the next login.
        server().publishNotice(merchantNo, "新功能上线", "<p>支持扫码收款</p>", "", "0");
        home = JobSupport.login(phone, PWD);
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_my_notice_point).getVisibility());
    }

    //==================== 帮助中心 ====================

    @Test
    public void helpCenterOpensTheExplanationPageWithoutMerchantReview() throws Exception {
        String phone = JobSupport.newPhone();
        server().createUser(phone, PWD);            // 尚未开通商户, 帮助中心照样打开
        Activity home = JobSupport.login(phone, PWD);
        settle();
        click(home, R.id.tv_my);
        settle();
        click(home, R.id.hv_help_center);
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals("帮助中心", text(page.getWindow().getDecorView(), R.id.tv_title));
        // The help URL is the server base plus "explanation", the same link the linked notice
        // uses.
        assertEquals(server().baseUrl() + "explanation", loadedUrl(page));
        // Fetching the page over HTTP shows that the server really serves it and that it contains
        // the withdrawal question.
        try (InputStream in = new URL(loadedUrl(page)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("如何提现"));
        }
    }

    //==================== 电话客服 ====================

    @Test
    public void contactUsShowsTheServicePhoneAndCallsIt() {
        MoreActivity more = openMore(JobSupport.loginNewMerchant(JobSupport.newPhone(), PWD));
        click(more, R.id.hv_contact_we);
        settle();
        // The dialog text is built from the phone the server returns, which serverPhone() reads
        // separately; the working hours are fixed text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String phone = serverPhone();
        assertEquals("客服电话:" + phone + "\n工作日:9:00-20:00\n非工作日:9:00-18:00\n是否拨打？", text(dialog, R.id.message));

        // CALL_PHONE is granted before confirming, so the app issues ACTION_CALL to the tel: URI
        // instead of taking the permission path tested next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + phone), call.getData());
    }

    @Test
    public void contactUsWithoutCallPermissionOpensAppSettings() {
        MoreActivity more = openMore(JobSupport.loginNewMerchant(JobSupport.newPhone(), PWD));
        click(more, R.id.hv_contact_we);
        settle();
        // With CALL_PHONE never granted, confirming shows the "set call permission first" toast
        // and opens this app's details screen in system settings through a package: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("请先设置拨打电话权限", ShadowToast.getTextOfLatestToast());
        Intent settings = nextIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", more.getPackageName(), null), settings.getData());
    }

    @Test
    public void contactUsWithoutMerchantShowsTheBuiltInPhone() {
        String phone = JobSupport.newPhone();
        server().createUser(phone, PWD);
        MoreActivity more = openMore(JobSupport.login(phone, PWD));
        click(more, R.id.hv_contact_we);
        // A plain user without a merchant still gets the dialog, but its number is the lib_phone
        // string resource instead of the server's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.message).startsWith("客服电话:" + more.getString(R.string.lib_phone) + "\n"));
    }

    //==================== 意见反馈 ====================

    @Test
    public void feedbackWithTypeTextAndPictureIsSubmitted() throws Exception {
        MoreActivity more = openMore(JobSupport.loginNewMerchant(JobSupport.newPhone(), PWD));
        click(more, R.id.hv_feedback);
        FeedBackActivity feedback = next(FeedBackActivity.class);
        settle();

        // Validation runs in order: with nothing chosen the type is reported first, and once a
        // type is set empty content is reported next.
        click(feedback, R.id.btn_next);
        assertEquals("请选择问题反馈类型", ShadowToast.getTextOfLatestToast());
        click(feedback, R.id.relativeLayout);
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_popup);
        // The popup offers four problem types; the item at position 1, shown as "trade problem",
        // reaches the server as problemType "2".
        assertEquals(4, types.getAdapter().getCount());
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        assertEquals("交易问题", text(feedback.getWindow().getDecorView(), R.id.tv_type));
        click(feedback, R.id.btn_next);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // Camera and storage permissions are granted so that tapping the photo goes straight to
        // the ACTION_PICK intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(feedback, R.id.iv_photo);
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is delivered by hand as a file URI to a real PNG, after which the
        // preview ImageView must hold a drawable.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot())));
        assertTrue(((ImageView) feedback.findViewById(R.id.iv_result_photo)).getDrawable() != null);

        type(feedback, R.id.et_feedback_content, "收款后没有收到短信通知");
        // The size of the feedback list is taken before submitting, so the new entry is found at
        // that index even when earlier tests added feedback.
        int before = server().store().feedbacks.size();
        click(feedback, R.id.btn_next);
        settle();
        assertEquals("提交成功，我们将尽快处理您反馈的问题", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        Map<String, Object> sent = server().store().feedbacks.get(before);
        assertEquals(UserData.getUserDataInSP().getUserId(), sent.get("userId"));
        assertEquals("2", sent.get("problemType"));
        assertEquals("收款后没有收到短信通知", sent.get("content"));
        // pictures carries the number of attached images, one here.
        assertEquals(1, sent.get("pictures"));
    }

    //==================== 检查更新 ====================

    @Test
    public void checkUpdateReportsLatestThenOffersTheNewVersion() {
        MoreActivity more = openMore(JobSupport.loginNewMerchant(JobSupport.newPhone(), PWD));
        click(more, R.id.hv_update_version);
        CheckUpdateActivity check = next(CheckUpdateActivity.class);
        settle();
        // The version label and the "already latest" toast come from opening the page while no
        // newer version is published.
        assertEquals("当前版本：V1.0.9", text(check.getWindow().getDecorView(), R.id.tv_version));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // Publishing 1.1.0 with release notes makes the next check offer an update, and the notes
        // become the dialog message.
        server().publishVersion("1.1.0", null, "新增收款语音提醒");
        try {
            click(check, R.id.btn_check_update);
            settle();
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            assertEquals("新增收款语音提醒", text(offer, R.id.message));
            assertEquals("忽略", text(offer, R.id.tv_cancel));
            // Choosing "ignore" closes the dialog and must start no activity.
            offer.findViewById(R.id.tv_cancel).performClick();
            assertFalse(offer.isShowing());
            assertNull(JobSupport.startedIntent());
        } finally {
            // Clearing the published version lets tests that run later see "already the latest"
            // again.
            server().publishVersion(null, null, "");
        }
    }

    //==================== 设置 ====================

    @Test
    public void settingsOpenPayPasswordAndChangeLoginPassword() {
        String phone = JobSupport.newPhone();
        SetupActivity setup = openSetup(JobSupport.loginNewMerchant(phone, PWD));
        // The pay-password row only has to open the first step of setting a pay password.
        click(setup, R.id.hv_pay_pwd);
        next(SetPayPwd1Activity.class);

        // The change-password form is a collapsible section of the same page: a click shows it and
        // a successful change hides it again.
        click(setup, R.id.hv_update_pwd);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.ll_update_pwd).getVisibility());
        type(setup, R.id.et_old_pwd, PWD);
        type(setup, R.id.et_new_pwd, "new67890");
        type(setup, R.id.et_new_pwd_confirm, "new67890");
        click(setup, R.id.btn_update_pwd);
        settle();
        assertEquals("登录密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, setup.findViewById(R.id.ll_update_pwd).getVisibility());

        // After the change the old password must fail with "wrong account or password", and the
        // new one must reach HomeActivity.
        JobSupport.submitLogin(JobSupport.openLogin(), phone, PWD);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class, JobSupport.login(phone, "new67890").getClass());
    }

    @Test
    public void changingLoginPasswordNeedsTheOldOneAndMatchingNewOnes() {
        String phone = JobSupport.newPhone();
        SetupActivity setup = openSetup(JobSupport.loginNewMerchant(phone, PWD));
        click(setup, R.id.hv_update_pwd);
        type(setup, R.id.et_old_pwd, PWD);
        type(setup, R.id.et_new_pwd, "new67890");
        type(setup, R.id.et_new_pwd_confirm, "new67891");
        click(setup, R.id.btn_update_pwd);
        // Mismatched new passwords are refused with the two_pwd_not_match string.
        assertEquals(setup.getString(R.string.two_pwd_not_match), ShadowToast.getTextOfLatestToast());

        // Only the old password and the confirmation are retyped; the new-password field still
        // holds "new67890", so the match check passes and the server rejects the wrong old
        // password.
        type(setup, R.id.et_old_pwd, "wrong999");
        type(setup, R.id.et_new_pwd_confirm, "new67890");
        click(setup, R.id.btn_update_pwd);
        settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // After the failure the form stays open and the original password still logs in.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.ll_update_pwd).getVisibility());
        assertEquals(HomeActivity.class, JobSupport.login(phone, PWD).getClass());
    }

    @Test
    public void changePhoneWithSmsCodeThenLoginWithTheNewPhone() {
        String phone = JobSupport.newPhone();
        String newPhone = JobSupport.newPhone();
        SetupActivity setup = openSetup(JobSupport.loginNewMerchant(phone, PWD));
        click(setup, R.id.hv_update_phone);
        // The phone change needs the current login password and the new number before a code can
        // be requested for that number.
        type(setup, R.id.et_phone_pwd, PWD);
        type(setup, R.id.et_new_phone, newPhone);
        click(setup, R.id.btn_phone_code);
        settle();
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        String code = server().lastSmsCode(newPhone);

        // Picks a code that surely differs from the one sent: if the server sent "000000" the test
        // types "000001", otherwise "000000".
        type(setup, R.id.et_phone_code, code.equals("000000") ? "000001" : "000000");
        click(setup, R.id.btn_update_phone);
        settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // A fresh code is requested and the latest one sent to the new number is typed, so the
        // check uses whatever code the server now expects.
        click(setup, R.id.btn_phone_code);
        settle();
        type(setup, R.id.et_phone_code, server().lastSmsCode(newPhone));
        click(setup, R.id.btn_update_phone);
        settle();
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        // The locally saved user data must switch to the new phone straight away.
        assertEquals(newPhone, UserData.getUserDataInSP().getPhone());

        // The old phone no longer logs in, while the new phone with the unchanged password does.
        JobSupport.submitLogin(JobSupport.openLogin(), phone, PWD);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class, JobSupport.login(newPhone, PWD).getClass());
    }

    //==================== 操作 ====================

    /** 「我的」→ 更多 */
    private static MoreActivity openMore(Activity home) {
        // Both helpers take a just-logged-in home page, open the "my" tab and follow one row to
        // the next activity.
        settle();
        click(home, R.id.tv_my);
        settle();
        click(home, R.id.hv_more);
        return next(MoreActivity.class);
    }

    /** 「我的」→ 设置 */
    private static SetupActivity openSetup(Activity home) {
        settle();
        click(home, R.id.tv_my);
        settle();
        click(home, R.id.hv_set);
        return next(SetupActivity.class);
    }

    /** 服务器给这个商户的消息条数 (全体的和他自己的) */
    private static int noticesFor(String merchantNo) {
        // Iterates while holding the store's monitor, the same lock giveReader takes when it
        // writes to the store.
        int count = 0;
        synchronized (server().store()) {
            for (Map<String, Object> notice : server().store().notices) {
                Object to = notice.get("merchantNo");
                // A notice counts when its merchantNo is empty or equals this merchant; eleven own
                // notices plus two with an empty merchantNo give 13.
                count += "".equals(to) || merchantNo.equals(to) ? 1 : 0;
            }
        }
        return count;
    }

    /** 服务器答复的客服电话 */
    private static String serverPhone() {
        // The service phone is read straight from the server's contactInformation endpoint,
        // independently of the app.
        try (InputStream in = new URL(server().baseUrl() + "merchant/contactInformation").openStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // (?s) lets .* cross line breaks, and the group keeps only the value of the
            // "Information" field; if nothing matches, replaceAll returns the whole answer
            // unchanged and the dialog assertion then fails.
            return answer.replaceAll("(?s).*\"Information\"\\s*:\\s*\"([^\"]*)\".*", "$1");
        } catch (Exception e) {
            // Any I/O failure becomes an AssertionError, so the test fails without needing a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    /** 相册里的一张截图 */
    private static File screenshot() throws Exception {
        // The file goes into the app's cache directory so that a file URI can point at it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screenshot.png");
        // A 40×60 bitmap filled with a single colour and compressed to PNG at quality 100 is
        // enough for the preview to decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** 「我的」页上消息通知一项左侧的图标 */
    private static int newsIcon(Activity home) {
        ImageView icon = home.findViewById(R.id.hv_merchant_news).findViewById(R.id.tv_hiv_iconLeft);
        // The Robolectric drawable shadow records the resource the drawable was created from, so
        // callers can compare it with R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
