/*
 * Checks the shop app's home screen against the backend that JobSupport provides. It covers
 * dashboard texts, service buttons and banner, the profile prompt for a user without a merchant,
 * the announcement dialog, online chat, partner pages in WebViewActivity, the life tab, and push
 * messages. Each test creates its own user or merchant with a new phone, seeds server data such as
 * trades or notices, logs in, and reads the shop or life tab through tab(). The helpers send JPush
 * custom messages as broadcasts, find the PublicMsgDialog that is showing, and read the resource a
 * drawable was built from.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.clickGridItem;
import static com.albeza.albeza_shop.jobs.JobSupport.get;
import static com.albeza.albeza_shop.jobs.JobSupport.loadedUrl;
import static com.albeza.albeza_shop.jobs.JobSupport.tab;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.IntoRegActivity;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.dialog.PublicMsgDialog;
import com.albeza.albeza_shop.view.CustomDisplayView;
import com.albeza.shop_library.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import server.BackendServer;

/**
 * 首页、公告、在线客服、合作页面、生活页与推送消息
 */
@RunWith(JobSupport.Runner.class)
public class HomeJobsTest {

    private static final String PWD = "abc12345";

    /**
     * Taken from JobSupport for each test instance; every test seeds its data through it.
     */
    private final BackendServer server = JobSupport.server();

