/*
 * Robolectric tests that drive QR collection, quick collection from a bound credit card, and
 * payment-password setup end to end against the in-process backend. Each test logs in a fresh
 * merchant with a new phone number, then walks the screens through the private step methods. Each
 * step clicks, settles and launches the activity the app started, often checking that the previous
 * one finished. Assertions cover both what the screens show and what the server's store recorded,
 * such as trades and SMS codes. Quick pay needs this order: payment password, amount, bound card,
 * CVV2, password entry, SMS code, result.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.AddBindActivity;
import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.QuickPay1Activity;
import com.albeza.albeza_shop.activity.QuickPay2Activity;
import com.albeza.albeza_shop.activity.QuickPay3Activity;
import com.albeza.albeza_shop.activity.QuickPayPwdActivity;
import com.albeza.albeza_shop.activity.SetPayPwd1Activity;
import com.albeza.albeza_shop.activity.SetPayPwd2Activity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.BackendServer;
import server.Store;

/**
 * 扫码收款、快捷收款、支付密码
 */
@RunWith(JobSupport.Runner.class)
public class QuickPayJobsTest {

    /**
     * Login password for every new merchant. PAY_PASSWORD is the six-digit payment password that
     * is set and later entered.
     */
    private static final String PASSWORD = "abc12345";
    private static final String PAY_PASSWORD = "135790";
    /** 招商银行信用卡 (卡号校验位正确) */
    private static final String CREDIT_CARD = "6225880012345675";
    private static final String CARD_PHONE = "13700001111";

    /**
     * The same server instance the app talks to, since the runner shares it with the sandbox.
     * Reading its store lets tests check what the app caused on the server.
     */
    private final BackendServer server = JobSupport.server();

