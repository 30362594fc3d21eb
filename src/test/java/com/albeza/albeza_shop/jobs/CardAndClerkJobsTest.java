/*
 * Drives the shop app's card wallet, clerk management and clerk collection screens end to end
 * under Robolectric, against a test server whose in-memory Store the tests seed and inspect
 * directly. Each test sets up state through JobSupport (fresh phone, merchant, login), clicks
 * through activities, waits for asynchronous work with JobSupport.settle, then checks list rows,
 * toasts and Store contents. Every direct read or write of the Store here holds its monitor. The
 * private helpers at the end seed cards, add clerks through the real screens, work pickers and
 * dialogs, synthesize touch drags, decode QR bitmaps and post a payment form over HTTP.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.row;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.AddBindActivity;
import com.albeza.albeza_shop.activity.ClerkActivity;
import com.albeza.albeza_shop.activity.ClerkManageActivity;
import com.albeza.albeza_shop.activity.CreditPopActivity;
import com.albeza.albeza_shop.activity.ModifyClerkActivity;
import com.albeza.albeza_shop.activity.MyCardActivity;
import com.albeza.albeza_shop.activity.MyCardDetailActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.LeftRightText;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import server.Store;

/**
 * 卡包与店员: 我的卡包、添加卡、修改还款提醒、删除卡; 店员列表、添加、改密码、删除、切换到收款模式;
 * 店员的收款记录与收款码
 */
@RunWith(JobSupport.Runner.class)
public class CardAndClerkJobsTest {

    /**
     * Shared password for merchants and, through addClerk, for clerks too, which is why clerk
     * logins below use PWD.
     */
    private static final String PWD = "abc12345";
    /**
     * addCard picks the bank name and code from the "6225" prefix, so this number takes the first
     * branch and DEBIT_CARD takes the other.
     */
    private static final String CREDIT_CARD = "6225880123456783";   //招商银行 贷记卡
    private static final String DEBIT_CARD = "6228480012345671";     //中国农业银行 借记卡

    //==================== 卡包 ====================

