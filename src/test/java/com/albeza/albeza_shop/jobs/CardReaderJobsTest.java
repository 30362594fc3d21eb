/*
 * Drives the card-reader flows of the shop app end to end. These cover connecting Bluetooth and
 * audio readers, swipe collection, cardholder verification, the receipt, VIP collection and
 * firmware update. setUp creates a fresh merchant, and each test logs it in and then chains
 * screens through the private helpers. openCardScreen connects a reader and lands on the
 * collection screen, swipe types an amount and reaches the signature screen, and signAndTrade
 * signs and reaches the trade detail. Assertions check both the UI (toasts, texts, result codes)
 * and the records the server keeps in JobSupport.server().store(). Reader state is shared through
 * the static ReaderCard.pan and the static address counter, so tearDown restores the card number
 * and disconnects the reader.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.disconnectReader;
import static com.albeza.albeza_shop.jobs.JobSupport.edit;
import static com.albeza.albeza_shop.jobs.JobSupport.rightText;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.AddBindActivity;
import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.ChooseMerchantActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.DeviceUpdateProgressAct;
import com.albeza.albeza_shop.activity.InputPwdActivity;
import com.albeza.albeza_shop.activity.RealAuthenticationActivity;
import com.albeza.albeza_shop.activity.SaleTicketActivity;
import com.albeza.albeza_shop.activity.SignActivity;
import com.albeza.albeza_shop.activity.SignHintActivity;
import com.albeza.albeza_shop.activity.SwipeHintActivity;
import com.albeza.albeza_shop.activity.TradeDetailActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.shop_library.view.LeftRightText;
import com.landicorp.robert.comm.api.StandInM35Reader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import server.Store;
import stub.reader.ReaderCard;

/**
 * 刷卡器: 连接、刷卡收款、持卡人认证、签购单、VIP收款、固件升级
 */
@RunWith(JobSupport.Runner.class)
public class CardReaderJobsTest {

    /**
     * Used both to create the merchant in setUp and to log in within each test.
     */
    private static final String PASSWORD = "abc12345";
    /**
     * Captured when the class loads, so it holds the reader's default card number; trades are
     * compared against it, and tearDown writes it back after a test replaces ReaderCard.pan.
     */
    private static final String CARD = ReaderCard.pan;
    /**
     * Counter shared by every test in the run and never reset, so each call to nextAddress yields
     * a Bluetooth address not used before.
     */
    private static int addresses;

    /**
     * Fresh per test, from JobSupport.newPhone; merchantNo is the key the assertions use to look
     * up this merchant in the server store.
     */
    private String phone;
    private String merchantNo;

    @Before
    public void setUp() {
        // 首页申请的权限与搜索蓝牙要的定位权限都已允许
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // The adapter must be on before pickBluetoothReader asks it for a remote device and the
        // app searches for readers.
        BluetoothAdapter.getDefaultAdapter().enable();
        // Starting disconnected means every collection entry first opens the connect screen, which
        // openCardScreen relies on.
        disconnectReader();
        phone = JobSupport.newPhone();
        // The name suffix is the phone from index 7 on, e.g. the last four digits of an
        // 11-character number.
        merchantNo = JobSupport.server().createMerchant(phone, PASSWORD, "刷卡商户" + phone.substring(7));
    }

    @After
    public void tearDown() {
        // Undoes the credit-card number set by the receipt test so later tests swipe the default
        // card.
        ReaderCard.pan = CARD;
        disconnectReader();
    }

    //==================== 连接刷卡器 ====================

