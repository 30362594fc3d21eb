/*
 * Tests the promotion ("super push") screens end to end against the backend. Each test builds a
 * referral tree on the server with `team`, logs in as the promoter A and opens the promotion page
 * via `openSuperPush`. It then drives a sub-page opened with `open` or `openWithdraw` and checks
 * both the UI and the server store. Sub-pages are reached by taking the next started intent.
 * Filter pages are launched from that intent, and their result is handed back with `returnResult`,
 * so the calling page reloads.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.click;
import static com.albeza.albeza_shop.jobs.JobSupport.get;
import static com.albeza.albeza_shop.jobs.JobSupport.launch;
import static com.albeza.albeza_shop.jobs.JobSupport.loadedUrl;
import static com.albeza.albeza_shop.jobs.JobSupport.next;
import static com.albeza.albeza_shop.jobs.JobSupport.nextIntent;
import static com.albeza.albeza_shop.jobs.JobSupport.post;
import static com.albeza.albeza_shop.jobs.JobSupport.returnResult;
import static com.albeza.albeza_shop.jobs.JobSupport.server;
import static com.albeza.albeza_shop.jobs.JobSupport.settle;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static com.albeza.albeza_shop.jobs.JobSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.IntoRegActivity;
import com.albeza.albeza_shop.activity.MerAndTradeQuery;
import com.albeza.albeza_shop.activity.MerTXRecordActivity;
import com.albeza.albeza_shop.activity.MerchantTxActivity;
import com.albeza.albeza_shop.activity.MyMerchantActivity;
import com.albeza.albeza_shop.activity.SetPayPwd1Activity;
import com.albeza.albeza_shop.activity.TotalIncomeActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.fragment.MerchantFragment;
import com.albeza.albeza_shop.fragment.SuperPushFragment;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 超级推送: 推广首页、分享、收益明细、我的商户、收益提现与提现记录
 * 本渠道包登录时不带回 showSuperPush, 这里按其他渠道登录后的状态打开首页的「我的企业」页。
 */
@RunWith(JobSupport.Runner.class)
public class SuperPushJobsTest {

    /**
     * Login password shared by every account that `team` creates.
     */
    private static final String PASSWORD = "abc12345";
    /**
     * Pay password set only by tests that must pass the pay-password check during withdrawal.
     */
    private static final String PAY_PASSWORD = "123456";

    /** 推广人 A 与其推荐树: B、D 是一级 (D 未完善资料), C 由 B 推荐, 是 A 的二级 */
    private static class Team {
        /**
         * Only A's merchant number is kept, since the tests read A's balance from the server
         * store. B's and C's stay local to `team`.
         */
        String phoneA, phoneB, phoneC, phoneD, merchantA;
    }

    /** A 推荐 B 和 D, B 推荐 C; B 收款 bTrade 元, C 收款 4000 元。A 的收益: B 的 0.05% 加 C 的 0.05% */
    private static Team team(String bTrade) {
        // With `bTrade` "10000.00", A earns 10000 × 0.05% = 5.00 from B plus 4000 × 0.05% = 2.00
        // from C, so 7.00 in total. D has a user account but no merchant, so D books no trade.
        Team t = new Team();
        t.phoneA = JobSupport.newPhone();
        t.phoneB = JobSupport.newPhone();
        t.phoneC = JobSupport.newPhone();
        t.phoneD = JobSupport.newPhone();
        t.merchantA = server().createMerchant(t.phoneA, PASSWORD, "推广商户");
        String merchantB = server().createMerchant(t.phoneB, PASSWORD, "一级商户");
        String merchantC = server().createMerchant(t.phoneC, PASSWORD, "二级商户");
        server().createUser(t.phoneD, PASSWORD);
        server().refer(t.phoneB, t.phoneA);
        server().refer(t.phoneD, t.phoneA);
        server().refer(t.phoneC, t.phoneB);
        server().bookTrade(merchantB, bTrade, "1", "0", "", 0);
        server().bookTrade(merchantC, "4000.00", "1", "0", "", 0);
        return t;
    }

