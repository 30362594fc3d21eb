/*
 * End-to-end Robolectric tests of the collection and settlement record lists, the record filter
 * page, the wallet balance, withdrawal and its record list, and changing the settlement card. Each
 * test sets up a new merchant on the test backend through server(), using createMerchant,
 * bookTrade, or a direct post to settle/commitSettleMoney, and then logs in. It moves between
 * pages by clicking and picking up the next started activity, and calls settle() between steps
 * before reading the screen. A page opened for a result is launched from its captured intent, and
 * returnResult hands that result back to the opener. Assertions check both the rendered text and
 * the backend's stored state.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.click;
import static com.albeza.albeza_shop.jobs.JobSupport.clickRow;
import static com.albeza.albeza_shop.jobs.JobSupport.launch;
import static com.albeza.albeza_shop.jobs.JobSupport.next;
import static com.albeza.albeza_shop.jobs.JobSupport.nextIntent;
import static com.albeza.albeza_shop.jobs.JobSupport.post;
import static com.albeza.albeza_shop.jobs.JobSupport.returnResult;
import static com.albeza.albeza_shop.jobs.JobSupport.rightText;
import static com.albeza.albeza_shop.jobs.JobSupport.server;
import static com.albeza.albeza_shop.jobs.JobSupport.settle;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static com.albeza.albeza_shop.jobs.JobSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ChangeCardActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.RecordActivity;
import com.albeza.albeza_shop.activity.RecordDateActivity;
import com.albeza.albeza_shop.activity.RecordDetailActivity;
import com.albeza.albeza_shop.activity.SelectBankActivity;
import com.albeza.albeza_shop.activity.SetupActivity;
import com.albeza.albeza_shop.activity.TXActivity;
import com.albeza.albeza_shop.activity.TXRecordActivity;
import com.albeza.albeza_shop.activity.TXRecordDateActivity;
import com.albeza.albeza_shop.activity.TicketActivity;
import com.albeza.albeza_shop.activity.WalletActivity;
import com.albeza.albeza_shop.fragment.RecordFragment;
import com.albeza.albeza_shop.fragment.RecordGetFragment;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.shop_library.view.LabelEditText;
import com.linkface.bankcard.BankCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 收款记录、到账记录、筛选、余额与钱包、提现、提现记录、更换结算卡
 */
@RunWith(JobSupport.Runner.class)
public class RecordJobsTest {

    /**
     * Login password for every merchant created here. PAY_PASSWORD is registered only in the
     * withdrawal tests, through setPayPassword.
     */
    private static final String PASSWORD = "abc12345";
    private static final String PAY_PASSWORD = "123456";
    private static final String DEBIT_CARD = "6222021234567890128";      //工商银行借记卡
    private static final String NEW_CARD = "6228480012345678903";        //农业银行借记卡

    @Test
    public void collectionRecordsByDayOpenDetailAndTicket() {
        // The trade booked with final argument 1 is expected under yesterday's header, and the one
        // with 0 under today's. The list therefore groups trades by day, newest day first.
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "记录商户");
        server().bookTrade(merchantNo, "100.00", "1", "0", DEBIT_CARD, 1);
        server().bookTrade(merchantNo, "50.00", "3", "1", "", 0);
        Activity home = JobSupport.login(phone, PASSWORD);
        RecordActivity records = openFromMyTab(home, R.id.hv_receive_note, RecordActivity.class);

        ListView list = listOf(records, RecordFragment.class);
        // Four rows for two trades on two days: each date header is followed by its one trade. Row
        // 0 is today's header showing the T1 total, row 2 is yesterday's header showing the T0
        // total, and row 3 is the 100.00 trade.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(day(0), text(list, 0, R.id.tv_date));
        assertEquals("T1收款¥50.00", text(list, 0, R.id.tv_t1));
        assertEquals(day(-1), text(list, 2, R.id.tv_date));
        assertEquals("T0收款¥100.00", text(list, 2, R.id.tv_t0));
        assertEquals("¥100.00", text(list, 3, R.id.tv_item_record_amount));

