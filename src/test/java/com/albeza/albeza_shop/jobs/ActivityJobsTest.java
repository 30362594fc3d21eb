/*
 * Robolectric tests for three merchant features: super points packages and point coupons, the
 * happy send and happy return promotions, and the daily sign-in bonus fund. They run against an
 * in-process BackendServer whose Store the tests seed and inspect directly. Each test creates a
 * merchant with a new phone number, logs in through JobSupport, and drives the screens by clicking
 * views and idling the main looper. It then asserts on what the screens show and on the store,
 * reading the store only while holding its monitor. Helpers seed point coupons, connect a
 * simulated Bluetooth card reader by sending the system discovery and connection broadcasts, and
 * finish a card payment by drawing a signature.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.clickGridItem;
import static com.albeza.albeza_shop.jobs.JobSupport.row;
import static com.albeza.albeza_shop.jobs.JobSupport.tab;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.HappyStarActivity;
import com.albeza.albeza_shop.activity.HappyTixianActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.IncomeDetailsActivity;
import com.albeza.albeza_shop.activity.RebateInfoActivity;
import com.albeza.albeza_shop.activity.RechargeActivity;
import com.albeza.albeza_shop.activity.RechargeBuyActivity;
import com.albeza.albeza_shop.activity.RechargeBuyInfoActivity;
import com.albeza.albeza_shop.activity.RechargeOrderActivity;
import com.albeza.albeza_shop.activity.RechargeSellActivity;
import com.albeza.albeza_shop.activity.RechargeSellInfoActivity;
import com.albeza.albeza_shop.activity.RechargerSellInfoOkActivity;
import com.albeza.albeza_shop.activity.RecordDetailActivity;
import com.albeza.albeza_shop.activity.SignActivity;
import com.albeza.albeza_shop.activity.SuperRebateActivity;
import com.albeza.albeza_shop.activity.SwipeHintActivity;
import com.albeza.albeza_shop.activity.TradeDetailActivity;
import com.albeza.albeza_shop.activity.UseDetailsInfoActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.fragment.RebateFragment;
import com.albeza.albeza_shop.fragment.UseDetailsFragment;
import com.albeza.albeza_shop.sign.SignAlertDialog;
import com.albeza.albeza_shop.sign.SignInDialog;
import com.albeza.albeza_shop.sign.SignOkDialog;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.view.HappyDialog;
import com.albeza.albeza_shop.view.HappyRetuanDialog;
import com.albeza.albeza_shop.view.NumProgressBar;
import com.albeza.shop_library.view.LeftRightText;
import com.landicorp.robert.comm.api.StandInM35Reader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;
import server.Store;

/**
 * 超级积分与积分券、欢乐送/欢乐返、签到与鼓励金
 */
@RunWith(JobSupport.Runner.class)
public class ActivityJobsTest {

    /**
     * Login password shared by every merchant these tests create.
     */
    private static final String PWD = "abc12345";
    /**
     * Static, so the count keeps growing across tests in the class. Each connected reader
     * therefore gets a distinct address and name: the first call gives 00:15:00:00:00:01 and
     * M35-1500000001, the second gives …:02 and M35-1500000002.
     */
    private static final AtomicInteger READERS = new AtomicInteger();

    /**
     * Shared server; every direct read or write of its store below is wrapped in synchronized on
     * store().
     */
    private final BackendServer server = JobSupport.server();