    @Test
    public void connectsEveryReaderFamilyAndSignsItIn() {
        Activity home = JobSupport.login(phone, PASSWORD);
        // 蓝牙名 → 由名字定下的刷卡器型号 (签到时报给服务器)
        String[][] readers = {{"M35-1200000001", "M35"}, {"M7-1200000002", "M7"}, {"P27-1200000003", "P27"},
                {"P84-1200000004", "P84"}, {"WM31-1200000005", "WM31"}, {"ANF-1200000006", "ANF_01"},
                {"G30-1200000007", "G30"}, {"AF60-1200000008", "G30"}, {"K205-1200000009", "K205"},
                {"TY63250-1200000010", "TY63250"}, {"TY63356-1200000011", "TY63256"}, {"YPOS_10-1200000012", "TY"},
                {"M188-1200000013", "M188"}, {"M198-1200000014", "M198"}, {"M368-1200000015", "M368"},
                {"ME15-1200000016", "ME15"}, {"MiniPOS-1200000017", "ME30"}, {"ME32-1200000018", "ME32"}};
        // The expected type is not always the name prefix: AF60 signs in as G30, TY63356 as
        // TY63256, YPOS_10 as TY and MiniPOS as ME30.
        for (String[] reader : readers) {
            // A new connect screen is needed each round because connectedKsn waits for the
            // previous one to finish.
            ConnectDeviceActivity connect = openConnectMachine(home);
            pickBluetoothReader(connect, reader[0], nextAddress());
            String ksn = connectedKsn(connect);
            // The KSN returned by the connect screen keys the device record the server wrote
            // during sign-in.
            Store.Device device = JobSupport.server().store().devices.get(ksn);
            assertEquals(reader[0], reader[1], device.typeName);
            // Sign-in must have stored a work key of exactly 120 uppercase hex characters.
            assertTrue(reader[0], device.workKey.matches("[0-9A-F]{120}"));
        }
        // 音频刷卡器: 插入后选类型, 不签到
        for (int position = 0; position < 2; position++) {
            // Here the headset is plugged in after the dialog opens, the reverse of the order in
            // the next test, and each of the two list positions is tried in its own connect
            // screen.
            ConnectDeviceActivity connect = openConnectMachine(home);
            Dialog dialog = openAudioDialog(connect);
            plugHeadset(connect, 1);
            shadowOf((ListView) dialog.findViewById(R.id.discoveredDeviceList)).performItemClick(position);
            // Only the presence of a KSN is checked; no device record is looked up for audio
            // readers.
            assertNotNull(connectedKsn(connect));
        }
    }

    @Test
    public void audioReaderWithoutHeadsetAsksToPlugIn() {
        Activity home = JobSupport.login(phone, PASSWORD);
        ConnectDeviceActivity connect = openConnectMachine(home);
        // State 0 marks the headset as unplugged before the audio dialog is opened.
        plugHeadset(connect, 0);
        Dialog dialog = openAudioDialog(connect);
        shadowOf((ListView) dialog.findViewById(R.id.discoveredDeviceList)).performItemClick(0);
        // Runs pending main-thread work so the toast from the item click is posted before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请插入音频刷卡器", ShadowToast.getTextOfLatestToast());
        // The dialog and the screen both stay open, so the user can plug the reader in and pick
        // again.
        assertTrue(dialog.isShowing());
        assertFalse(connect.isFinishing());
    }

    //==================== 刷卡收款 ====================

    @Test
    public void collectsByCardWithPinTypedOnPhone() {
        Activity home = JobSupport.login(phone, PASSWORD);
        // P27 没有密码键盘, 密码在手机上输入
        CardActivity card = openCardScreen(home, R.id.shop_forthwith_collection_tv, "P27-1300000001");
        // 切换为 T1 到账
        JobSupport.click(card, R.id.tv_right);
        // Switching to T1 pops a notice that has to be dismissed with btn_know before the title is
        // checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        assertEquals(card.getString(R.string.t1), ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        // The amount "128" is entered as the keys 1, 2 and 8.
        SignActivity sign = swipe(card, "128");
        drawSignature(sign);
        JobSupport.click(sign, R.id.btn_next);
        // The PIN screen appears only on this path; signAndTrade, used with keypad readers, goes
        // straight to the trade detail.
        InputPwdActivity inputPwd = JobSupport.next(InputPwdActivity.class);
        JobSupport.type(inputPwd, R.id.inputView, "123456");
        // Lets the trade request complete before the detail screen is expected.
        JobSupport.settle();

        TradeDetailActivity detail = JobSupport.next(TradeDetailActivity.class);
        JobSupport.settle();
        assertEquals(detail.getString(R.string.trade_success), text(detail, R.id.tv_trade_status));
        assertEquals("¥ 128.00", text(detail, R.id.tv_trade_money));
        Store.Trade trade = lastTrade();
        assertEquals(new BigDecimal("128.00"), trade.amount);
        assertEquals(CARD, trade.cardNo);
        // "1" is the settlement method the server records after T1 was chosen above.
        assertEquals("1", trade.settlementMethod);
        assertNotNull(trade.sign);
        // 到账金额 = 交易金额 - 手续费 (新商户的注册红包抵扣了手续费)
        assertEquals(trade.amount.subtract(trade.fee).add(trade.deductionFee).add(trade.verificationFee),
                JobSupport.server().balance(merchantNo));
    }