        clickRow(list, 3);
        RecordDetailActivity detail = next(RecordDetailActivity.class);
        assertEquals("¥100.00", ((TextView) detail.findViewById(R.id.tv_money)).getText().toString());
        // texts() flattens the detail layout, so these checks do not depend on which row holds the
        // bank name or the settlement type.
        List<String> rows = texts(detail.findViewById(R.id.record_detail_content));
        assertTrue(rows.toString(), rows.contains("中国工商银行"));
        assertTrue(rows.toString(), rows.contains("T0"));

        click(detail, R.id.btn_get_ticket);
        TicketActivity ticket = next(TicketActivity.class);
        assertEquals("100.00元", rightText(ticket, R.id.lrt_ticket_money));
        // The ticket shows only the card's last four digits. The middle digits of DEBIT_CARD must
        // not appear.
        assertTrue(rightText(ticket, R.id.lrt_ticket_card_no).endsWith("0128"));
        assertFalse(rightText(ticket, R.id.lrt_ticket_card_no).contains("1234567890"));
    }

    @Test
    public void settlementRecordsListWithdrawalAndOpenItsDetail() throws Exception {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "到账商户");
        server().bookTrade(merchantNo, "100.00", "1", "0", DEBIT_CARD, 0);
        // The withdrawal is committed on the backend before login, so the settlement tab has a
        // record to show as soon as it loads.
        post("settle/commitSettleMoney", "merchantNo=" + merchantNo + "&settleAmount=40.00");
        Activity home = JobSupport.login(phone, PASSWORD);
        RecordActivity records = openFromMyTab(home, R.id.hv_receive_note, RecordActivity.class);

        ((ViewGroup) records.findViewById(R.id.books_tabs)).getChildAt(1).performClick();
        // The second child of books_tabs switches to the settlement tab. Its RecordGetFragment
        // list is looked up only after settle(), once that tab has loaded.
        settle();
        ListView list = listOf(records, RecordGetFragment.class);
        assertEquals(2, list.getAdapter().getCount());

        clickRow(list, 1);
        RecordDetailActivity detail = next(RecordDetailActivity.class);
        //40 元提现, 手续费 40 x 0.5% + 2 = 2.20, 到账 37.80
        assertEquals("¥37.80", ((TextView) detail.findViewById(R.id.tv_money)).getText().toString());
        List<String> rows = texts(detail.findViewById(R.id.record_detail_content));
        // The detail page lists the gross amount 40.00 and the fee 2.20. The headline amount above
        // is the net figure.
        assertTrue(rows.toString(), rows.contains("提现"));
        assertTrue(rows.toString(), rows.contains("40.00"));
        assertTrue(rows.toString(), rows.contains("2.20"));
    }

    @Test
    public void filterReloadsWithMatchingTradesOnly() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "筛选商户");
        // Three trades: 80.00 yesterday and 30.00 today, both booked with "3","1", plus 20.00
        // today booked with "1","0". With two days this gives five rows: two headers and three
        // trades.
        server().bookTrade(merchantNo, "80.00", "3", "1", "", 1);
        server().bookTrade(merchantNo, "30.00", "3", "1", "", 0);
        server().bookTrade(merchantNo, "20.00", "1", "0", DEBIT_CARD, 0);
        Activity home = JobSupport.login(phone, PASSWORD);
        RecordActivity records = openFromMyTab(home, R.id.hv_receive_note, RecordActivity.class);
        assertEquals(5, listOf(records, RecordFragment.class).getAdapter().getCount());

        click(records, R.id.tv_right);
        // The started intent is kept so that returnResult can match the filter's result to the
        // request that opened it.
        Intent started = nextIntent();
        RecordDateActivity filter = launch(started);
        // The start time is today at 00:00 and the end time is one minute from now. Trades booked
        // moments ago fall inside that range, while yesterday's 80.00 falls outside it.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        pickDateTime(filter, R.id.tv_start_time, start);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 1);
        pickDateTime(filter, R.id.tv_end_time, end);
        click(filter, R.id.tv_wechat);
        click(filter, R.id.tv_t1);
        click(filter, R.id.btn_confirm);
        returnResult(records, started, filter);
        settle();

        ListView list = listOf(records, RecordFragment.class);
        // Date range plus WeChat plus T1 leaves only today's 30.00, so there are 2 rows: one
        // header and one trade.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("¥30.00", text(list, 1, R.id.tv_item_record_amount));

        //不选日期, 只按类型筛选
        click(records, R.id.tv_right);
        started = nextIntent();
        filter = launch(started);
        click(filter, R.id.tv_wechat);
        click(filter, R.id.tv_t1);
        click(filter, R.id.btn_confirm);
        returnResult(records, started, filter);
        settle();

        list = listOf(records, RecordFragment.class);
        // Without a date range, both "3","1" trades match: today's header, 30.00, yesterday's
        // header, then 80.00.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("¥30.00", text(list, 1, R.id.tv_item_record_amount));
        assertEquals("¥80.00", text(list, 3, R.id.tv_item_record_amount));

        //只选开始日期: 从今天零点起的交易
        click(records, R.id.tv_right);
        started = nextIntent();
        filter = launch(started);
        pickDateTime(filter, R.id.tv_start_time, start);
        click(filter, R.id.btn_confirm);
        // A start date with no end date is accepted and the filter page closes. The result is
        // today's header plus the two trades from today, which makes 3 rows.
        assertTrue(filter.isFinishing());
        returnResult(records, started, filter);
        settle();
        assertEquals(3, listOf(records, RecordFragment.class).getAdapter().getCount());
    }

    @Test
    public void filterRefusesStartAfterEnd() {
        // The filter page is built on its own, with no login, because the start-after-end check
        // runs on the page before anything is returned.
        RecordDateActivity filter = Robolectric.buildActivity(RecordDateActivity.class).setup().get();
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        pickDateTime(filter, R.id.tv_start_time, start);
        pickDateTime(filter, R.id.tv_end_time, end);
        click(filter, R.id.btn_confirm);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // The page stays open after the toast, so no result reaches a caller.
        assertFalse(filter.isFinishing());
    }

    @Test
    public void balanceOnMyTabAndInWallet() throws Exception {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "余额商户");
        server().bookTrade(merchantNo, "100.00", "1", "0", DEBIT_CARD, 0);
        server().bookTrade(merchantNo, "200.00", "3", "1", "", 0);
        post("settle/commitSettleMoney", "merchantNo=" + merchantNo + "&settleAmount=100.00");
        //入账 100 + 200 (手续费 1.50 由注册鼓励金抵扣), 提现 100
        Activity home = JobSupport.login(phone, PASSWORD);
        click(home, R.id.tv_my);
        settle();
        // The "My" tab's balance row shows the same 200.00 as the wallet below and as the
        // backend's own balance figure.
        assertEquals("200.00元", rightText(home, R.id.hv_balance));

        click(home, R.id.hv_balance);
        WalletActivity wallet = next(WalletActivity.class);
        settle();
        assertEquals("200.00元", ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals(new BigDecimal("200.00"), server().balance(merchantNo));
    }

    @Test
    public void walletGreysOutWithdrawWhenBalanceIsZero() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PASSWORD, "零余额商户");
        Activity home = JobSupport.login(phone, PASSWORD);
        click(home, R.id.tv_my);
        settle();
        click(home, R.id.hv_balance);
        WalletActivity wallet = next(WalletActivity.class);
        settle();
        // The withdraw label is found inside the hv_tixian row, and its text colour is compared
        // with the grey resource.
        TextView withdraw = wallet.findViewById(R.id.hv_tixian).findViewById(R.id.tv_hiv_leftText);
        assertEquals(wallet.getResources().getColor(R.color.gray_text_color_3), withdraw.getCurrentTextColor());
        //几分钱的余额不置灰
        WalletActivity small = Robolectric.buildActivity(WalletActivity.class,
                new Intent(wallet, WalletActivity.class).putExtra("money_sum", "0.05")).setup().get();
        // The second wallet is started with a money_sum extra of 0.05. Its withdraw label must not
        // use the grey colour, even though the amount is under one unit.
        TextView smallWithdraw = small.findViewById(R.id.hv_tixian).findViewById(R.id.tv_hiv_leftText);
        assertFalse(small.getResources().getColor(R.color.gray_text_color_3) == smallWithdraw.getCurrentTextColor());

        click(wallet, R.id.hv_tixian);
        settle();
        assertEquals("暂无可提现金额", ShadowToast.getTextOfLatestToast());
        // Drains every activity started so far and fails if any of them targets TXActivity. The
        // null check on getComponent covers intents that have no explicit component.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(TXActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }

    @Test
    public void withdrawLowersBalanceAndAddsRecord() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "提现商户");
        server().setPayPassword(phone, PAY_PASSWORD);
        server().bookTrade(merchantNo, "100.00", "1", "0", DEBIT_CARD, 0);
        Activity home = JobSupport.login(phone, PASSWORD);
        // The controller is kept so that the wallet can be paused and resumed later, after the
        // withdrawal page closes.
        ActivityController<WalletActivity> wallet = openWallet(home);

        click(wallet.get(), R.id.hv_tixian);
        settle();
        TXActivity tx = next(TXActivity.class);
        type(tx, R.id.et_tx_amount, "50.00");
        type(tx, R.id.et_tx_pay_pwd, PAY_PASSWORD);
        click(tx, R.id.btn_tx_commit);
        settle();
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(tx.isFinishing());

        // Cycling pause and resume on the kept controller runs the wallet's onResume again. The
        // updated 50.00 balance is read only after that.
        wallet.pause().resume();
        settle();
        // 100.00 booked minus the 50.00 withdrawn gives a balance of 50.00. The record list that
        // follows shows the single withdrawal.
        assertEquals("50.00元", ((TextView) wallet.get().findViewById(R.id.tv_balance)).getText().toString());
        click(wallet.get(), R.id.tv_right);
        TXRecordActivity records = next(TXRecordActivity.class);
        settle();
        ListView list = records.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("提现 ¥50.00", text(list, 0, R.id.tv_row_title));
    }

    @Test
    public void withdrawRefusesMoreThanBalanceAndWrongPayPassword() throws Exception {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "超额商户");
        server().setPayPassword(phone, PAY_PASSWORD);
        server().bookTrade(merchantNo, "100.00", "1", "0", DEBIT_CARD, 0);
        Activity home = JobSupport.login(phone, PASSWORD);
        ActivityController<WalletActivity> wallet = openWallet(home);
        click(wallet.get(), R.id.hv_tixian);
        settle();
        TXActivity tx = next(TXActivity.class);

        //页面上的可提现金额 100.00
        type(tx, R.id.et_tx_amount, "100.01");
        type(tx, R.id.et_tx_pay_pwd, PAY_PASSWORD);
        click(tx, R.id.btn_tx_commit);
        settle();
        assertEquals("超出本次可提现金额", ShadowToast.getTextOfLatestToast());

        type(tx, R.id.et_tx_amount, "60.00");
        // The amount is now within range, but the pay password is wrong.
        type(tx, R.id.et_tx_pay_pwd, "654321");
        click(tx, R.id.btn_tx_commit);
        settle();
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());

        //页面打开后余额在别处减少: 服务器按当时的余额拒绝
        post("settle/commitSettleMoney", "merchantNo=" + merchantNo + "&settleAmount=50.00");
        // Only the pay password is retyped. The amount field still holds 60.00, which now exceeds
        // the 50.00 left after the backend withdrawal, so the request is refused and the balance
        // stays 50.00.
        type(tx, R.id.et_tx_pay_pwd, PAY_PASSWORD);
        click(tx, R.id.btn_tx_commit);
        settle();
        assertEquals("超出可提现金额", ShadowToast.getTextOfLatestToast());
        assertFalse(tx.isFinishing());
        assertEquals(new BigDecimal("50.00"), server().balance(merchantNo));
    }

    @Test
    public void withdrawalRecordsListedAndFilteredByStatus() throws Exception {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "提现记录商户");
        server().bookTrade(merchantNo, "100.00", "1", "0", DEBIT_CARD, 0);
        post("settle/commitSettleMoney", "merchantNo=" + merchantNo + "&settleAmount=50.00");
        Activity home = JobSupport.login(phone, PASSWORD);
        ActivityController<WalletActivity> wallet = openWallet(home);
        click(wallet.get(), R.id.tv_right);
        TXRecordActivity records = next(TXRecordActivity.class);
        settle();
        ListView list = records.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // 50.00 withdrawn at 0.5% plus 2 gives a fee of 0.25 + 2 = 2.25.
        assertEquals("手续费 ¥2.25", text(list, 0, R.id.tv_row_desc));
        assertEquals("提现成功", text(list, 0, R.id.tv_row_value));

        click(records, R.id.tv_right);
        Intent started = nextIntent();
        TXRecordDateActivity filter = launch(started);
        click(filter, R.id.tv_tx_ing);
        click(filter, R.id.btn_confirm);
        returnResult(records, started, filter);
        settle();
        // The same ListView reference is read again. Its adapter must reflect the reload: the
        // in-progress filter matches none of the records, because the only withdrawal already
        // succeeded.
        assertEquals(0, list.getAdapter().getCount());

        click(records, R.id.tv_right);
        started = nextIntent();
        filter = launch(started);
        click(filter, R.id.tv_tx_succeed);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        pickDateTime(filter, R.id.tv_start_time, today);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 1);
        pickDateTime(filter, R.id.tv_end_time, end);
        click(filter, R.id.btn_confirm);
        returnResult(records, started, filter);
        settle();
        // Status "succeeded" combined with today's range keeps the one withdrawal.
        assertEquals(1, list.getAdapter().getCount());

        //清空所选状态, 只留开始日期
        click(records, R.id.tv_right);
        started = nextIntent();
        filter = launch(started);
        click(filter, R.id.tv_tx_ing);
        // tv_tx_ing is selected and then cleared by btn_clear_all. The filter sends only a start
        // date, which still matches the one record.
        click(filter, R.id.btn_clear_all);
        pickDateTime(filter, R.id.tv_start_time, today);
        click(filter, R.id.btn_confirm);
        assertTrue(filter.isFinishing());
        returnResult(records, started, filter);
        settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void changeSettlementCardThenNewCardShows() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PASSWORD, "换卡商户");
        Activity home = JobSupport.login(phone, PASSWORD);
        SetupActivity setup = openFromMyTab(home, R.id.hv_set, SetupActivity.class);
        click(setup, R.id.hv_change_card);
        ChangeCardActivity change = next(ChangeCardActivity.class);
        settle();
        // createMerchant gives the merchant an initial card ending 4458. The account name shown
        // comes from the same seeded data.
        assertTrue(rightText(change, R.id.lrt_card_no).endsWith("4458"));
        assertEquals("张三", rightText(change, R.id.lrt_card_username));

        ((LabelEditText) change.findViewById(R.id.let_change_card_no)).setEditContent(NEW_CARD);
        // Clicking the bank row looks up the bank for the card number just entered, so the number
        // must be set first.
        click(change, R.id.lrt_account_bank);
        settle();
        assertEquals("中国农业银行", rightText(change, R.id.lrt_account_bank));
        click(change, R.id.lrt_step2_area);
        // The area popup is confirmed with whatever it has selected by default.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        click(change, R.id.lrt_bank_branch);
        settle();
        Intent started = nextIntent();
        SelectBankActivity banks = launch(started);
        ListView branchList = banks.findViewById(R.id.lv_select_branch);
        // The first branch row is taken, and the result is returned so that the branch row shows
        // an Agricultural Bank of China branch.
        clickRow(branchList, 0);
        returnResult(change, started, banks);
        String branch = rightText(change, R.id.lrt_bank_branch);
        assertTrue(branch, branch.startsWith("中国农业银行"));

        ((LabelEditText) change.findViewById(R.id.let_bank_phone)).setEditContent(phone);
        click(change, R.id.btn_get_sms_code);
        settle();
        ((LabelEditText) change.findViewById(R.id.let_sms_code)).setEditContent(server().lastSmsCode(phone));
        click(change, R.id.btn_confirm);
        // Confirming before a card photo exists is refused. btn_commit then opens the card-capture
        // page, whose result is handed back before confirming again.
        assertEquals("请拍银行卡正面照片", ShadowToast.getTextOfLatestToast());

        click(change, R.id.btn_commit);
        started = nextIntent();
        assertEquals(BankCardActivity.class.getName(), started.getComponent().getClassName());
        returnResult(change, started, launch(started));
        click(change, R.id.btn_confirm);
        settle();
        assertEquals("结算卡修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change leads to the home page.
        assertEquals(HomeActivity.class.getName(), nextIntent().getComponent().getClassName());

        // A fresh ChangeCardActivity must show the new card's last four digits. The backend record
        // of the logged-in merchant must hold NEW_CARD.
        ChangeCardActivity again = launch(new Intent(setup, ChangeCardActivity.class));
        settle();
        assertTrue(rightText(again, R.id.lrt_card_no).endsWith("8903"));
        assertEquals(NEW_CARD, server().store().merchants.get(UserData.getUserDataInSP().getMerchantNo()).accountNo);
    }

    //==================== 辅助 ====================

    /** 在首页切到「我的」, 点击其中一项, 打开它启动的页面 */
    private static <T extends Activity> T openFromMyTab(Activity home, int item, Class<T> expected) {
        // Switches to the "My" tab first. The item views clicked next are taken from the home
        // activity once that tab is showing.
        click(home, R.id.tv_my);
        settle();
        click(home, item);
        T page = next(expected);
        settle();
        return page;
    }

    /** 经「我的」余额打开钱包, 保留其控制器以便返回时 onResume */
    private static ActivityController<WalletActivity> openWallet(Activity home) {
        click(home, R.id.tv_my);
        settle();
        click(home, R.id.hv_balance);
        Intent intent = nextIntent();
        // The wallet is built from the captured intent instead of through next(), so the test
        // keeps an ActivityController it can later pause and resume.
        assertEquals(WalletActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class, intent).setup();
        settle();
        return wallet;
    }

    /** 记录页中某一标签页的列表 */
    private static ListView listOf(FragmentActivity activity, Class<? extends Fragment> tab) {
        // The first fragment of the requested class wins. If no such fragment exists, an
        // AssertionError names the missing tab.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("没有 " + tab.getSimpleName());
    }

    /** 一个布局下所有文字 */
    private static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        // Walks the tree depth first, in child order. A TextView, including subclasses such as
        // Button, adds its own text and its children are not visited. Any other non-group view
        // adds nothing.
        if (root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Gives today's date plus offset days in the yyyy-MM-dd form the record headers use.
     * Calendar.add rolls over month and year, so offset -1 on the first of a month gives the last
     * day of the previous month.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** 点击日期栏, 在弹出的日期、时间选择框中选定并确认 */
    private static void pickDateTime(Activity activity, int id, Calendar when) {
        click(activity, id);
        // The date dialog has to be confirmed before the time dialog appears. Each step casts the
        // latest dialog, so swapping the order breaks the casts. Calendar.MONTH is zero-based, as
        // DatePickerDialog.updateDate expects, and seconds are left to the page.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