    @Test
    public void qrCollectionOpensTheMerchantsPayPage() throws Exception {
        String phone = JobSupport.newPhone();
        Activity home = home(phone);
        JobSupport.click(home, R.id.shop_sweep_collection_tv);
        JobSupport.settle();

        WebViewActivity web = JobSupport.next(WebViewActivity.class);
        assertEquals("扫码收款", ((TitleBar) web.findViewById(R.id.title_bar)).getCenterText());
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.hostUrl() + "/gather/gatherProcess?"));
        // The gatherCode comes from the server's record for the logged-in merchant, so the URL is
        // checked against the stored value. The & on both sides makes sure it is a whole parameter
        // in the middle of the query.
        String gatherCode = server.store().merchants.get(UserData.getUserDataInSP().getMerchantNo()).gatherCode;
        assertTrue(url, url.contains("&gatherCode=" + gatherCode + "&"));

        // Fetches the URL outside the WebView to check that the page the server renders names the
        // merchant and embeds the same code.
        String page = fetch(url);
        // Matches the name loginNewMerchant gave: 测试商户 followed by the phone's last four digits.
        assertTrue(page, page.contains("向测试商户" + phone.substring(7) + "付款"));
        assertTrue(page, page.contains("value=\"" + gatherCode + "\""));
    }

    @Test
    public void quickPayCollectsFromABoundCreditCard() {
        Activity home = home(JobSupport.newPhone());
        setPayPassword(home);
        // The amount typed as 100 is shown with two decimals, as 100.00元.
        QuickPay1Activity pay1 = quickPay(home, "100");
        assertEquals("100.00元", ((LeftRightText) pay1.findViewById(R.id.lrt_pay_amount)).getRighText());
        bindCard(pay1);
        // The bank label ends with the last four digits of CREDIT_CARD, 5675.
        assertEquals("招商银行(5675)", text(pay1, R.id.tv_bank_name));
        assertEquals(CARD_PHONE, ((LeftRightText) pay1.findViewById(R.id.lrt_phone)).getRighText());

        QuickPay2Activity pay2 = payPassword(confirmCard(pay1, "123"), PAY_PASSWORD);
        assertEquals(CARD_PHONE, text(pay2, R.id.et_phone));
        // The code is read from the server, which recorded the SMS it sent to the card's reserved
        // phone.
        QuickPay3Activity pay3 = smsCode(pay2, server.lastSmsCode(CARD_PHONE));

        assertEquals("收款成功", text(pay3, R.id.tv_status));
        assertEquals("100.00元", ((LeftRightText) pay3.findViewById(R.id.lrt_amount)).getRighText());
        assertEquals(View.GONE, pay3.findViewById(R.id.btn_refresh).getVisibility());
        List<Store.Trade> trades = trades();
        assertEquals(1, trades.size());
        // Uses compareTo rather than equals, so the scale of the stored BigDecimal does not
        // matter: 100.00 and 100 compare as equal.
        assertEquals(0, new BigDecimal("100.00").compareTo(trades.get(0).amount));
        assertEquals(CREDIT_CARD, trades.get(0).cardNo);

        // 结果页不能返回, 只能点 "完成"
        assertTrue(pay3.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        TextView done = pay3.findViewById(R.id.titleBar).findViewById(R.id.tv_right);
        assertEquals("完成", done.getText().toString());
        done.performClick();
        assertTrue(pay3.isFinishing());
    }

    @Test
    public void quickPayMistakesAreCaughtOnTheirScreens() {
        Activity home = home(JobSupport.newPhone());
        setPayPassword(home);
        QuickPay1Activity pay1 = quickPay(home, "50");

        // Confirming before a card is bound only shows a toast. The second confirm, after binding,
        // checks that CVV2 is required next, and neither click opens a screen.
        JobSupport.click(pay1, R.id.btn_confirm);
        assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());
        bindCard(pay1);
        JobSupport.click(pay1, R.id.btn_confirm);
        assertEquals("请输入CVV2码", ShadowToast.getTextOfLatestToast());
        assertNoScreenOpened();

        QuickPayPwdActivity pwd = confirmCard(pay1, "456");
        EditText cells = pwd.findViewById(R.id.inputView);
        // Filling all six cells submits without a button. A wrong password clears the cells and
        // keeps the screen open.
        cells.setText("111111");
        JobSupport.settle();
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", cells.getText().toString());
        assertFalse(pwd.isFinishing());

        QuickPay2Activity pay2 = payPassword(pwd, PAY_PASSWORD);
        JobSupport.click(pay2, R.id.btn_confirm);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = server.lastSmsCode(CARD_PHONE);
        // Picks a code that always differs from the real one: 000000, or 000001 when 000000
        // happens to be the real code.
        QuickPay3Activity pay3 = smsCode(pay2, code.equals("000000") ? "000001" : "000000");
        assertEquals("收款失败", text(pay3, R.id.tv_status));
        assertEquals("验证码错误", text(pay3, R.id.tv_status_explain));
        assertEquals(View.GONE, pay3.findViewById(R.id.btn_refresh).getVisibility());
        // A rejected code leaves no trade recorded on the server.
        assertTrue(trades().isEmpty());
    }

    @Test
    public void quickPayStillProcessingIsRefreshedUntilTheBankAnswers() {
        Activity home = home(JobSupport.newPhone());
        setPayPassword(home);
        QuickPay1Activity pay1 = quickPay(home, "80");
        bindCard(pay1);
        QuickPay2Activity pay2 = payPassword(confirmCard(pay1, "789"), PAY_PASSWORD);
        // A large server delay keeps the quick-pay answer pending, so the result page shows the
        // processing state with a refresh button. The finally block resets the delay so later
        // tests on the shared server are not held up.
        server.setQuickPayDelay(3600000);
        try {
            QuickPay3Activity pay3 = smsCode(pay2, server.lastSmsCode(CARD_PHONE));
            assertEquals("交易处理中...", text(pay3, R.id.tv_status));
            assertEquals(View.VISIBLE, pay3.findViewById(R.id.btn_refresh).getVisibility());
            assertTrue(trades().isEmpty());

            // One refresh while the delay is still set must leave the status unchanged.
            JobSupport.click(pay3, R.id.btn_refresh);
            JobSupport.settle();
            assertEquals("交易处理中...", text(pay3, R.id.tv_status));

            // With the delay removed, the next refresh gets the final answer and the refresh
            // button is hidden.
            server.setQuickPayDelay(0);
            JobSupport.click(pay3, R.id.btn_refresh);
            JobSupport.settle();
            assertEquals("收款成功", text(pay3, R.id.tv_status));
            assertEquals("80.00元", ((LeftRightText) pay3.findViewById(R.id.lrt_amount)).getRighText());
            assertEquals(View.GONE, pay3.findViewById(R.id.btn_refresh).getVisibility());
            assertEquals(1, trades().size());
        } finally {
            server.setQuickPayDelay(0);
        }
    }

    @Test
    public void payPasswordIsSetFromTheQuickPayPrompt() {
        Activity home = home(JobSupport.newPhone());
        // A new merchant starts without a payment password, so the flag only flips through
        // setPayPassword.
        assertFalse(UserData.getUserDataInSP().isPay_pwd());
        setPayPassword(home);
        assertTrue(UserData.getUserDataInSP().isPay_pwd());

        // 设置后一键收款直接进入输入金额
        JobSupport.click(home, R.id.shop_quick_collection_tv);
        JobSupport.settle();
        CardActivity card = JobSupport.next(CardActivity.class);
        assertEquals("快捷收款", ((TitleBar) card.findViewById(R.id.title_bar)).getCenterText());
    }

    @Test
    public void payPasswordNeedsTheRightSmsCode() {
        String phone = JobSupport.newPhone();
        Activity home = home(phone);
        SetPayPwd1Activity set1 = openSetPayPassword(home);
        // Next without a code only shows a toast.
        JobSupport.click(set1, R.id.btn_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        JobSupport.click(set1, R.id.btn_msg);
        JobSupport.settle();
        String code = server.lastSmsCode(phone);
        JobSupport.type(set1, R.id.et_msgcode, code.equals("000000") ? "000001" : "000000");
        JobSupport.click(set1, R.id.btn_next);
        JobSupport.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code must not advance to SetPayPwd2Activity.
        assertNoScreenOpened();
        assertFalse(set1.isFinishing());
    }

    //==================== 步骤 ====================

    /** 新商户登录, 等首页数据取回 */
    private static Activity home(String phone) {
        Activity home = JobSupport.loginNewMerchant(phone, PASSWORD);
        // The extra settle waits for requests the home screen starts after it is launched.
        JobSupport.settle();
        return home;
    }

    /** 一键收款: 尚无支付密码时提示, 点 "去设置" */
    private static SetPayPwd1Activity openSetPayPassword(Activity home) {
        JobSupport.click(home, R.id.shop_quick_collection_tv);
        JobSupport.settle();
        // The prompt is a dialog, not an activity, so it is read through ShadowDialog. Its tv_ok
        // button leads to SetPayPwd1Activity.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("您尚未设置支付密码,请先进行设置", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        prompt.findViewById(R.id.tv_ok).performClick();
        return JobSupport.next(SetPayPwd1Activity.class);
    }

    /** 从一键收款的提示进入, 短信验证后设置支付密码 */
    private void setPayPassword(Activity home) {
        SetPayPwd1Activity set1 = openSetPayPassword(home);
        JobSupport.click(set1, R.id.btn_msg);
        JobSupport.settle();
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        // The phone is read from the logged-in user's saved data, so the code matches the number
        // the SMS was sent to.
        JobSupport.type(set1, R.id.et_msgcode, server.lastSmsCode(UserData.getUserDataInSP().getPhone()));
        JobSupport.click(set1, R.id.btn_next);
        JobSupport.settle();
        SetPayPwd2Activity set2 = JobSupport.next(SetPayPwd2Activity.class);
        // set1 must be finished once set2 starts, so going back does not return to the code
        // screen.
        assertTrue(set1.isFinishing());
        JobSupport.type(set2, R.id.et_pay_pwd, PAY_PASSWORD);
        JobSupport.type(set2, R.id.et_pay_pwd_confirm, PAY_PASSWORD);
        JobSupport.click(set2, R.id.btn_commit);
        JobSupport.settle();
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set2.isFinishing());
    }

    /** 一键收款, 在金额键盘上输入金额后点收款 */
    private static QuickPay1Activity quickPay(Activity home, String amount) {
        JobSupport.click(home, R.id.shop_quick_collection_tv);
        JobSupport.settle();
        CardActivity card = JobSupport.next(CardActivity.class);
        View pad = card.findViewById(R.id.num_pad);
        // Each character of amount presses the pad key tagged with it, so amount may only use
        // characters that have keys. For example, 100 presses 1, 0, 0 and the field shows ¥100.
        for (char key : amount.toCharArray()) {
            pad.findViewWithTag(String.valueOf(key)).performClick();
        }
        assertEquals("¥" + amount, text(card, R.id.et_money));
        JobSupport.click(card, R.id.btn_numpad_pay);
        QuickPay1Activity pay1 = JobSupport.next(QuickPay1Activity.class);
        assertTrue(card.isFinishing());
        // Settling after launch lets QuickPay1Activity's startup requests finish before the card
        // area is used.
        JobSupport.settle();
        return pay1;
    }

    /** "添加银行": 输入信用卡号、预留手机号、有效期并保存, 回到选卡页 */
    private static void bindCard(QuickPay1Activity pay1) {
        JobSupport.click(pay1, R.id.tv_add_card);
        // The intent is kept because the result has to be delivered as the reply to this exact
        // request.
        Intent request = JobSupport.nextIntent();
        AddBindActivity add = JobSupport.launch(request);
        JobSupport.type(add, R.id.et_card_no, CREDIT_CARD);
        // Settling after typing the card number lets any request it started finish before the
        // other fields are filled.
        JobSupport.settle();
        JobSupport.type(add, R.id.et_phone, CARD_PHONE);
        JobSupport.type(add, R.id.et_useful, "1228");
        JobSupport.click(add, R.id.btn_save);
        JobSupport.settle();
        assertTrue(add.isFinishing());
        // Robolectric does not return results automatically, so AddBindActivity's result is handed
        // to pay1 the same way JobSupport.returnResult does it.
        shadowOf(pay1).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        JobSupport.settle();
    }

    /** 输入 CVV2 后确定, 进入输入支付密码 */
    private static QuickPayPwdActivity confirmCard(QuickPay1Activity pay1, String cvv2) {
        JobSupport.type(pay1, R.id.et_cvv2, cvv2);
        JobSupport.click(pay1, R.id.btn_confirm);
        return JobSupport.next(QuickPayPwdActivity.class);
    }

    /** 输满 6 位支付密码, 下单成功后进入短信验证 */
    private static QuickPay2Activity payPassword(QuickPayPwdActivity pwd, String password) {
        ((EditText) pwd.findViewById(R.id.inputView)).setText(password);
        // Setting all six digits submits automatically. settle waits for the reply before the next
        // screen is looked for.
        JobSupport.settle();
        QuickPay2Activity pay2 = JobSupport.next(QuickPay2Activity.class);
        assertTrue(pwd.isFinishing());
        return pay2;
    }

    /** 输入短信验证码并确定, 进入结果页 */
    private static QuickPay3Activity smsCode(QuickPay2Activity pay2, String code) {
        JobSupport.type(pay2, R.id.et_sms_code, code);
        JobSupport.click(pay2, R.id.btn_confirm);
        JobSupport.settle();
        QuickPay3Activity pay3 = JobSupport.next(QuickPay3Activity.class);
        // pay2 must finish, so the result page cannot go back to SMS entry.
        assertTrue(pay2.isFinishing());
        return pay3;
    }

    /** 没有打开新的页面 (系统的权限请求不算) */
    private static void assertNoScreenOpened() {
        Intent next;
        // Drains the whole started-activity queue and allows only intents with no component, such
        // as the system permission request.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull(next.toString(), next.getComponent());
        }
    }

    private List<Store.Trade> trades() {
        return server.store().merchants.get(UserData.getUserDataInSP().getMerchantNo()).trades;
    }

    /** 网页视图打开的地址 (中文按 UTF-8 编码) */
    private static String fetch(String url) throws Exception {
        // toASCIIString percent-encodes the non-ASCII characters in the URL, so the URL can be
        // opened. The body is decoded as UTF-8 below.
        HttpURLConnection connection = (HttpURLConnection) new URI(new URI(url).toASCIIString()).toURL().openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