    @Test
    public void collectionRefusesZeroAmountAndMissingSignature() {
        Activity home = JobSupport.login(phone, PASSWORD);
        CardActivity card = openCardScreen(home, R.id.shop_forthwith_collection_tv, "P84-1300000002");
        // Paying with nothing entered must be refused with a toast.
        JobSupport.click(card, R.id.btn_numpad_pay);
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        // Entering the single digit 0 must be refused in the same way.
        key(card, "0");
        // Without this reset the next assertion could pass on the toast left by the first refusal.
        ShadowToast.reset();
        JobSupport.click(card, R.id.btn_numpad_pay);
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        // No activity started, so both refusals stopped before the swipe screen.
        assertNull(shadowOf(MyApplication.getInstance()).peekNextStartedActivity());

        // Removes the 0 so the next digit makes the amount 5 rather than 05.
        key(card, "del");
        SignActivity sign = swipe(card, "5");
        // Tapping next without drawing anything must be refused.
        JobSupport.click(sign, R.id.btn_next);
        assertEquals("请正确签名", ShadowToast.getTextOfLatestToast());
        JobSupport.settle();
        assertNull(shadowOf(MyApplication.getInstance()).peekNextStartedActivity());
        // The refused signature must leave the merchant with no booked trade.
        assertTrue(JobSupport.server().store().merchants.get(merchantNo).trades.isEmpty());
    }

    //==================== 持卡人认证 ====================