    //==================== 推广首页 ====================

    @Test
    public void promotionHomeShowsProfitAndMerchantCountOfTheReferralTree() {
        Team t = team("10000.00");
        View page = openSuperPush(t.phoneA);
        //一级 B 的 5.00 加二级 C 的 2.00; 商户: B、D、C
        assertEquals("7.00", text(page, R.id.tv_totalProfit));
        assertEquals("3", text(page, R.id.tv_my_merchant));
    }

    @Test
    public void withoutMerchantProfilePromotionAsksToCompleteIt() {
        // A plain user with no merchant profile, unlike A in `team`.
        String phone = JobSupport.newPhone();
        server().createUser(phone, PASSWORD);
        View page = openSuperPush(phone);
        page.findViewById(R.id.layout_profit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您还未完善资料，请先完善资料", text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.tv_ok).performClick();
        // Confirming the dialog sends the user to merchant registration.
        assertEquals(IntoRegActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    //==================== 分享 ====================

    @Test
    public void shareButtonsReportResultAndOpenQrAndDetailsPages() throws Exception {
        Team t = team("10000.00");
        View page = openSuperPush(t.phoneA);
        //没有微信客户端, 分享以 ACTION_SEND 交给系统, 带上推广链接
        String link = ApiUtil.super_push_wechat_share + UserData.getUserDataInSP().getUserId();
        // Both share buttons must behave the same way, so each is clicked and checked in turn.
        for (int button : new int[]{R.id.btn_share_wechat, R.id.btn_share_friends}) {
            page.findViewById(button).performClick();
            Intent shared = nextIntent();
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(link));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            // Clears the toast, so the next button's check cannot pass on this button's toast.
            ShadowToast.reset();
        }

        page.findViewById(R.id.btn_share_code).performClick();
        WebViewActivity qr = next(WebViewActivity.class);
        String url = loadedUrl(qr);
        // The QR page URL is the QR base plus the user id.
        assertEquals(ApiUtil.super_push_qrcode + UserData.getUserDataInSP().getUserId(), url);
        //页面由后端给出 (换到本机的替身上取)
        assertTrue(get(OkHttpClientManager.getInstance().changeUrl(url)).contains("推广商户邀请您开通收款服务"));

        page.findViewById(R.id.tv_right).performClick();
        WebViewActivity details = next(WebViewActivity.class);
        assertEquals("活动详情", text(details.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(ApiUtil.super_push_wcy_details, loadedUrl(details));
    }

    //==================== 收益明细 ====================

    @Test
    public void profitDetailsAreGroupedByMonthAndFilteredByPhone() {
        Team t = team("10000.00");
        View page = openSuperPush(t.phoneA);
        TotalIncomeActivity income = open(page, R.id.layout_profit, TotalIncomeActivity.class);
        // Income balance equals the 7.00 total profit, since nothing has been withdrawn yet.
        assertEquals("7.00", text(income.getWindow().getDecorView(), R.id.tv_income_balance));
        ExpandableListView list = income.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        // One group titled with the current year and month, since both trades were booked during
        // the test.
        assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date()), adapter.getGroup(0));
        assertEquals(2, adapter.getChildrenCount(0));
        // The first child is C's 2.00, which comes ahead of B's 5.00 within the month group.
        View first = adapter.getChildView(0, 0, false, null, list);
        assertEquals("+2.00", text(first, R.id.tv_profit));
        assertEquals("来自交易 4000.00", text(first, R.id.tv_from));
        // Eleven-digit phones are shown with the middle four digits masked, keeping the first 3
        // and last 4.
        assertEquals(t.phoneC.substring(0, 3) + "****" + t.phoneC.substring(7), text(first, R.id.tv_phone));

        click(income, R.id.tv_right);
        Intent filterIntent = nextIntent();
        // The tag tells the shared filter page which kind of query it serves.
        assertEquals("profit", filterIntent.getStringExtra("tag"));
        MerAndTradeQuery filter = launch(filterIntent);
        type(filter, R.id.et_query_phone, t.phoneB);
        click(filter, R.id.btn_confirm);
        // Delivers the filter's result to the income page, which reloads its list.
        returnResult(income, filterIntent, filter);
        // The adapter is fetched again because the reload may install a new one.
        adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        // Only B's own trade remains, worth 5.00 to A.
        assertEquals("+5.00", text(adapter.getChildView(0, 0, false, null, list), R.id.tv_profit));
    }

    //==================== 我的商户 ====================

    @Test
    public void myMerchantsListEachLevelByStatusAndFilter() {
        Team t = team("10000.00");
        View page = openSuperPush(t.phoneA);
        MyMerchantActivity merchants = open(page, R.id.layout_merchant, MyMerchantActivity.class);

        // Each merchant level lives in its own fragment, found by its "level" argument.
        ExpandableListView level1 = merchantList(merchants, "1");
        ExpandableListAdapter adapter = level1.getExpandableListAdapter();
        // Group 0 counts approved merchants and group 1 counts merchants still missing their
        // profile, which here is D.
        assertEquals("1家 审核通过", groupTitle(level1, 0));
        assertEquals("1家 待完善资料", groupTitle(level1, 1));
        View b = adapter.getChildView(0, 0, false, null, level1);
        assertEquals("一级商户", text(b, R.id.tv_name));
        assertEquals(t.phoneB.substring(0, 3) + "****" + t.phoneB.substring(7), text(b, R.id.tv_phone));
        View d = adapter.getChildView(1, 0, false, null, level1);
        // D has no merchant name, so the row falls back to a generic label with the masked phone.
        assertEquals("商户（" + t.phoneD.substring(0, 3) + "****" + t.phoneD.substring(7) + ")",
                text(d, R.id.tv_superMer_name));

        ((ViewGroup) merchants.findViewById(R.id.books_tabs)).getChildAt(1).performClick();
        settle();
        ExpandableListView level2 = merchantList(merchants, "2");
        assertEquals("1家 审核通过", groupTitle(level2, 0));
        assertEquals("二级商户", text(level2.getExpandableListAdapter().getChildView(0, 0, false, null, level2), R.id.tv_name));

        //筛选「正常」(审核通过) 且不限等级: 一级的 B 和二级的 C
        click(merchants, R.id.tv_right);
        Intent filterIntent = nextIntent();
        MerAndTradeQuery filter = launch(filterIntent);
        click(filter, R.id.rbtn_status_normal);
        click(filter, R.id.btn_confirm);
        returnResult(merchants, filterIntent, filter);
        // The filter result is read through the level-2 list. It now holds both B and C, because
        // the status filter ignores level, and the pending group is empty.
        assertEquals("2家 审核通过", groupTitle(level2, 0));
        assertEquals("0家 待完善资料", groupTitle(level2, 1));
        // With a filter active, the level tabs' indicator is hidden.
        assertEquals(View.GONE, merchants.findViewById(R.id.layout_indicator).getVisibility());
    }

    @Test
    public void filterRejectsMalformedPhoneAndStartAfterEnd() {
        Team t = team("10000.00");
        View page = openSuperPush(t.phoneA);
        MyMerchantActivity merchants = open(page, R.id.layout_merchant, MyMerchantActivity.class);
        click(merchants, R.id.tv_right);
        MerAndTradeQuery filter = next(MerAndTradeQuery.class);

        // Seven digits is too short for a phone number, so confirming shows a toast and keeps the
        // page open.
        type(filter, R.id.et_query_phone, "1381234");
        click(filter, R.id.btn_confirm);
        assertEquals("不是正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        // Clearing the phone leaves only the date range to fail the next confirm.
        type(filter, R.id.et_query_phone, "");
        pickDate(filter, R.id.tv_start_time, 2024, 5, 20);
        pickDate(filter, R.id.tv_end_time, 2024, 5, 1);
        // Month is zero-based, so 5 shows as June.
        assertEquals("2024-06-20", text(filter.getWindow().getDecorView(), R.id.tv_start_time));
        click(filter, R.id.btn_confirm);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
    }

    //==================== 收益提现 ====================

    @Test
    public void withdrawPromotionIncomeShowsFeeAndLowersBalance() {
        Team t = team("10000.00");
        // Without this, withdrawal stops at the pay-password prompt, as the later test checks.
        server().setPayPassword(t.phoneA, PAY_PASSWORD);
        View page = openSuperPush(t.phoneA);
        TotalIncomeActivity income = open(page, R.id.layout_profit, TotalIncomeActivity.class);
        // `settle()` runs before `nextIntent()` so the income page has started the withdrawal
        // page.
        click(income, R.id.btn_income_tx);
        settle();
        Intent txIntent = nextIntent();
        MerchantTxActivity tx = launch(txIntent);
        assertEquals("中国工商银行(4458)", text(tx.getWindow().getDecorView(), R.id.tv_mer_tx_bankName));

        type(tx, R.id.et_mer_tx, "4.00");
        //4 x 0.5% + 2
        assertEquals("提现手续费：2.02元", text(tx.getWindow().getDecorView(), R.id.tv_mer_tx_fee));
        click(tx, R.id.btn_bind);
        settle();
        assertTrue(tx.isFinishing());
        returnResult(income, txIntent, tx);
        // Only the withdrawn 4.00 leaves the 7.00 balance; the fee is not taken from it. The
        // server store agrees.
        assertEquals("3.00", text(income.getWindow().getDecorView(), R.id.tv_income_balance));
        assertEquals(new BigDecimal("3.00"), server().store().merchants.get(t.merchantA).superBalance);
    }

    @Test
    public void withdrawalRejectsZeroFeeSizedAndTooLargeAmounts() {
        Team t = team("10000.00");
        server().setPayPassword(t.phoneA, PAY_PASSWORD);
        View page = openSuperPush(t.phoneA);
        MerchantTxActivity tx = openWithdraw(page);

        // Zero, an amount not above the 2.01 fee that 2.00 incurs, and one cent over the 7.00
        // balance.
        String[][] cases = {{"0", "提现金额不可为0"}, {"2.00", "提现金额小于手续费"}, {"7.01", "超出本次可提现金额"}};
        for (String[] c : cases) {
            type(tx, R.id.et_mer_tx, c[0]);
            click(tx, R.id.btn_bind);
            settle();
            // The amount is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // "All" fills in the full balance, and the rejected attempts left the server balance
        // untouched.
        click(tx, R.id.tv_mer_tx_all);
        assertEquals("7.00", ((TextView) tx.findViewById(R.id.et_mer_tx)).getText().toString());
        assertEquals(new BigDecimal("7.00"), server().store().merchants.get(t.merchantA).superBalance);
    }

    @Test
    public void withdrawalWithoutPayPasswordOffersToSetOne() {
        Team t = team("10000.00");
        View page = openSuperPush(t.phoneA);
        MerchantTxActivity tx = openWithdraw(page);
        type(tx, R.id.et_mer_tx, "4.00");
        click(tx, R.id.btn_bind);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您尚未设置支付密码,请先进行设置", text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(SetPayPwd1Activity.class.getName(), nextIntent().getComponent().getClassName());
        // Nothing was withdrawn, because the flow stopped at the pay-password prompt.
        assertEquals(new BigDecimal("7.00"), server().store().merchants.get(t.merchantA).superBalance);
    }

    //==================== 提现记录 ====================

    @Test
    public void withdrawalRecordsPageOnAndFilterByStatus() throws Exception {
        // A earns 70000 × 0.05% = 35.00 from B plus 2.00 from C, so 37.00. Eleven withdrawals of
        // 3.00 total 33.00, which fits.
        Team t = team("70000.00");      //A 的收益 35.00 + 2.00
        for (int i = 0; i < 11; i++) {
            // Withdrawals are posted straight to the backend to build the record history without
            // going through the UI.
            post("superPushClient/superPushCash", "merchantNo=" + t.merchantA + "&settleAmount=3.00");
        }
        View page = openSuperPush(t.phoneA);
        MerchantTxActivity tx = openWithdraw(page);
        click(tx, R.id.tv_right);
        MerTXRecordActivity records = next(MerTXRecordActivity.class);
        settle();
        ListView list = records.findViewById(R.id.listView);
        // The first page holds 10 of the 11 records.
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现 ¥3.00", text(row, R.id.tv_row_title));
        // Each 3.00 withdrawal costs 3 × 0.5% + 2 = 2.015, shown as 2.02.
        assertEquals("手续费 ¥2.02", text(row, R.id.tv_row_desc));
        assertEquals("提现成功", text(row, R.id.tv_row_value));

        //上拉加载第二页, 接在第一页之后
        ((SwipeRefreshLayout.OnLoadListener) records).onLoad();
        settle();
        assertEquals(11, list.getAdapter().getCount());

        //筛选「失败」: 没有失败的提现
        click(records, R.id.tv_right);
        Intent filterIntent = nextIntent();
        assertEquals("withdrawals", filterIntent.getStringExtra("tag"));
        MerAndTradeQuery filter = launch(filterIntent);
        // This radio button selects the failed status on the withdrawals filter.
        click(filter, R.id.rbtn_level3);
        click(filter, R.id.btn_confirm);
        returnResult(records, filterIntent, filter);
        assertEquals(0, list.getAdapter().getCount());
    }

    //==================== 辅助 ====================

    /** 经登录页登录, 带着 showSuperPush 打开首页, 点「我的企业」, 返回其页面 */
    private static View openSuperPush(String phone) {
        JobSupport.login(phone, PASSWORD);
        settle();
        UserData user = UserData.getUserDataInSP();
        // The flag is saved before `HomeActivity` is built, so home reads it on creation and shows
        // the enterprise tab.
        user.setShowSuperPush("1");
        user.saveUserInfo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        TextView tab = home.findViewById(R.id.tv_shopping);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals(home.getString(R.string.we_enterprise), tab.getText().toString());
        tab.performClick();
        settle();
        // The tab's fragment is looked up by the tag home adds it under.
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("shopping_fragment");
        assertTrue(fragment instanceof SuperPushFragment);
        // Calls `startedIntent()` until it returns null, so intents started while home opened do
        // not reach later `next`/`nextIntent` calls.
        while (JobSupport.startedIntent() != null) {
            //首页打开时启动的页面不在本测试之内
        }
        return fragment.getView();
    }

    /** 点击页面上的入口, 打开并等到首次加载完 */
    private static <T extends Activity> T open(View page, int id, Class<T> expected) {
        // The clicked entry must start exactly `expected`, or `next` fails.
        page.findViewById(id).performClick();
        T activity = next(expected);
        settle();
        return activity;
    }

    /** 收益总额 → 提现 */
    private static MerchantTxActivity openWithdraw(View page) {
        TotalIncomeActivity income = open(page, R.id.layout_profit, TotalIncomeActivity.class);
        click(income, R.id.btn_income_tx);
        MerchantTxActivity tx = next(MerchantTxActivity.class);
        settle();
        return tx;
    }

    private static ExpandableListView merchantList(MyMerchantActivity activity, String level) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without the matching "level" argument, or of other types, are passed over.
            if (fragment instanceof MerchantFragment && level.equals(fragment.getArguments().getString("level"))) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        // Fails the test if the activity has no fragment for that level.
        throw new AssertionError("没有第" + level + "级的商户页");
    }

    private static String groupTitle(ExpandableListView list, int group) {
        // The count and status title is read from the group row's `tv_date` view.
        return text(list.getExpandableListAdapter().getGroupView(group, true, null, list), R.id.tv_date);
    }

    /** 点击日期栏, 在弹出的日期选择框中选定并确认 (month 从 0 起) */
    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks the date on the dialog, then confirms it with the positive button so the page
        // receives it.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