    /**
     * 欢乐送/欢乐返的对话框是 AllUtils 的静态字段, 由首页 ShopFragment 销毁时清空;
     * 上一个测试的首页没有销毁, 这里代为清空。
     */
    @Before
    public void forgetEarlierTests() {
        AllUtils.dialog = null;
        AllUtils.happyRetuanDialog = null;
        // 读卡器管理 (PayMangerUtil) 是进程内的单例: 上一个测试连上的读卡器已不在, 系统报告链路断开
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:00:00:00:00")));
        // Delivers the disconnect broadcast now, so the reader manager has dropped the link before
        // the test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    //==================== 超级积分 ====================

    @Test
    public void integralPageShowsPointsAndPackagesWithSoldOutOneDisabled() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "积分商户");
        // One coupon with all 2500 of its points unspent and 30 days left, which is what the home
        // tile and the points page should total.
        points(merchantNo, 2500, 2500, 30);
        synchronized (server.store()) {
            // Sets package "2" out of stock so the second list row renders as sold out; the
            // finally block puts 100 back because the store outlives this test.
            server.store().stock.put("2", 0);
        }
        try {
            HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
            JobSupport.settle();
            View shop = tab(home, "shop_fragment");
            assertEquals("2500", text(shop, R.id.tv_super_integral_amount));

            shop.findViewById(R.id.rl_super_integral).performClick();
            RechargeActivity recharge = JobSupport.next(RechargeActivity.class);
            JobSupport.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   //数字滚动
            assertEquals("2500", text(recharge.getWindow().getDecorView(), R.id.tv_rebate_money));
            ListView list = recharge.findViewById(R.id.listView);
            assertEquals(2, list.getAdapter().getCount());
            View first = row(list, 0);
            assertEquals("100元积分包", text(first, R.id.tv_coupon_name));
            assertEquals("100.00", text(first, R.id.tv_coupon_amount));
            // The 100-yuan package yields 10000 plus 1000 bonus points, which is 11000. At the 100
            // points per yuan used elsewhere in these tests, that covers 110.00 of fees.
            assertEquals("得11000分可抵110.00元交易手续费", text(first, R.id.tv_alert));
            assertTrue(first.findViewById(R.id.tv_buy).isEnabled());
            View soldOut = row(list, 1);
            // A sold-out row keeps its buy button disabled and shows the tag image.
            assertFalse(soldOut.findViewById(R.id.tv_buy).isEnabled());
            assertEquals(View.VISIBLE, soldOut.findViewById(R.id.iv_tag).getVisibility());
        } finally {
            synchronized (server.store()) {
                // Restores the stock to 100, the level buyPackageByCardAddsItsPoints expects when
                // it checks for 99 after one sale.
                server.store().stock.put("2", 100);
            }
        }
    }

    /**
     * Full purchase path. Buy, confirm the price dialog, and order page. Paying with no reader
     * sends the user to the connect page first. The test launches that page itself and hands its
     * result back to the order page, then pays again and completes the card swipe.
     */
    @Test
    public void buyPackageByCardAddsItsPoints() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "积分商户");
        RechargeActivity recharge = openRecharge(phone);
        row(recharge.findViewById(R.id.listView), 0).findViewById(R.id.tv_buy).performClick();
        JobSupport.settle();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("￥100.00", text(buy.getWindow().getDecorView(), R.id.tv_price));
        buy.findViewById(R.id.btn_revise_dialog_confirm).performClick();

        // 没有连读卡器: 支付时先去连接
        RechargeOrderActivity order = JobSupport.next(RechargeOrderActivity.class);
        assertEquals("得10000再送1000分", text(order.getWindow().getDecorView(), R.id.tv_wpsm));
        JobSupport.click(order, R.id.tv_pay);
        Intent connectIntent = JobSupport.nextIntent();
        ConnectDeviceActivity connect = JobSupport.launch(connectIntent);
        connectReader(connect);
        // Robolectric does not run the started activity or return its result on its own, so the
        // connect page's result code and intent are fed back to the order page by hand.
        shadowOf(order).receiveResult(connectIntent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        JobSupport.click(order, R.id.tv_pay);
        TradeDetailActivity detail = payByCard();
        assertEquals(detail.getString(R.string.trade_success), text(detail.getWindow().getDecorView(), R.id.tv_trade_status));
        assertEquals("¥ 100.00", text(detail.getWindow().getDecorView(), R.id.tv_trade_money));

        synchronized (server.store()) {
            Store.Merchant m = server.store().merchants.get(merchantNo);
            // The purchase creates exactly one coupon holding 11000 points, takes package "1" from
            // 100 to 99, and records a 100.00 trade. compareTo is used because BigDecimal.equals
            // also compares scale.
            assertEquals(1, m.points.size());
            assertEquals(11000, m.points.get(0).balance.intValue());
            assertEquals(99, (int) server.store().stock.get("1"));
            assertEquals(0, new BigDecimal("100.00").compareTo(m.trades.get(0).amount));
        }
        // Opening the points page again, after its number animation has run, checks that the new
        // balance comes back from the server.
        RechargeActivity again = JobSupport.launch(new Intent(detail, RechargeActivity.class));
        JobSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("11000", text(again.getWindow().getDecorView(), R.id.tv_rebate_money));
    }

    /** 刷卡时返回: 确认取消充值就回到积分页, 什么也没买 */
    @Test
    public void cancellingDuringTheSwipeBuysNothing() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "积分商户");
        RechargeActivity recharge = openRecharge(phone);
        // Connects the reader before buying, via the connect_swipe flag, so paying goes straight
        // to the swipe page.
        ConnectDeviceActivity connect = JobSupport.launch(new Intent(recharge, ConnectDeviceActivity.class)
                .putExtra("intent_flag", "connect_swipe"));
        // The address returned by connectReader is the key for the simulated reader instance whose
        // monitor is held below.
        StandInM35Reader reader = StandInM35Reader.get(connectReader(connect));
        row(recharge.findViewById(R.id.listView), 0).findViewById(R.id.tv_buy).performClick();
        JobSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_revise_dialog_confirm).performClick();
        RechargeOrderActivity order = JobSupport.next(RechargeOrderActivity.class);
        JobSupport.click(order, R.id.tv_pay);
        SwipeHintActivity swipe;
        synchronized (reader) {             //读卡器还在等卡
            swipe = JobSupport.next(SwipeHintActivity.class);
            swipe.findViewById(R.id.title_bar).findViewById(R.id.tv_back).performClick();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertEquals(swipe.getString(R.string.is_cancel_recharge), text(exit.getWindow().getDecorView(), R.id.message));
            exit.findViewById(R.id.tv_ok).performClick();
        }
        JobSupport.settle();
        // After the cancel is confirmed, the one intent started goes back to RechargeActivity,
        // nothing else follows it, and the swipe page is finishing.
        Intent back = JobSupport.nextIntent();
        assertEquals(RechargeActivity.class.getName(), back.getComponent().getClassName());
        assertNull(JobSupport.startedIntent());
        assertTrue(swipe.isFinishing());
        synchronized (server.store()) {
            Store.Merchant m = server.store().merchants.get(merchantNo);
            // The cancelled payment leaves no coupon and no trade on the server.
            assertTrue(m.points.isEmpty());
            assertTrue(m.trades.isEmpty());
        }
    }

    @Test
    public void purchaseRecordsListUsableCouponsFirstAndOpenDetails() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "积分商户");
        // Seeds three coupons. The first is usable with 11000 points. The second has all 5000
        // points used, so usedCount is 5000. The third expired one day ago (daysLeft -1) with 3000
        // points left, so usedCount is 2000.
        points(merchantNo, 11000, 11000, 30);
        points(merchantNo, 5000, 0, 30);
        points(merchantNo, 5000, 3000, -1);
        server.bookTrade(merchantNo, "2000.00", "1", "1", "6222021001122334455", 0);   //手续费10元用去1000分
        // The trade's 1000-point fee is taken from the usable coupon, so it shows 1000 used and
        // 10000 left.
        RechargeActivity recharge = openRecharge(phone);

        JobSupport.click(recharge, R.id.layout_gmjl);
        RechargeBuyActivity records = JobSupport.next(RechargeBuyActivity.class);
        JobSupport.settle();
        ListView list = records.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());          //可用1 + 分隔行 + 用完1 + 过期1
        assertEquals("已用1000,剩余10000", text(row(list, 0), R.id.tv_rebate_bz));
        // Row 1 is the separator between usable and finished coupons, and the adapter reports it
        // as not clickable.
        assertFalse(list.getAdapter().isEnabled(1));
        assertEquals("已用完", text(row(list, 2), R.id.tv_rebate_bz));
        assertEquals("已过期", text(row(list, 3), R.id.tv_rebate_bz));

        // Opening the usable coupon shows total 11000, used 1000 and remaining 10000, which
        // matches the list row above.
        list.performItemClick(row(list, 0), 0, 0);
        RechargeBuyInfoActivity info = JobSupport.next(RechargeBuyInfoActivity.class);
        View page = info.getWindow().getDecorView();
        assertEquals("11000", text(page, R.id.tv_zjf));
        assertEquals("1000", text(page, R.id.tv_ysy));
        assertEquals("10000", text(page, R.id.tv_zc));
    }

    /**
     * The deduction list holds one row per way points left a coupon. Row 0 is points spent on a
     * trade; opening it leads on to that trade's record. Row 1 is points lost to expiry.
     */
    @Test
    public void deductionRecordsOpenTheTradeOrTheLapsedPoints() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "积分商户");
        // Expired coupon with 3000 points left; at 100 points per yuan it appears as a 30.00
        // lapse.
        String lapsed = points(merchantNo, 5000, 3000, -1);
        String coupon = points(merchantNo, 11000, 11000, 30);
        String tradeId = server.bookTrade(merchantNo, "2000.00", "1", "1", "6222021001122334455", 0);
        RechargeActivity recharge = openRecharge(phone);

        JobSupport.click(recharge, R.id.layout_dkjl);
        RechargeSellActivity records = JobSupport.next(RechargeSellActivity.class);
        JobSupport.settle();
        ListView list = records.findViewById(R.id.listView);
        // Two rows: the trade deduction from the live coupon, then the lapsed points of the
        // expired one.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(coupon, text(row(list, 0), R.id.tv_row_title));
        assertEquals("抵扣 ¥10.00", text(row(list, 0), R.id.tv_row_value));   //2000 x 0.50% 的手续费, 1000 分

        list.performItemClick(row(list, 0), 0, 0);
        RechargerSellInfoOkActivity used = JobSupport.next(RechargerSellInfoOkActivity.class);
        assertEquals("10.00", text(used.getWindow().getDecorView(), R.id.tv_zc));
        JobSupport.click(used, R.id.ll_jydd);
        JobSupport.settle();
        RecordDetailActivity trade = JobSupport.next(RecordDetailActivity.class);
        // endsWith because the amount text carries a prefix before the figure.
        assertTrue(text(trade.getWindow().getDecorView(), R.id.tv_money).endsWith("2000.00"));

        list.performItemClick(row(list, 1), 1, 1);
        RechargeSellInfoActivity expired = JobSupport.next(RechargeSellInfoActivity.class);
        // The lapse detail names the expired coupon's code and its 3000 points as 30.00.
        assertEquals(lapsed, text(expired.getWindow().getDecorView(), R.id.tv_gqjh));
        assertEquals("30.00", text(expired.getWindow().getDecorView(), R.id.tv_zc));
        synchronized (server.store()) {
            // The server recorded the 10.00 fee covered by points on the trade itself.
            assertEquals(0, new BigDecimal("10.00").compareTo(server.store().trades.get(tradeId).verificationFee));
        }
    }

    //==================== 欢乐送、欢乐返 ====================

    @Test
    public void happySendIsActivatedBySwipingTheFrozenAmount() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "欢乐送商户");
        // Offer type "007" is happy send: 100.00 frozen, with a 1000.00 collection target.
        server.offerHappySend(merchantNo, "007", "100.00", "1000.00");
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        // 首页一打开就提示一次, 关掉后收款时再提示
        HappyDialog dialog = (HappyDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancle).performClick();
        tab(home, "shop_fragment").findViewById(R.id.shop_forthwith_collection_tv).performClick();
        JobSupport.settle();
        dialog = (HappyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("激活需冻结100.00元，90天内累计收款满1000.00元即可提取冻结金额",
                text(dialog.getWindow().getDecorView(), R.id.tv_happy_dialog_content));

        // Confirming goes through the connect page, then to a card page preset with the 100.00
        // frozen amount, and ends in a signed card payment.
        dialog.findViewById(R.id.btn_confirm).performClick();
        ConnectDeviceActivity connect = JobSupport.next(ConnectDeviceActivity.class);
        connectReader(connect);
        CardActivity card = JobSupport.next(CardActivity.class);
        JobSupport.settle();
        assertEquals("欢乐送激活", text(card.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("¥100.00", text(card.getWindow().getDecorView(), R.id.et_money));
        JobSupport.click(card, R.id.btn_swipe);
        TradeDetailActivity detail = payByCard();
        assertEquals(detail.getString(R.string.trade_success), text(detail.getWindow().getDecorView(), R.id.tv_trade_status));

        synchronized (server.store()) {
            Store.Merchant m = server.store().merchants.get(merchantNo);
            // Status "2" is what the server holds once the activating swipe is done.
            assertEquals("2", m.happy.status);
            // 100 元全部冻结, 手续费由注册送的鼓励金抵扣
            assertEquals(0, m.balance.signum());
        }
    }

    /**
     * The offer is replaced between the two prompts. The second dialog and the frozen_money extra
     * passed to the connect page must carry the new 200.00 and 2000.00, not the values cached at
     * login.
     */
    @Test
    public void happySendDialogShowsTheOfferOfTheLatestTap() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "欢乐送商户");
        server.offerHappySend(merchantNo, "007", "100.00", "1000.00");
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        // 活动改为冻结 200 元: 再点收款时提示的是新的金额
        server.offerHappySend(merchantNo, "007", "200.00", "2000.00");
        tab(home, "shop_fragment").findViewById(R.id.shop_forthwith_collection_tv).performClick();
        JobSupport.settle();
        HappyDialog dialog = (HappyDialog) ShadowDialog.getLatestDialog();
        assertEquals("激活需冻结200.00元，90天内累计收款满2000.00元即可提取冻结金额",
                text(dialog.getWindow().getDecorView(), R.id.tv_happy_dialog_content));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("200.00", JobSupport.next(ConnectDeviceActivity.class).getIntent().getStringExtra("frozen_money"));
    }

    /**
     * The dialog shown at login is used directly, with no collection tap first.
     */
    @Test
    public void happySendAgreementMustBeTicked() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "欢乐送商户");
        server.offerHappySend(merchantNo, "007", "100.00", "1000.00");
        JobSupport.login(phone, PWD);
        JobSupport.settle();
        HappyDialog dialog = (HappyDialog) ShadowDialog.getLatestDialog();

        // One click leaves the agreement box unticked. Confirming is then refused with a toast, no
        // activity is started, and the dialog stays up.
        dialog.findViewById(R.id.cb_happy_agreement).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请勾选同意《欢乐送活动用户协议》", ShadowToast.getTextOfLatestToast());
        assertNull(JobSupport.startedIntent());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void happyReturnIsActivatedBySwipingTheTargetAndPaysTheReturn() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "欢乐返商户");
        // Offer type "008" is happy return: swipe 800.00 to activate, then 20.00 is returned.
        server.offerHappySend(merchantNo, "008", "20.00", "800.00");
        JobSupport.login(phone, PWD);
        JobSupport.settle();
        HappyRetuanDialog dialog = (HappyRetuanDialog) ShadowDialog.getLatestDialog();
        assertEquals("刷卡800.00元激活欢乐返，激活后返还20.00元",
                text(dialog.getWindow().getDecorView(), R.id.tv_happy_dialog_content));

        dialog.findViewById(R.id.btn_confirm).performClick();
        ConnectDeviceActivity connect = JobSupport.next(ConnectDeviceActivity.class);
        // The connect page is told which flow it serves via intent_flag. For happy return the
        // value is connect_happy_returns.
        assertEquals("connect_happy_returns", connect.getIntent().getStringExtra("intent_flag"));
        connectReader(connect);
        CardActivity card = JobSupport.next(CardActivity.class);
        JobSupport.settle();
        assertEquals("欢乐返激活", text(card.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("¥800.00", text(card.getWindow().getDecorView(), R.id.et_money));
        JobSupport.click(card, R.id.btn_swipe);
        payByCard();

        synchronized (server.store()) {
            Store.Merchant m = server.store().merchants.get(merchantNo);
            // Status "4" after the activating swipe; the balance then holds 800 collected plus the
            // 20 returned.
            assertEquals("4", m.happy.status);
            // 800 收款 (手续费 4.00 由鼓励金抵扣) + 返还 20
            assertEquals(0, new BigDecimal("820.00").compareTo(m.balance));
        }
    }

    /**
     * Bookings replace swiping here. A 100.00 trade activates the offer and a 1000.00 trade meets
     * the target. The star page then shows full progress and allows withdrawal. Withdrawing sends
     * the frozen 100.00 minus a 2.50 fee to the settlement card and returns to home.
     */
    @Test
    public void reachedHappySendIsWithdrawnToTheSettlementCard() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "欢乐送商户");
        server.offerHappySend(merchantNo, "007", "100.00", "1000.00");
        server.bookTrade(merchantNo, "100.00", "1", "0", "6222021001122334455", 0);     //激活
        server.bookTrade(merchantNo, "1000.00", "1", "0", "6222021001122334455", 0);
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();

        clickGridItem(tab(home, "shop_fragment"), home.getString(R.string.happy_star));
        HappyStarActivity star = JobSupport.next(HappyStarActivity.class);
        JobSupport.settle();
        // The frozen amount is shown with one decimal place, unlike the two-place amounts
        // elsewhere.
        assertEquals("100.0元", text(star.getWindow().getDecorView(), R.id.tv_frozen_money));
        assertEquals(100, ((NumProgressBar) star.findViewById(R.id.progressBar_reach)).getProgress());
        assertTrue(star.findViewById(R.id.btn_withdrawals).isEnabled());

        JobSupport.click(star, R.id.btn_withdrawals);
        HappyTixianActivity tixian = JobSupport.next(HappyTixianActivity.class);
        JobSupport.settle();
        // The bank name and last four digits come from the merchant's settlement card on the
        // server, not from the card number used in the bookings.
        assertEquals("中国工商银行(4458)", ((LeftRightText) tixian.findViewById(R.id.lrt_bank_name)).getRightText());
        assertEquals("100.00", ((EditText) tixian.findViewById(R.id.et_money)).getText().toString());
        assertEquals("2.50元", ((LeftRightText) tixian.findViewById(R.id.lrt_rate)).getRightText());
        // 100.00 withdrawn minus the 2.50 fee gives 97.50 received.
        assertEquals("97.50元", ((LeftRightText) tixian.findViewById(R.id.lrt_account_sum)).getRightText());
        JobSupport.click(tixian, R.id.btn_tixian);
        JobSupport.settle();
        assertEquals(HomeActivity.class.getName(), JobSupport.nextIntent().getComponent().getClassName());
        assertTrue(tixian.isFinishing());

        synchronized (server.store()) {
            Store.Merchant m = server.store().merchants.get(merchantNo);
            assertEquals("4", m.happy.status);
            // The withdrawal is stored as a settlement of the full 100.00 with a separate 2.50
            // fee, and the offer ends in status "4".
            Store.Settle paid = m.settles.get(0);
            assertEquals(0, new BigDecimal("100.00").compareTo(paid.amount));
            assertEquals(0, new BigDecimal("2.50").compareTo(paid.fee));
        }
    }

    /** 进行中: 进度由服务端累计的收款算出, 未达标不能提取 */
    @Test
    public void happySendInProgressShowsProgressAndCannotBeWithdrawn() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "欢乐送商户");
        server.offerHappySend(merchantNo, "007", "100.00", "1000.00");
        server.bookTrade(merchantNo, "100.00", "1", "0", "6222021001122334455", 0);
        // Only the 455.00 booked after activation counts toward the target. The bar shows 455 /
        // 1000 = 45.5%, rounded to 46, and the 100.00 activation trade is left out of the total.
        server.bookTrade(merchantNo, "455.00", "1", "0", "6222021001122334455", 0);
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();

        clickGridItem(tab(home, "shop_fragment"), home.getString(R.string.happy_star));
        HappyStarActivity star = JobSupport.next(HappyStarActivity.class);
        JobSupport.settle();
        assertEquals(46, ((NumProgressBar) star.findViewById(R.id.progressBar_reach)).getProgress());
        assertEquals("达成进度：已累计收款455.00元，目标1000.00元",
                text(star.getWindow().getDecorView(), R.id.tv_reach_progress));
        // Below the target the withdraw button stays disabled.
        assertFalse(star.findViewById(R.id.btn_withdrawals).isEnabled());
    }

    //==================== 签到与鼓励金 ====================

    @Test
    public void dailySignInGrowsTheFundOnce() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "签到商户");
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        // Switches to the "my" tab so its sign-in button and fund figure are laid out.
        JobSupport.click(home, R.id.tv_my);
        JobSupport.settle();
        View my = tab(home, "my_fragment");
        TextView sign = my.findViewById(R.id.btn_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertTrue(sign.isEnabled());

        // Signing in runs through three dialogs in turn: an explanation, the sign-in itself, then
        // a confirmation. The sign-in dialog is gone once the confirmation shows.
        sign.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof SignAlertDialog);
        assertTrue(text(alert.getWindow().getDecorView(), R.id.tv_alert).startsWith("每日签到可领取1.00元返现"));
        alert.findViewById(R.id.dialogok).performClick();
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn instanceof SignInDialog);
        signIn.findViewById(R.id.dialogok).performClick();
        JobSupport.settle();
        Dialog ok = ShadowDialog.getLatestDialog();
        assertTrue(ok instanceof SignOkDialog);
        assertTrue(ok.isShowing());
        assertFalse(signIn.isShowing());

        // After a successful sign-in the button is disabled and relabelled, with no reload of the
        // tab.
        assertFalse(sign.isEnabled());
        assertEquals(home.getString(R.string.signed_in), sign.getText().toString());
        assertEquals("6.00", text(my.findViewById(R.id.hv_super_rebate), R.id.tv_hiv_rightText));   //注册送5 + 签到1
        ok.findViewById(R.id.dialogok).performClick();

        // 当天在超级返现页不能再签
        my.findViewById(R.id.hv_super_rebate).performClick();
        SuperRebateActivity rebate = JobSupport.next(SuperRebateActivity.class);
        assertEquals("6.00", text(rebate.getWindow().getDecorView(), R.id.tv_rebate_money));
        JobSupport.click(rebate, R.id.ll_sign);
        assertEquals("已达到当日最大签到次数", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            // The sign-in is stored as the merchant's first bonus coupon, with code "2" and face
            // value 1.00.
            Store.Coupon signed = server.store().merchants.get(merchantNo).bonus.get(0);
            assertEquals("2", signed.couponCode);
            assertEquals(0, new BigDecimal("1.00").compareTo(signed.face));
        }
    }

    @Test
    public void fundHistoryShowsTheGiftsAndTheTradesTheyPaidFor() {
        String phone = JobSupport.newPhone();
        String merchantNo = server.createMerchant(phone, PWD, "鼓励金商户");
        server.bookTrade(merchantNo, "100.00", "1", "0", "6222021001122334455", 0);   //手续费0.50由鼓励金抵扣
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        tab(home, "shop_fragment").findViewById(R.id.rl_super_rebate).performClick();
        SuperRebateActivity rebate = JobSupport.next(SuperRebateActivity.class);
        // The 5.00 registration gift minus the 0.50 fee it covered leaves 4.50.
        assertEquals("4.50", text(rebate.getWindow().getDecorView(), R.id.tv_rebate_money));
        JobSupport.click(rebate, R.id.tv_explain);
        assertEquals("鼓励金不能提现，只能用于交易抵扣T0提现手续费", ShadowToast.getTextOfLatestToast());

        TextView details = rebate.findViewById(R.id.title_bar).findViewById(R.id.tv_right);
        assertEquals(rebate.getString(R.string.income_details), details.getText().toString());
        details.performClick();
        IncomeDetailsActivity income = JobSupport.next(IncomeDetailsActivity.class);
        JobSupport.settle();
        // Both lists live in fragments of the same income page, so each is found by fragment type,
        // not by view id alone.
        ListView gifts = fragment(income, RebateFragment.class).getView().findViewById(R.id.listView);
        // The only gift is the registration one. Its detail shows 5.00 total, 0.50 used and 4.50
        // left.
        assertEquals(1, gifts.getAdapter().getCount());
        gifts.performItemClick(row(gifts, 0), 0, 0);
        RebateInfoActivity gift = JobSupport.next(RebateInfoActivity.class);
        View page = gift.getWindow().getDecorView();
        assertEquals("注册送鼓励金", text(page, R.id.tv_zsyy));
        assertEquals("5.00", text(page, R.id.tv_zje));
        assertEquals("0.50", text(page, R.id.tv_ysy));
        assertEquals("4.50", text(page, R.id.tv_syje));

        ListView uses = fragment(income, UseDetailsFragment.class).getView().findViewById(R.id.listView);
        // The one use is the fee on the 100.00 trade. Its detail links to that trade's record.
        assertEquals(1, uses.getAdapter().getCount());
        uses.performItemClick(row(uses, 0), 0, 0);
        UseDetailsInfoActivity use = JobSupport.next(UseDetailsInfoActivity.class);
        assertEquals("0.50", text(use.getWindow().getDecorView(), R.id.tv_zc));
        JobSupport.click(use, R.id.ll_jydd);
        JobSupport.settle();
        RecordDetailActivity trade = JobSupport.next(RecordDetailActivity.class);
        assertTrue(text(trade.getWindow().getDecorView(), R.id.tv_money).endsWith("100.00"));
    }

    //==================== 辅助 ====================

    /** 给商户一张积分券 (面值、余下的分、再过几天到期), 返回券号 */
    private String points(String merchantNo, int face, int balance, int daysLeft) {
        // Builds the coupon under the store lock, so the count used for cid and the add cannot
        // interleave with server work.
        synchronized (server.store()) {
            Store.Coupon c = new Store.Coupon();
            // cid is the merchant's current coupon count plus one, so codes run J<merchantNo>1,
            // J<merchantNo>2 in seeding order.
            c.cid = server.store().merchants.get(merchantNo).points.size() + 1;
            c.code = "J" + merchantNo + c.cid;
            c.name = "积分包" + face;
            c.face = new BigDecimal(face);
            c.balance = new BigDecimal(balance);
            // usedCount is derived, not passed in. For example, face 5000 with balance 3000 gives
            // 2000 used.
            c.usedCount = face - balance;
            // A negative daysLeft puts the end time in the past, so the coupon is already expired.
            // -1 means it ended a day ago.
            c.endTime = System.currentTimeMillis() + daysLeft * 24L * 3600 * 1000;
            // The 24L keeps the product in long: 30 × 24 × 3600 × 1000 = 2,592,000,000, which
            // would overflow int (max 2,147,483,647). Every coupon is valid for 30 days up to its
            // end time.
            c.startTime = c.endTime - 30 * 24L * 3600 * 1000;
            c.createTime = c.startTime;
            server.store().merchants.get(merchantNo).points.add(c);
            return c.code;
        }
    }

    /** 登录后从首页的超级积分进入积分页, 等列表取回 */
    private static RechargeActivity openRecharge(String phone) {
        // Shared start for the points tests: log in, wait for the home data, tap the super points
        // tile, and wait until the package list has loaded.
        HomeActivity home = (HomeActivity) JobSupport.login(phone, PWD);
        JobSupport.settle();
        tab(home, "shop_fragment").findViewById(R.id.rl_super_integral).performClick();
        RechargeActivity recharge = JobSupport.next(RechargeActivity.class);
        JobSupport.settle();
        return recharge;
    }

    /** 在连接设备页经蓝牙连上一台 M35 读卡器 (系统的发现与连接广播由测试发出), 返回其地址 */
    private static String connectReader(ConnectDeviceActivity connect) {
        // The permissions are granted before tapping connect, because the discovery dialog is
        // opened only after that tap. The dialog captured afterwards is the device list this
        // helper fills and waits on.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        connect.findViewById(R.id.btn_connect_blue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 每次一台新的读卡器: 服务端把读卡器绑定在第一个用它收款的商户上
        int n = READERS.incrementAndGet();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("00:15:00:00:00:%02X", n));
        shadowOf(device).setName(String.format("M35-15000000%02d", n));
        // Sends the discovery broadcast the system would send for a found device. After idling,
        // the device appears as the first row of the dialog's list.
        connect.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = dialog.findViewById(R.id.discoveredDeviceList);
        shadowOf(devices).performItemClick(0);
        // Once the row is chosen, the ACL connected broadcast completes the link. The helper waits
        // until the dialog closes, which it treats as the connection being up.
        connect.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        JobSupport.waitUntil("读卡器连接", () -> !dialog.isShowing());
        JobSupport.settle();
        return device.getAddress();
    }

    /** 刷卡页打开后: 读卡器读到卡, 在签名页签名, 返回交易结果页 */
    private static TradeDetailActivity payByCard() {
        // Call only after a payment has been started with a reader connected. The swipe page opens
        // first, then the signature page.
        JobSupport.next(SwipeHintActivity.class);
        SignActivity sign = JobSupport.next(SignActivity.class);
        // Consumes the intent for the first-signature hint page so the next JobSupport.next finds
        // the result page.
        JobSupport.startedIntent();                 //首次签名时的提示页
        View pad = ((ViewGroup) sign.findViewById(R.id.writeLayout)).getChildAt(0);
        // Draws three zigzag strokes 50 px apart vertically. Each stroke is down, two moves, then
        // up, all sharing one down time, so the pad has ink before next is pressed. For s = 2 the
        // y values are 110, 130 and 110.
        for (int s = 0; s < 3; s++) {
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10 + s * 50, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 30 + s * 50, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 10 + s * 50, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 10 + s * 50, 0));
        }
        sign.findViewById(R.id.btn_next).performClick();
        TradeDetailActivity detail = JobSupport.next(TradeDetailActivity.class);
        JobSupport.settle();
        return detail;
    }

    /**
     * Returns the first attached fragment of the given type. If none is attached it throws
     * AssertionError naming the type, so the test fails with a clear message rather than a
     * NullPointerException.
     */
    private static <T extends Fragment> T fragment(IncomeDetailsActivity income, Class<T> type) {
        for (Fragment f : income.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("没有 " + type.getSimpleName());
    }
}