    @Test
    public void largeAmountAsksToVerifyCardholderFirst() {
        Activity home = JobSupport.login(phone, PASSWORD);
        CardActivity card = openCardScreen(home, R.id.shop_forthwith_collection_tv, "P84-1400000001");
        // Since Java 8, "1000".split("") gives "1", "0", "0", "0" with no leading empty string, so
        // four keys are pressed.
        for (String digit : "1000".split("")) {
            key(card, digit);
        }
        JobSupport.click(card, R.id.btn_numpad_pay);
        JobSupport.settle();
        // Unlike in swipe, the signature screen does not follow; a verification prompt dialog is
        // awaited instead.
        JobSupport.next(SwipeHintActivity.class);
        JobSupport.waitUntil("认证提示", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        RealAuthenticationActivity auth = JobSupport.next(RealAuthenticationActivity.class);
        // The card number is masked to its first four and last four digits.
        assertEquals("6222****4455", ((LeftRightText) auth.findViewById(R.id.lrt_card_no)).getRightText());
        edit(auth, R.id.lrt_name, "张三");
        edit(auth, R.id.lrt_id_card_no, "110105194912310021");
        edit(auth, R.id.lrt_phone, phone);
        JobSupport.click(auth, R.id.btn_get_sms_code);
        JobSupport.settle();
        // The SMS code is read back from the server for this phone, so the code check passes and
        // only the ID number decides the outcome.
        JobSupport.type(auth, R.id.et_sms_code, JobSupport.server().lastSmsCode(phone));
        JobSupport.click(auth, R.id.btn_start_testing);
        // The first ID number is rejected with a toast, and the card is not marked as verified.
        assertEquals("请输入正确身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(JobSupport.server().store().merchants.get(merchantNo).verifiedCards.contains(CARD));

        // The same number ending in a lowercase x is accepted.
        edit(auth, R.id.lrt_id_card_no, "11010519491231002x");
        JobSupport.click(auth, R.id.btn_start_testing);
        JobSupport.settle();
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(JobSupport.server().store().merchants.get(merchantNo).verifiedCards.contains(CARD));
        // The signature screen is expected only after the main looper is advanced two seconds past
        // the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SignActivity sign = JobSupport.next(SignActivity.class);
        // The amount entered before verification is carried through to the signature screen.
        assertEquals("1000.00", text(sign, R.id.tv_amount));
    }

    //==================== 签购单 ====================

    @Test
    public void receiptShowsTheTradeAndCreditCardOffersAutoRepayment() {
        // A credit-card number makes the receipt offer auto repayment; tearDown puts the default
        // number back.
        ReaderCard.pan = "6225881234567891";
        Activity home = JobSupport.login(phone, PASSWORD);
        // P84 有密码键盘, 签名后直接交易
        CardActivity card = openCardScreen(home, R.id.shop_forthwith_collection_tv, "P84-1500000001");
        TradeDetailActivity detail = signAndTrade(swipe(card, "88"));
        // The title-bar right button on the trade detail opens the receipt.
        JobSupport.click(detail, R.id.tv_right);

        SaleTicketActivity ticket = JobSupport.next(SaleTicketActivity.class);
        Store.Trade trade = lastTrade();
        assertEquals(JobSupport.server().store().merchants.get(merchantNo).merchantName,
                rightText(ticket, R.id.lrt_merchant_name));
        assertEquals(trade.acqTerminalNo, rightText(ticket, R.id.lrt_terminal_no));
        // Masked as first four and last four of the number set at the start of this test.
        assertEquals("6225****7891", rightText(ticket, R.id.lrt_trade_card_no));
        assertEquals("88.00", rightText(ticket, R.id.lrt_trade_money));
        assertEquals(trade.id, rightText(ticket, R.id.lrt_order_no));
        // Trade time is expected in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(rightText(ticket, R.id.lrt_trade_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // 贷记卡不能按返回键离开, 可去设置自动还款
        assertTrue(ticket.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        JobSupport.click(ticket, R.id.btn_auto_repayment);
        AddBindActivity addBind = JobSupport.next(AddBindActivity.class);
        // The binding screen receives the full, unmasked card number.
        assertEquals("6225881234567891", ((EditText) addBind.findViewById(R.id.et_card_no)).getText().toString());
    }

    //==================== VIP收款 ====================

    @Test
    public void vipCollectionBooksTheChosenAcquirer() {
        // Service "103" is opened before login so the home screen offers the VIP collection entry.
        JobSupport.server().openService(merchantNo, "103");
        Activity home = JobSupport.login(phone, PASSWORD);
        CardActivity card = openCardScreen(home, R.id.shop_vip_collection_tv, "M35-1600000001");
        // 商户类型: 第一项是“不限”, 第二项是服务器给的第一类
        RecyclerView categories = card.findViewById(R.id.recycler_view);
        // The RecyclerView gets no layout pass in this test, so measuring and laying it out into a
        // 2000×200 box creates the children read below.
        categories.measure(0, 0);
        categories.layout(0, 0, 2000, 200);
        // Picking a category makes the acquirer row visible, which the next assertion checks.
        categories.getChildAt(1).performClick();
        JobSupport.settle();
        TextView acquirer = card.findViewById(R.id.tv_acq_merchantname);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_merchant_category_name).getVisibility());

        acquirer.performClick();
        // The intent started by tapping the acquirer is launched by hand, and its result is fed
        // back to the card screen below.
        Intent chooseIntent = JobSupport.nextIntent();
        ChooseMerchantActivity choose = JobSupport.launch(chooseIntent);
        ListView list = choose.findViewById(R.id.chose_merchant_listview);
        // 第0项是预选的收单商户, 第1项是随机小票
        assertEquals(choose.getString(R.string.random_ticket), ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.item_tv_acq_merchantname)).getText().toString());
        // Item 3 lies past both the preselected acquirer and the random-ticket entry.
        shadowOf(list).performItemClick(3);
        Intent chosen = shadowOf(choose).getResultIntent();
        // The result is delivered by hand because the two activities are not linked in the test.
        shadowOf(card).receiveResult(chooseIntent, Activity.RESULT_OK, chosen);
        assertEquals(chosen.getStringExtra("acqMerName"), acquirer.getText().toString());