    @Test
    public void dashboardShowsNameCollectionsBannersAndAllowedButtons() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "老王便利店");
        // The last arguments differ: the trade booked with 0 counts as today's, while the one
        // booked with 1 adds only to the pending total.
        server.bookTrade(merchantNo, "100.00", "3", "0", "", 0);
        server.bookTrade(merchantNo, "50.00", "3", "0", "", 1);
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        View shop = tab(home, "shop_fragment");

        assertEquals("老王便利店", text(shop, R.id.tv_title));
        // 待入账为两笔之和 (手续费由注册送的鼓励金抵扣), 今日收款只算今天的
        assertEquals("150.00", text(shop, R.id.tv_no_settle));
        // Only the 100.00 trade counts toward today.
        assertEquals("100.00", text(shop, R.id.tv_today_receive));
        // 服务 101(刷卡、快捷) 与 102(扫码) 已开通, 没有 VIP 收款
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_forthwith_collection_tv).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_quick_collection_tv).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_sweep_collection_tv).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.shop_vip_collection_tv).getVisibility());

        CustomDisplayView banner = (CustomDisplayView) ((ViewGroup) shop.findViewById(R.id.shop_rl_banner)).getChildAt(0);
        // The server supplies exactly one banner page, and clicking its image opens the banner
        // link.
        assertEquals(1, banner.getDisPager().getAdapter().getCount());
        banner.getDisPager().findViewById(R.id.iv_sale_adv).performClick();
        WebViewActivity page = JobSupport.next(WebViewActivity.class);
        assertEquals(server.baseUrl() + "explanation", loadedUrl(page));
    }

    @Test
    public void shopBannerIsReplacedWhenHomeResumes() {
        String phone = JobSupport.newPhone();
        server.createMerchant(phone, PWD, "轮播商户");
        JobSupport.submitLogin(JobSupport.openLogin(), phone, PWD);
        // The home screen is built from the login intent so the controller can pause and resume
        // it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, JobSupport.nextIntent()).setup();
        JobSupport.settle();
        // Resuming reloads the banner; the single child asserted below shows it is replaced, not
        // appended.
        home.pause().resume();
        JobSupport.settle();
        assertEquals(1, ((ViewGroup) tab(home.get(), "shop_fragment").findViewById(R.id.shop_rl_banner)).getChildCount());
    }

    @Test
    public void withoutProfileFeaturesAskToCompleteItAndNoChatIsOffered() {
        String phone = JobSupport.newPhone();
        // A plain user with no merchant profile, so the feature entries ask the user to complete
        // the profile.
        server.createUser(phone, PWD);
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        View shop = tab(home, "shop_fragment");
        // Without a merchant name the title falls back to "店铺", and the chat button stays hidden.
        assertEquals("店铺", text(shop, R.id.tv_title));
        assertEquals(View.GONE, shop.findViewById(R.id.tv_back).getVisibility());

        shop.findViewById(R.id.shop_forthwith_collection_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您还未完善资料，请先完善资料", text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.tv_ok).performClick();
        // Confirming the prompt leads to IntoRegActivity.
        assertEquals(IntoRegActivity.class.getName(), JobSupport.nextIntent().getComponent().getClassName());
    }

    @Test
    public void announcementPopsUpOnceAndItsLinkOpensWebPage() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "公告商户");
        String link = server.baseUrl() + "explanation";
        // The notice carries a link, which its cancel button opens below.
        server.publishNotice(merchantNo, "春节放假通知", "<p>春节期间T1到账顺延</p>", link, "1");
        JobSupport.login(phone, PWD);
        JobSupport.settle();

        // 最新的在前: 春节放假通知, 然后是两条审核通过的通知
        PublicMsgDialog dialog = shownNotice();
        assertEquals("春节放假通知", text(dialog.getWindow().getDecorView(), R.id.title));
        // The counter shows the first of three notices.
        assertEquals("下一条(1/3)", text(dialog.getWindow().getDecorView(), R.id.btn_revise_dialog_confirm));
        // On a notice with a link, the cancel button opens the link in a page titled "消息详情".
        dialog.findViewById(R.id.btn_revise_dialog_cancle).performClick();
        WebViewActivity page = JobSupport.next(WebViewActivity.class);
        assertEquals("消息详情", text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(link, loadedUrl(page));

        // Two taps on next reach the third and last notice, where the next button is hidden.
        dialog.findViewById(R.id.btn_revise_dialog_confirm).performClick();
        dialog.findViewById(R.id.btn_revise_dialog_confirm).performClick();
        assertEquals("收款服务审核通过", text(dialog.getWindow().getDecorView(), R.id.title));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_revise_dialog_confirm).getVisibility());
        // On the last notice, cancel closes the dialog and opens the message list.
        dialog.findViewById(R.id.btn_revise_dialog_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MessageActivity.class.getName(), JobSupport.nextIntent().getComponent().getClassName());

        // Logging in again shows no notice, because all three were seen.
        JobSupport.login(phone, PWD);
        JobSupport.settle();
        assertNull(shownNotice());
    }

    @Test
    public void closingAnnouncementsMarksTheRestAsShown() {
        String phone = JobSupport.newPhone();
        server.createMerchant(phone, PWD, "公告商户");
        JobSupport.login(phone, PWD);
        JobSupport.settle();
        PublicMsgDialog dialog = shownNotice();
        // Closing on the first notice must also count the two unseen notices as shown, which the
        // second login confirms.
        dialog.findViewById(R.id.ivew_close).performClick();
        assertFalse(dialog.isShowing());

        JobSupport.login(phone, PWD);
        JobSupport.settle();
        assertNull(shownNotice());
    }

    @Test
    public void chatButtonOpensOnlineServiceForTheMerchant() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "客服商户");
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        View shop = tab(home, "shop_fragment");
        TextView chat = shop.findViewById(R.id.tv_back);
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals("在线客服", chat.getText().toString());

        chat.performClick();
        Intent intent = JobSupport.nextIntent();
        assertEquals(SessionDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The chat intent carries the app's hostNum resource and the merchant number as custId.
        assertEquals(home.getString(R.string.app_hostNum), intent.getStringExtra("hostNum"));
        assertEquals(merchantNo, intent.getStringExtra("custId"));
        Activity session = JobSupport.launch(intent);
        // The session screen's first content child must show the online-service text.
        assertTrue(((TextView) ((ViewGroup) session.findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString().contains("在线客服"));
    }

    @Test
    public void partnerGridItemsOpenTheirPages() throws Exception {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "盟主商户");
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        View shop = tab(home, "shop_fragment");

        clickGridItem(shop, "成为盟主");
        WebViewActivity ally = JobSupport.next(WebViewActivity.class);
        String url = loadedUrl(ally);
        // The partner page URL carries the merchant number, phone and team id as query parameters.
        assertTrue(url, url.contains("merchantNo=" + merchantNo + "&mobilePhone=" + phone
                + "&teamId=" + home.getString(R.string.lib_team_id)));
        // Fetching that URL from the local server returns a page that names the merchant.
        assertTrue(get(url).contains("盟主商户"));

        // 环境切换到局域网时, 超级卡管家也由本机的服务器应答
        PreferenceUtils.saveParam("change_key", 2);
        clickGridItem(shop, "超级卡管家");
        WebViewActivity cardManager = JobSupport.next(WebViewActivity.class);
        // Under that environment setting the card manager URL is built on the local server's host.
        assertEquals(server.hostUrl() + "/#/Phoneinput?mobileNo=" + phone + "&orgId="
                + home.getString(R.string.lib_team_id) + "&agentNo=A10001", loadedUrl(cardManager));
    }

    @Test
    public void cardManagerOpensOverHttpsAndShowsLoadProgress() {
        String phone = JobSupport.newPhone();
        server.createMerchant(phone, PWD, "卡管家商户");
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        clickGridItem(tab(home, "shop_fragment"), "超级卡管家");
        WebViewActivity page = JobSupport.next(WebViewActivity.class);
        String url = loadedUrl(page);
        // With the default environment the card manager is loaded over https and gets the phone as
        // mobileNo.
        assertTrue(url, url.startsWith("https://creditcard.payment.example/#/Phoneinput?mobileNo=" + phone));

        WebView web = page.findViewById(R.id.web_view);
        // The progress bar is the web view's first child, shown and updated from the chrome
        // client.
        ProgressBar bar = (ProgressBar) web.getChildAt(0);
        // The chrome client is driven by hand: 40 shows the bar at 40, and 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // The bar is hidden only after a delay, so the main looper is advanced 300 ms first.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void lifeTabLoadsFinancePageWithThisMonthsAmount() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "生活商户");
        server.bookTrade(merchantNo, "88.00", "3", "0", "", 0);
        server.bookTrade(merchantNo, "12.50", "3", "0", "", 0);
        // The trade booked with 40 falls outside this month, so the amount in the URL is 88.00 +
        // 12.50 = 100.50.
        server.bookTrade(merchantNo, "30.00", "3", "0", "", 40);
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        home.findViewById(R.id.tv_life).performClick();
        JobSupport.settle();
        WebView web = tab(home, "life_fragment").findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("merchantNo=" + merchantNo + "&amount=100.50"));

        // The new page's title comes from the URL-decoded yfbTitle parameter, as the assertion
        // below shows.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://www.shoppay.example/loan.html?yfbTitle=%E4%BF%A1%E7%94%A8%E5%8D%A1");
        WebViewActivity page = JobSupport.next(WebViewActivity.class);
        assertEquals("信用卡", text(page.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void pushMessageLightsMessageDotsAndWechatPaymentIsPassedOn() {
        String phone = JobSupport.newPhone();
        server.createMerchant(phone, PWD, "推送商户");
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        View shop = tab(home, "shop_fragment");
        View dot = home.findViewById(R.id.iv_my_notice_point);
        // 先读完消息, 小红点熄灭
        shop.findViewById(R.id.tv_right).performClick();
        JobSupport.next(MessageActivity.class);
        JobSupport.settle();
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(R.drawable.news_img, rightIcon(shop));

        // A message with ope_type 3 leaves the dot off, while ope_type 1 lights it and switches
        // the message icon to its red form.
        push("{\"msg\":\"签到返现已到账\",\"ope_type\":\"3\"}");
        assertEquals(View.GONE, dot.getVisibility());
        push("{\"msg\":\"注册返现已到账\",\"ope_type\":\"1\"}");
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(R.drawable.news_red_img, rightIcon(shop));

        List<Intent> payments = new ArrayList<>();
        // A local receiver collects whatever the app relays under the WxPayResultActivity action.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                payments.add(intent);
            }
        }, new IntentFilter("com.albeza.albeza_shop.WxPayResultActivity"));
        // A notification whose extra JSON holds amount and successCode must be relayed once as
        // amountK and codeK.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "您有一笔新的微信收款")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"amount\":\"25.00\",\"successCode\":\"0000\"}"));
        JobSupport.settle();
        assertEquals(1, payments.size());
        assertEquals("25.00", payments.get(0).getStringExtra("amountK"));
        assertEquals("0000", payments.get(0).getStringExtra("codeK"));
    }

    //==================== 辅助 ====================

    /** JPush 送来的自定义消息 */
    private static void push(String message) {
        // Sent as a JPush custom message broadcast, then settled so the home screen has handled it
        // before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        JobSupport.settle();
    }

    private static PublicMsgDialog shownNotice() {
        // Returns the first PublicMsgDialog still showing among the dialogs shown so far, or null
        // if there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PublicMsgDialog && dialog.isShowing()) {
                return (PublicMsgDialog) dialog;
            }
        }
        return null;
    }

    private static int rightIcon(View shop) {
        // Index 2 of the compound drawables is the right-hand one, where the message icon sits.
        Drawable icon = ((TextView) shop.findViewById(R.id.tv_right)).getCompoundDrawables()[2];
        // The resource id the icon was created from tells the plain and red message icons apart.
        return shadowOf(icon).getCreatedFromResId();
    }
}