    @Test
    public void myTabAlertOpensCardListWithDueCardFirst() {
        String phone = JobSupport.newPhone();
        String merchantNo = JobSupport.server().createMerchant(phone, PWD, "卡包商户");
        addCard(merchantNo, DEBIT_CARD, "", "0", "");
        // Reminder switch "1" with today's day of month as the repayment day makes this card due
        // today, which the home alert and the list order check for.
        addCard(merchantNo, CREDIT_CARD, "1228", "1", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        Activity home = JobSupport.login(phone, PWD);

        JobSupport.click(home, R.id.tv_my);
        JobSupport.settle();
        View alert = home.findViewById(R.id.hv_refund_alert);
        // The alert icon on the "my" tab shows only because a card is due.
        assertEquals(View.VISIBLE, alert.findViewById(R.id.iv_alert).getVisibility());

        alert.performClick();
        MyCardActivity cards = JobSupport.next(MyCardActivity.class);
        JobSupport.settle();
        ListView list = cards.findViewById(R.id.lv_credit_card);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the credit card even though it was added second, so the list puts the due card
        // ahead of insertion order.
        View due = row(list, 0);
        assertEquals("招商银行", text(due, R.id.tv_bank_name));
        assertEquals("信用卡", text(due, R.id.tv_refund_time));
        assertEquals("6783", text(due, R.id.tv_card_no));
        // Expected date uses the same MM/dd pattern; on the 5th of March it gives "03/05".
        String today = new SimpleDateFormat("MM/dd", Locale.CHINA).format(new Date());
        assertEquals("还款时间\n " + today, text(due, R.id.tv_ready_refund));
        assertEquals("借记卡", text(row(list, 1), R.id.tv_refund_time));
        // The debit card has no reminder, so its warning icon stays gone.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_warn).getVisibility());
    }

    @Test
    public void addCreditCardWithReminderShowsInList() {
        ActivityController<MyCardActivity> cards = openMyCards(JobSupport.newPhone());
        clickTitleRight(cards.get());
        AddBindActivity add = JobSupport.next(AddBindActivity.class);

        // Typing the number triggers a bank lookup; settle waits for it before the bank label and
        // credit-only section are checked.
        JobSupport.type(add, R.id.et_card_no, CREDIT_CARD);
        JobSupport.settle();
        assertEquals("招商银行-贷记卡", ((LeftRightText) add.findViewById(R.id.lrt_bank_name)).getRightText());
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_is_credit).getVisibility());
        JobSupport.type(add, R.id.et_phone, "13912345678");
        JobSupport.type(add, R.id.et_useful, "1228");
        // Turns the repayment reminder on so the date and day-count pickers matter to save.
        JobSupport.click(add, R.id.mTogBtn);
        JobSupport.click(add, R.id.et_refund_date);
        // pick takes a wheel index; index 14 shows as "15" in the field, as asserted below, so
        // displayed days are index + 1.
        pick(14);
        JobSupport.click(add, R.id.et_day_count);
        pick(2);
        assertEquals("15", ((EditText) add.findViewById(R.id.et_refund_date)).getText().toString());
        JobSupport.click(add, R.id.btn_save);
        JobSupport.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // Pausing and resuming the wallet is what the test relies on to make it fetch the list
        // again after the add screen closed.
        cards.pause().resume();
        JobSupport.settle();
        ListView list = cards.get().findViewById(R.id.lv_credit_card);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("招商银行", text(row(list, 0), R.id.tv_bank_name));
        assertEquals("信用卡", text(row(list, 0), R.id.tv_refund_time));
    }

    /** 卡号为空; 贷记卡的有效期不是4位; 开了提醒却没选还款日; 已绑定的卡由服务端拒绝 */
    @Test
    public void addCardRejectsMissingAndMalformedInput() {
        ActivityController<MyCardActivity> cards = openMyCards(JobSupport.newPhone());
        String merchantNo = UserData.getUserDataInSP().getMerchantNo();
        clickTitleRight(cards.get());
        AddBindActivity add = JobSupport.next(AddBindActivity.class);

        // Validation runs in order: empty card number is the first check, before any other field
        // is looked at.
        JobSupport.click(add, R.id.btn_save);
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());

        JobSupport.type(add, R.id.et_card_no, CREDIT_CARD);
        JobSupport.settle();
        // Twelve digits is one too many for the phone check.
        JobSupport.type(add, R.id.et_phone, "139123456789");
        JobSupport.click(add, R.id.btn_save);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        JobSupport.type(add, R.id.et_phone, "13912345678");
        // A three-digit expiry fails the four-digit rule for credit cards.
        JobSupport.type(add, R.id.et_useful, "128");
        JobSupport.click(add, R.id.btn_save);
        assertEquals("有效期必须为4为数字", ShadowToast.getTextOfLatestToast());

        JobSupport.type(add, R.id.et_useful, "1228");
        // Reminder on but no date picked is rejected on the client.
        JobSupport.click(add, R.id.mTogBtn);
        JobSupport.click(add, R.id.btn_save);
        assertEquals("请选择还款日期", ShadowToast.getTextOfLatestToast());

        // Binding the same number straight into the Store makes the server see it as already
        // bound.
        addCard(merchantNo, CREDIT_CARD, "1228", "0", "");
        // Turning the reminder back off lets client checks pass, so this save reaches the server
        // and gets its rejection.
        JobSupport.click(add, R.id.mTogBtn);
        JobSupport.click(add, R.id.btn_save);
        JobSupport.settle();
        assertEquals("该卡已绑定", ShadowToast.getTextOfLatestToast());
        // A server rejection keeps the add screen open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void editedReminderShowsOnReopening() {
        String phone = JobSupport.newPhone();
        String merchantNo = JobSupport.server().createMerchant(phone, PWD, "卡包商户");
        addCard(merchantNo, CREDIT_CARD, "1228", "0", "");
        ActivityController<MyCardActivity> cards = openMyCards(phone);
        ListView list = cards.get().findViewById(R.id.lv_credit_card);

        list.performItemClick(row(list, 0), 0, 0);
        MyCardDetailActivity detail = JobSupport.next(MyCardDetailActivity.class);
        // The seeded card has switch "0", so its reminder section starts hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_credit_warn).getVisibility());
        JobSupport.click(detail, R.id.btn_save);             //进入编辑
        JobSupport.click(detail, R.id.mTogBtn);
        JobSupport.click(detail, R.id.btn_save);
        assertEquals("请选择还款日期", ShadowToast.getTextOfLatestToast());
        JobSupport.click(detail, R.id.et_refund_date);
        // Index 19 is shown as "20日" when reopened, index 4 below as "5天", both index + 1.
        pick(19);
        JobSupport.click(detail, R.id.et_day_count);
        pick(4);
        JobSupport.click(detail, R.id.btn_save);
        JobSupport.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());

        cards.pause().resume();
        JobSupport.settle();
        list.performItemClick(row(list, 0), 0, 0);
        MyCardDetailActivity reopened = JobSupport.next(MyCardDetailActivity.class);
        // The reminder toggle's selected state is what carries the saved switch on reopening.
        assertTrue(reopened.findViewById(R.id.mTogBtn).isSelected());
        assertEquals("20日", ((EditText) reopened.findViewById(R.id.et_refund_date)).getText().toString());
        assertEquals("5天", ((EditText) reopened.findViewById(R.id.et_day_count)).getText().toString());
    }

    @Test
    public void longPressDeleteRemovesCard() {
        String phone = JobSupport.newPhone();
        String merchantNo = merchantWithDebitAndCreditCard(phone);
        ActivityController<MyCardActivity> cards = openMyCards(phone);
        ListView list = cards.get().findViewById(R.id.lv_credit_card);

        // The helper leaves the wallet paused with the popup's result already delivered; resuming
        // lets it proceed like a normal return.
        Dialog confirm = askToDeleteSecondCard(cards, list);
        cards.resume();
        JobSupport.settle();
        assertEquals("您确定要删除该卡？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        // Confirming dismisses the dialog before the deletion request completes.
        assertFalse(confirm.isShowing());
        JobSupport.settle();
        // Only the debit card is left, both in the list and in the Store below.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("借记卡", text(row(list, 0), R.id.tv_refund_time));
        synchronized (JobSupport.server().store()) {
            assertEquals(1, JobSupport.server().store().merchants.get(merchantNo).cards.size());
        }
    }

    /** 弹窗期间列表变了 (另一张卡已不在): 删除的仍是长按的那张卡 */
    @Test
    public void longPressDeleteRemovesThePressedCardAfterTheListChanged() {
        String phone = JobSupport.newPhone();
        String merchantNo = merchantWithDebitAndCreditCard(phone);
        ActivityController<MyCardActivity> cards = openMyCards(phone);
        ListView list = cards.get().findViewById(R.id.lv_credit_card);

        Dialog confirm = askToDeleteSecondCard(cards, list);
        synchronized (JobSupport.server().store()) {
            // While the confirm dialog is pending, every card but the credit card is removed
            // server-side, so on resume the list reloads with the pressed card moved from position
            // 1 to 0.
            JobSupport.server().store().merchants.get(merchantNo).cards.removeIf(c -> !c.accountNo.equals(CREDIT_CARD));
        }
        cards.resume();
        JobSupport.settle();
        confirm.findViewById(R.id.tv_ok).performClick();
        JobSupport.settle();
        synchronized (JobSupport.server().store()) {
            // An empty Store proves the pressed credit card was the one deleted, not whatever now
            // sits at the long-pressed position.
            assertTrue(JobSupport.server().store().merchants.get(merchantNo).cards.isEmpty());
        }
    }

    //==================== 店员管理 ====================

    @Test
    public void addClerkShowsInClerkList() {
        String phone = JobSupport.newPhone();
        JobSupport.loginNewMerchant(phone, PWD);
        ActivityController<ClerkManageActivity> manage = openClerkManage();
        String clerkPhone = JobSupport.newPhone();

        addClerk(manage, clerkPhone, "小王");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        ListView list = manage.get().findViewById(R.id.listView);
        // The footer view is counted by the adapter, so it is subtracted to count real clerk rows.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("小王", text(row(list, 0), R.id.tv_clerk_name));
        // The id text ends with the clerk's phone; only the suffix is checked.
        assertTrue(text(row(list, 0), R.id.tv_clerk_id).endsWith(clerkPhone));
    }

    /** 两次密码不一致、姓名为空都不提交; 验证码错误时服务端拒绝, 店员没有加上 */
    @Test
    public void addClerkRejectsMismatchEmptyNameAndWrongCode() {
        JobSupport.loginNewMerchant(JobSupport.newPhone(), PWD);
        ActivityController<ClerkManageActivity> manage = openClerkManage();
        manage.get().findViewById(R.id.view_add_clerk).performClick();
        ModifyClerkActivity add = JobSupport.next(ModifyClerkActivity.class);
        String clerkPhone = JobSupport.newPhone();
        typeLet(add, R.id.let_clerk_phone, clerkPhone);
        // Requesting a code makes the test server record one, read back after settle.
        JobSupport.click(add, R.id.btn_clerk_sms_code);
        JobSupport.settle();
        String code = JobSupport.server().lastSmsCode(clerkPhone);

        typeLet(add, R.id.let_clerk_input_code, code);
        typeLet(add, R.id.let_clerk_add_name, "小李");
        typeLet(add, R.id.let_clerk_password, "pw123456");
        typeLet(add, R.id.let_clerk_password_confirm, "pw654321");
        JobSupport.click(add, R.id.btn_confirm);
        // Mismatched passwords are caught before the name check.
        assertEquals(add.getString(R.string.two_pwd_not_match), ShadowToast.getTextOfLatestToast());

        typeLet(add, R.id.let_clerk_password_confirm, "pw123456");
        typeLet(add, R.id.let_clerk_add_name, "");
        JobSupport.click(add, R.id.btn_confirm);
        assertEquals(add.getString(R.string.input_clerk_name), ShadowToast.getTextOfLatestToast());

        typeLet(add, R.id.let_clerk_add_name, "小李");
        // Chooses a code guaranteed to differ from the real one: "000000", or "111111" if the real
        // code happens to be "000000".
        typeLet(add, R.id.let_clerk_input_code, code.equals("000000") ? "111111" : "000000");
        JobSupport.click(add, R.id.btn_confirm);
        JobSupport.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        synchronized (JobSupport.server().store()) {
            // Clerk accounts are keyed by "dy" plus the phone, so a null entry means the clerk was
            // not created.
            assertNull(JobSupport.server().store().users.get("dy" + clerkPhone));
        }
    }

    @Test
    public void changedClerkPasswordLetsClerkLogIn() {
        JobSupport.loginNewMerchant(JobSupport.newPhone(), PWD);
        ActivityController<ClerkManageActivity> manage = openClerkManage();
        String clerkPhone = JobSupport.newPhone();
        addClerk(manage, clerkPhone, "小张");
        ListView list = manage.get().findViewById(R.id.listView);

        list.performItemClick(row(list, 0), 0, 0);
        ModifyClerkActivity modify = JobSupport.next(ModifyClerkActivity.class);
        LabelEditText phoneLet = modify.findViewById(R.id.let_clerk_phone);
        // The modify screen opens prefilled with the clerk's phone.
        assertEquals(clerkPhone, phoneLet.getEditContent());
        JobSupport.click(modify, R.id.btn_clerk_sms_code);
        JobSupport.settle();
        typeLet(modify, R.id.let_clerk_input_code, JobSupport.server().lastSmsCode(clerkPhone));
        typeLet(modify, R.id.let_clerk_password, "new98765");
        typeLet(modify, R.id.let_clerk_password_confirm, "new98765");
        JobSupport.click(modify, R.id.btn_confirm);
        JobSupport.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());

        // Logging in with the new password as "dy" plus the phone lands on the clerk screen,
        // proving the server stored the change.
        Activity clerk = JobSupport.login("dy" + clerkPhone, "new98765");
        assertEquals(ClerkActivity.class, clerk.getClass());
    }

    @Test
    public void deletedClerkLeavesList() {
        JobSupport.loginNewMerchant(JobSupport.newPhone(), PWD);
        ActivityController<ClerkManageActivity> manage = openClerkManage();
        addClerk(manage, JobSupport.newPhone(), "小赵");
        ListView list = manage.get().findViewById(R.id.listView);

        list.performItemClick(row(list, 0), 0, 0);
        ModifyClerkActivity modify = JobSupport.next(ModifyClerkActivity.class);
        // On the modify screen the title-bar right button asks to delete the clerk.
        clickTitleRight(modify);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否删除店员？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        JobSupport.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());

        manage.pause().resume();
        JobSupport.settle();
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void titleButtonSwitchesToClerkModeAndClosesHome() {
        Activity home = JobSupport.loginNewMerchant(JobSupport.newPhone(), PWD);
        ActivityController<ClerkManageActivity> manage = openClerkManage();

        // On the management screen the same title-bar button switches to clerk mode, finishing
        // both this screen and the merchant home.
        clickTitleRight(manage.get());
        JobSupport.next(ClerkActivity.class);
        assertTrue(manage.get().isFinishing());
        assertTrue(home.isFinishing());
    }

    //==================== 店员收款 ====================

    @Test
    public void clerkRecordsRefreshAndLoadMore() {
        String phone = JobSupport.newPhone();
        String merchantNo = JobSupport.server().createMerchant(phone, PWD, "店员商户");
        // Books eleven trades of 1.00 through 11.00, one more than the first page holds.
        for (int i = 1; i <= 11; i++) {
            JobSupport.server().bookTrade(merchantNo, i + ".00", "3", "0", "", 0);
        }
        String clerkPhone = JobSupport.newPhone();
        JobSupport.login(phone, PWD);
        addClerk(openClerkManage(), clerkPhone, "小钱");

        ClerkActivity clerk = (ClerkActivity) JobSupport.login("dy" + clerkPhone, PWD);
        JobSupport.settle();
        ListView list = clerk.findViewById(R.id.lv_record);
        // Newest first, so row 1 after the day header is the 11.00 trade.
        assertEquals(1 + 10, list.getAdapter().getCount());         //当天一行 + 第一页10笔
        assertEquals("￥11.00", text(row(list, 1), R.id.tv_item_record_amount));

        // Scrolling to the last row and idling lets the layout treat the list as at its bottom
        // before the pull.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Dragging from 80% to 20% of the height is an upward pull.
        drag(clerk.findViewById(R.id.id_swipe_ly), 0.8f, 0.2f);   //上拉加载更多
        JobSupport.settle();
        // The second page brings its own day header plus the one remaining trade: 11 + 2 = 13
        // rows, with 1.00 at row 12.
        assertEquals(1 + 10 + 1 + 1, list.getAdapter().getCount());
        assertEquals("￥1.00", text(row(list, 12), R.id.tv_item_record_amount));
        JobSupport.click(clerk, R.id.btn_sweep_receive);
        // Leaving for the sweep tab and coming back refetches from the first page, dropping the
        // loaded second page.
        JobSupport.click(clerk, R.id.btn_record);                   //回到记录: 从第一页重新取
        JobSupport.settle();
        assertEquals(1 + 10, list.getAdapter().getCount());

        // Booked after the list was shown, so it appears only after a refresh.
        JobSupport.server().bookTrade(merchantNo, "99.00", "3", "0", "", 0);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SwipeRefreshLayout swipe = clerk.findViewById(R.id.id_swipe_ly);
        // Dragging from 10% to 90% of the height is a downward pull that starts the refresh
        // spinner.
        drag(swipe, 0.1f, 0.9f);                                    //下拉刷新
        assertTrue(swipe.isRefreshing());
        // The refresh request is sent only through the listener invoked here.
        refreshAnimationEnded(swipe);
        JobSupport.settle();
        assertFalse(swipe.isRefreshing());
        // Refresh reloads only the first page, so the count is back to 11 with 99.00 on top.
        assertEquals(1 + 10, list.getAdapter().getCount());
        assertEquals("￥99.00", text(row(list, 1), R.id.tv_item_record_amount));
    }

    @Test
    public void clerkQrCodeCarriesAmountAndCustomerPaymentShowsInRecords() throws Exception {
        String phone = JobSupport.newPhone();
        JobSupport.loginNewMerchant(phone, PWD);
        String clerkPhone = JobSupport.newPhone();
        addClerk(openClerkManage(), clerkPhone, "小孙");
        ClerkActivity clerk = (ClerkActivity) JobSupport.login("dy" + clerkPhone, PWD);
        JobSupport.settle();

        // The sweep tab shows the panel holding the QR code and its buttons.
        JobSupport.click(clerk, R.id.btn_sweep_receive);
        assertEquals(View.VISIBLE, clerk.findViewById(R.id.scroll_sweep).getVisibility());
        JobSupport.click(clerk, R.id.wechat_tv_set_amount);
        Dialog money = ShadowDialog.getLatestDialog();
        // Zero and a lone dot are both rejected and leave the dialog open for another try.
        for (String wrong : new String[]{"0", "."}) {
            ((EditText) money.findViewById(R.id.et_money_input)).setText(wrong);
            money.findViewById(R.id.tv_money_confirm).performClick();
            assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
            assertTrue(money.isShowing());
        }
        ((EditText) money.findViewById(R.id.et_money_input)).setText("12.5");
        money.findViewById(R.id.tv_money_confirm).performClick();
        assertFalse(money.isShowing());
        assertEquals("收款金额：12.5元", ((TextView) clerk.findViewById(R.id.wechat_tv_money)).getText().toString());

        // Decodes the bitmap actually displayed, so the check covers what a customer would scan.
        String content = decodeQr(((ImageView) clerk.findViewById(R.id.wechat_ivew_qrcode)));
        Map<String, String> query = query(content);
        // The amount travels in the QR link unchanged, as typed, without two-decimal formatting.
        assertEquals("12.5", query.get("amount"));
        //分享给好友: 链接就是带金额的收款码内容
        JobSupport.click(clerk, R.id.wechat_ivew_hy);
        Intent shared = JobSupport.nextIntent();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(content));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        pay(content.substring(0, content.indexOf("/gather/")) + "/gather/gatherPay", query.get("gatherCode"),
                query.get("amount"));

        JobSupport.click(clerk, R.id.btn_record);
        JobSupport.settle();
        ListView list = clerk.findViewById(R.id.lv_record);
        // One day header plus the customer's payment, shown with two decimals as 12.50.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("￥12.50", text(row(list, 1), R.id.tv_item_record_amount));

        // The save count is measured relative to what the pictures folder already holds, so
        // earlier saves do not matter.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "albeza_shop");
        int before = pictures.exists() ? pictures.list().length : 0;
        JobSupport.click(clerk, R.id.wechat_ivew_save);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, pictures.list().length);
    }

    //==================== 帮助 ====================

    private static void addCard(String merchantNo, String accountNo, String effectiveDate, String warnSwitch, String day) {
        // Seeds a card straight into a merchant's Store entry, bypassing the app; the merchant
        // must already exist or the map lookup gives null.
        Store store = JobSupport.server().store();
        synchronized (store) {
            Store.Card c = new Store.Card();
            c.accountNo = accountNo;
            c.bankName = accountNo.startsWith("6225") ? "招商银行" : "中国农业银行";
            c.bankCode = accountNo.startsWith("6225") ? "CMB" : "ABC";
            // An empty expiry date marks a debit card, any other value a credit card.
            c.cardType = effectiveDate.isEmpty() ? "借记卡" : "贷记卡";
            c.effectiveDate = effectiveDate;
            c.mobile = "13912345678";
            c.warnSwitch = warnSwitch;
            c.repaymentDate = day;
            // A reminder lead of 3 days is set only when a repayment day is given.
            c.warnDay = day.isEmpty() ? "" : "3";
            store.merchants.get(merchantNo).cards.add(c);
        }
    }

    /** 新商户, 卡包里一张借记卡、一张贷记卡 (列表中贷记卡在第二行) */
    private static String merchantWithDebitAndCreditCard(String phone) {
        String merchantNo = JobSupport.server().createMerchant(phone, PWD, "卡包商户");
        addCard(merchantNo, DEBIT_CARD, "", "0", "");
        addCard(merchantNo, CREDIT_CARD, "1228", "0", "");
        return merchantNo;
    }

    /** 长按第二行, 在弹窗里点删除, 把结果交回卡包 (页面暂停着), 返回删除确认框 */
    private static Dialog askToDeleteSecondCard(ActivityController<MyCardActivity> cards, ListView list) {
        // Calls the long-click listener directly on row 1 with position and id 1, the credit card
        // in merchantWithDebitAndCreditCard's layout.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        // The popup's launch intent is captured and started by hand, and later passed back to
        // match the result to its request.
        Intent popIntent = JobSupport.nextIntent();
        CreditPopActivity pop = JobSupport.launch(popIntent);
        // Quick pay stays hidden in the popup for these cards.
        assertEquals(View.GONE, pop.findViewById(R.id.btn_quick_pay).getVisibility());
        JobSupport.click(pop, R.id.btn_del);
        assertTrue(pop.isFinishing());
        // Pausing first mirrors a real return from another activity, where the result arrives
        // while the caller is paused.
        cards.pause();
        // Forwards the popup's result code and data, which the wallet answers by showing the
        // delete confirmation returned below.
        shadowOf(cards.get()).receiveResult(popIntent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        return ShadowDialog.getLatestDialog();
    }

    /** 登录 (没有商户时新建) 后打开我的卡包, 等列表取回 */
    private static ActivityController<MyCardActivity> openMyCards(String phone) {
        // Users are keyed by phone here, so a merchant is created only when none exists, letting
        // callers pre-seed one.
        synchronized (JobSupport.server().store()) {
            if (JobSupport.server().store().users.get(phone) == null) {
                JobSupport.server().createMerchant(phone, PWD, "卡包商户");
            }
        }
        JobSupport.login(phone, PWD);
        // setup runs create, start and resume; settle then waits for the card list request.
        ActivityController<MyCardActivity> cards = Robolectric.buildActivity(MyCardActivity.class).setup();
        JobSupport.settle();
        return cards;
    }

    /** 员工管理页 (本版本"我的"中没有入口, 直接打开) */
    private static ActivityController<ClerkManageActivity> openClerkManage() {
        // Opened directly, with whatever user the caller logged in last.
        ActivityController<ClerkManageActivity> manage = Robolectric.buildActivity(ClerkManageActivity.class).setup();
        JobSupport.settle();
        return manage;
    }

    /** 从员工管理页的"添加员工"加一个店员, 密码为 PWD, 回到员工管理页 */
    private static void addClerk(ActivityController<ClerkManageActivity> manage, String clerkPhone, String name) {
        manage.get().findViewById(R.id.view_add_clerk).performClick();
        ModifyClerkActivity add = JobSupport.next(ModifyClerkActivity.class);
        typeLet(add, R.id.let_clerk_phone, clerkPhone);
        JobSupport.click(add, R.id.btn_clerk_sms_code);
        JobSupport.settle();
        typeLet(add, R.id.let_clerk_input_code, JobSupport.server().lastSmsCode(clerkPhone));
        typeLet(add, R.id.let_clerk_add_name, name);
        typeLet(add, R.id.let_clerk_password, PWD);
        typeLet(add, R.id.let_clerk_password_confirm, PWD);
        JobSupport.click(add, R.id.btn_confirm);
        JobSupport.settle();
        // The latest toast is the failure message, so a server rejection shows its reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
        // Pausing and resuming reloads the clerk list so the new clerk appears for the caller.
        manage.pause().resume();
        JobSupport.settle();
    }

    /**
     * Sets the text through LabelEditText's own setter, which the screens read their fields from.
     */
    private static void typeLet(Activity activity, int id, String text) {
        ((LabelEditText) activity.findViewById(id)).setEditContent(text);
    }

    private static void clickTitleRight(Activity activity) {
        // Finds the right-hand title-bar text inside the title bar view, since tv_right is looked
        // up relative to it.
        activity.findViewById(R.id.titleBar).findViewById(R.id.tv_right).performClick();
    }

    /** 在弹出的选择器上选第 index 项并确定 */
    private static void pick(int index) {
        // Takes the most recently shown dialog and the first NumberPicker found depth-first inside
        // its content.
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup root = picker.findViewById(android.R.id.content);
        NumberPicker wheel = find(root, NumberPicker.class);
        wheel.setValue(index);
        // The button bar is taken as the first child of the wheel's parent, and its last child as
        // the confirm button.
        ViewGroup bar = (ViewGroup) ((ViewGroup) wheel.getParent()).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    /**
     * Depth-first, pre-order search: the view itself is tested first, then each child in order;
     * returns the first match or null when none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 在 view 上从高度的 from 比例处竖直拖到 to 比例处 */
    private static void drag(View view, float from, float to) {
        // All events share one down time; ten moves at 10 ms steps and an up at 120 ms simulate a
        // short steady drag along the vertical center line.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Fractions scale the height: on a 1000-pixel view, 0.8 to 0.2 runs from y 800 to 200,
        // passing 500 at step 5.
        float y0 = view.getHeight() * from;
        float y1 = view.getHeight() * to;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x,
                    y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /**
     * 松手后刷新圈移到位的动画结束时, 库调用刷新回调; Robolectric 不绘制画面, 动画走不完, 这里代它调用
     */
    private static void refreshAnimationEnded(SwipeRefreshLayout swipe) {
        try {
            // The listener field is declared on the support library class the custom layout is
            // cast to, so it is looked up there; any reflection failure fails the test.
            Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String decodeQr(ImageView view) throws Exception {
        // Only works when the view holds a BitmapDrawable, as the QR image does here.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies all pixels row by row, stride equal to the width, into the array the luminance
        // source reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        //整张图就是一个未旋转的二维码: 按纯码读, 不靠定位图案检测 (检测偶尔选错对齐图案, 报 ChecksumException)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static Map<String, String> query(String url) {
        // Keeps insertion order; a later duplicate key replaces the earlier value and values are
        // not URL-decoded.
        Map<String, String> query = new LinkedHashMap<>();
        // Everything after the first '?' is parsed; with no '?', indexOf gives -1 and the whole
        // string is parsed.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key are skipped; "a?amount=12.5&x" gives just
            // amount = 12.5.
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    /** 顾客扫码后在付款页上确认付款 (微信) */
    private static void pay(String action, String gatherCode, String amount) throws Exception {
        // Posts the payment form a customer would submit after scanning, as a urlencoded body.
        HttpURLConnection connection = (HttpURLConnection) new URL(action).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Only the gather code is URL-encoded; the amount goes in as read from the QR, with fixed
        // pay method and settlement fields.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("gatherCode=" + URLEncoder.encode(gatherCode, "UTF-8") + "&amount=" + amount
                    + "&payMethod=3&settleMent=0&orderNo=").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request; the page body is the assertion message, so a
        // failure shows what the server returned.
        String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("支付成功"));
    }
}