        TradeDetailActivity detail = signAndTrade(swipe(card, "300"));
        assertEquals(detail.getString(R.string.trade_success), text(detail, R.id.tv_trade_status));
        Store.Trade trade = lastTrade();
        assertEquals(chosen.getStringExtra("acqMerNo"), trade.acqMerchantNo);
        assertEquals(chosen.getStringExtra("acqMerName"), trade.acqMerchantName);
        // The booked acquirer merchant number must start with the prefix built here.
        assertTrue(trade.acqMerchantNo.startsWith("898" + "5812"));
        // The M35 reader supplies its own magnetic card, so the trade card number comes from it
        // and not from ReaderCard.pan.
        assertEquals(StandInM35Reader.MAGNETIC_CARD.pan, trade.cardNo);
    }

    //==================== 固件升级 ====================

    @Test
    public void oldM35FirmwareIsUpdatedThenReconnects() {
        // One fixed address is used so that setting the version and both connects hit the same
        // reader.
        String address = nextAddress();
        // The software version is set to "010105" before connecting, which leads the app to open
        // the update screen below.
        StandInM35Reader.get(address).setSoftwareVersion("010105");
        Activity home = JobSupport.login(phone, PASSWORD);
        ConnectDeviceActivity connect = openConnectMachine(home);
        pickBluetoothReader(connect, "M35-1700000001", address);

        DeviceUpdateProgressAct update = JobSupport.next(DeviceUpdateProgressAct.class);
        JobSupport.waitUntil("升级结束", update::isFinishing);
        assertEquals("升级成功，请重新连接设备", ShadowToast.getTextOfLatestToast());
        // The update screen must show 100% progress by the time it finishes.
        assertEquals("100%", text(update, R.id.tv_progress));

        // After the update the same reader is picked again, and this time sign-in completes and
        // records the M35 type.
        connect = openConnectMachine(home);
        pickBluetoothReader(connect, "M35-1700000001", address);
        assertEquals("M35", JobSupport.server().store().devices.get(connectedKsn(connect)).typeName);
    }

    //==================== 操作 ====================

    /** 首页的“连接机具” */
    private static ConnectDeviceActivity openConnectMachine(Activity home) {
        // Home grid of shop features; the connect item is found by its name rather than by a fixed
        // position.
        GridView grid = home.findViewById(R.id.gv_shop);
        for (int position = 0; position < grid.getCount(); position++) {
            // The loop does not stop at the first match, so every item carrying the connect name
            // is clicked.
            if (home.getString(R.string.conn_device).equals(((ShopInfo) grid.getItemAtPosition(position)).getName())) {
                shadowOf(grid).performItemClick(position);
            }
        }
        JobSupport.settle();
        return JobSupport.next(ConnectDeviceActivity.class);
    }

    /** 点“连接蓝牙”, 系统搜到这个名字的刷卡器, 在列表中选它 */
    private static void pickBluetoothReader(ConnectDeviceActivity connect, String name, String address) {
        JobSupport.click(connect, R.id.btn_connect_blue);
        // The connect button opens the dialog that lists discovered devices.
        Dialog dialog = ShadowDialog.getLatestDialog();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The ACTION_FOUND broadcast makes the app treat the named device as discovered.
        connect.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.discoveredDeviceList);
        // Exactly one device must be listed, which makes position 0 this reader.
        assertEquals(1, list.getAdapter().getCount());
        // Cleared so connectedKsn reads the connection toast and no earlier one.
        ShadowToast.reset();
        shadowOf(list).performItemClick(0);
    }

    private static Dialog openAudioDialog(ConnectDeviceActivity connect) {
        JobSupport.click(connect, R.id.btn_insert_voice);
        return ShadowDialog.getLatestDialog();
    }

    /** 耳机孔插入 (1) 或拔出 (0) 刷卡器: 系统记下有线耳机状态并发广播 */
    private static void plugHeadset(Activity activity, int state) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(state == 1);
        // The "state" extra is 1 for plugged and 0 for unplugged, matching the AudioManager flag
        // set above.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等“设备连接成功”, 取页面交回的 KSN */
    private static String connectedKsn(ConnectDeviceActivity connect) {
        // The connect screen finishes once the reader is connected, and signed in where that
        // applies.
        JobSupport.waitUntil("设备连接成功", connect::isFinishing);
        assertEquals("设备连接成功", ShadowToast.getTextOfLatestToast());
        // The connect screen must hand back result code 100 with the KSN in the "_ksn" extra.
        assertEquals(100, shadowOf(connect).getResultCode());
        return shadowOf(connect).getResultIntent().getStringExtra("_ksn");
    }

    /** 首页点收款入口; 没连刷卡器时先连接这个名字的刷卡器, 再进入收款页 */
    private static CardActivity openCardScreen(Activity home, int entry, String readerName) {
        JobSupport.click(home, entry);
        JobSupport.settle();
        // Always passes through the connect screen; this holds because setUp disconnects the
        // reader first.
        pickBluetoothReader(JobSupport.next(ConnectDeviceActivity.class), readerName, nextAddress());
        CardActivity card = JobSupport.next(CardActivity.class);
        JobSupport.settle();
        return card;
    }

    private static void key(CardActivity card, String key) {
        // Number-pad buttons are found by their tag, such as "0" to "9" and "del".
        card.findViewById(R.id.num_pad).findViewWithTag(key).performClick();
    }

    /** 输入金额, 点刷卡; 刷卡器读卡后到签名页 (首次签名先弹出签名提示) */
    private static SignActivity swipe(CardActivity card, String amount) {
        // Each character becomes one key press, e.g. "88" presses 8 twice.
        for (String digit : amount.split("")) {
            key(card, digit);
        }
        JobSupport.click(card, R.id.btn_numpad_pay);
        JobSupport.settle();
        // The swipe hint screen comes first and is consumed before the signature screen.
        JobSupport.next(SwipeHintActivity.class);
        SignActivity sign = JobSupport.next(SignActivity.class);
        // The signature hint is started after the signature screen and is only checked, never
        // launched.
        assertEquals(SignHintActivity.class.getName(), JobSupport.nextIntent().getComponent().getClassName());
        return sign;
    }

    /** 在签名板上写三笔 */
    private static void drawSignature(SignActivity sign) {
        // The first child of writeLayout is the view that takes the touches.
        View pad = ((ViewGroup) sign.findViewById(R.id.writeLayout)).getChildAt(0);
        for (int stroke = 0; stroke < 3; stroke++) {
            long time = SystemClock.uptimeMillis();
            // Strokes start at y = 40, 100 and 160; each goes down at x 20, moves to (120, y+30)
            // at 10 ms and lifts at (240, y) at 20 ms.
            int y = 40 + stroke * 60;
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 120, y + 30, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 240, y, 0));
        }
    }

    /** 签名后交易 (刷卡器有密码键盘, 不用在手机上输密码), 到交易详情 */
    private static TradeDetailActivity signAndTrade(SignActivity sign) {
        drawSignature(sign);
        JobSupport.click(sign, R.id.btn_next);
        TradeDetailActivity detail = JobSupport.next(TradeDetailActivity.class);
        JobSupport.settle();
        return detail;
    }

    /**
     * The newest trade is the last in the merchant's list; an empty list throws
     * IndexOutOfBoundsException.
     */
    private Store.Trade lastTrade() {
        List<Store.Trade> trades = JobSupport.server().store().merchants.get(merchantNo).trades;
        return trades.get(trades.size() - 1);
    }

    private static String nextAddress() {
        // The counter is incremented before both bytes are taken, e.g. the first call gives
        // …:10:00:01 and the 256th gives …:10:01:00; the middle byte stays two hex digits for up
        // to 65535 calls.
        return String.format("00:1A:7D:%02X:%02X:%02X", 0x10, ++addresses / 256, addresses % 256);
    }
}
