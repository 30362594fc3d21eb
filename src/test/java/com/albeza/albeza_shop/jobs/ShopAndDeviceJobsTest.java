/*
 * Exercises shop browsing, search, ordering with a revised price, WeChat and card payment, order
 * and goods lists, reader applications and reader binding against the test server reached through
 * server(). Hidden screens are reached by clicking their tab or by launching their activity
 * directly with an Intent. Bluetooth readers are simulated by granting permissions, enabling the
 * default adapter and broadcasting ACTION_FOUND for a device named after BlueLink.serialOf; for
 * payment, giveReader first registers the reader in the store. Activity results are handed back by
 * hand through returnResult, and the ChinaGeocoder shadow supplies a fixed address for the
 * location test.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.click;
import static com.albeza.albeza_shop.jobs.JobSupport.launch;
import static com.albeza.albeza_shop.jobs.JobSupport.next;
import static com.albeza.albeza_shop.jobs.JobSupport.rightText;
import static com.albeza.albeza_shop.jobs.JobSupport.server;
import static com.albeza.albeza_shop.jobs.JobSupport.settle;
import static com.albeza.albeza_shop.jobs.JobSupport.text;
import static com.albeza.albeza_shop.jobs.JobSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ApplyDetailsActivity;
import com.albeza.albeza_shop.activity.ApplyDeviceActivity;
import com.albeza.albeza_shop.activity.ApplyRecordActivity;
import com.albeza.albeza_shop.activity.BindDeviceActivity;
import com.albeza.albeza_shop.activity.BindingMachineActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.GoodsManageActivity;
import com.albeza.albeza_shop.activity.MyOrderActivity;
import com.albeza.albeza_shop.activity.MySwipeDeviceActivity;
import com.albeza.albeza_shop.activity.OrderActivity;
import com.albeza.albeza_shop.activity.OrderPayActivity;
import com.albeza.albeza_shop.activity.SearchDetailActivity;
import com.albeza.albeza_shop.activity.ShopIndexActivity;
import com.albeza.albeza_shop.activity.SignActivity;
import com.albeza.albeza_shop.activity.SignHintActivity;
import com.albeza.albeza_shop.activity.SwipeHintActivity;
import com.albeza.albeza_shop.activity.TradeDetailActivity;
import com.albeza.albeza_shop.activity.WechatDebitActivity;
import com.albeza.albeza_shop.view.CustomDisplayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Store;
import stub.reader.BlueLink;

/**
 * 合作商铺、商品与订单, 申请机具与绑定机具。
 * 本版本中商铺页签与申请设备入口被代码隐藏, 这些业务从隐藏入口打开的页面开始。
 */
@RunWith(JobSupport.Runner.class)
public class ShopAndDeviceJobsTest {

    /**
     * One password both creates and logs into every account here.
     */
    private static final String PASSWORD = "abc12345";

    //==================== 商铺、商品与订单 ====================

    /** 首页第二个页签列出合作商铺与广告, 点商铺进入其商品页 */
    @Test
    public void browseShopsListsShopsAndBannerAndOpensAShop() {
        Activity home = JobSupport.loginNewMerchant(JobSupport.newPhone(), PASSWORD);
        GridView grid = openShoppingTab(home);

        // The grid shows the server's two shops, and the banner's last child must be the
        // CustomDisplayView that shows the ads.
        assertEquals(2, grid.getAdapter().getCount());
        View first = row(grid, 0);
        assertEquals("惠民便利店", text(first, R.id.tv_grid_name));
        assertEquals("王建国", text(first, R.id.tv_grid_new));
        ViewGroup banner = home.findViewById(R.id.shopping_rl_banner);
        assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof CustomDisplayView);

        // Clicking the first shop opens its goods page with the shopkeeper's details and three
        // goods.
        grid.performItemClick(first, 0, 0);
        ShopIndexActivity shop = next(ShopIndexActivity.class);
        settle();
        // The shopkeeper name is masked: "王建国" from the grid appears as "*建国", with the first
        // character replaced by an asterisk.
        assertEquals("*建国", rightText(shop, R.id.lrt_Shopkeeper_name));
        assertEquals("北京市朝阳区建国路88号", rightText(shop, R.id.lrt_Shopkeeper_address));
        ListView goods = shop.findViewById(R.id.lv_shop_home);
        assertEquals(3, goods.getAdapter().getCount());
        assertEquals("矿泉水", text(row(goods, 0), R.id.tv_goods_name));
    }

    /** 搜索框按店名或手机号查商铺, 点结果进入其商品页 */
    @Test
    public void searchShopsOpensTheShopFound() {
        Activity home = JobSupport.loginNewMerchant(JobSupport.newPhone(), PASSWORD);
        openShoppingTab(home);
        click(home, R.id.et_search);
        SearchDetailActivity search = next(SearchDetailActivity.class);

        // Searching with part of a shop name, "鲜果", finds exactly 鲜果坊.
        type(search, R.id.et_search, "鲜果");
        settle();
        ListView found = search.findViewById(R.id.search_detail_lv);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("鲜果坊", text(row(found, 0), R.id.search_result_item_tv));

        // Searching with a shopkeeper's phone finds that owner's shop; the same list view is
        // reused, so its adapter now holds the new result.
        type(search, R.id.et_search, "15800000001");
        settle();
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("惠民便利店", text(row(found, 0), R.id.search_result_item_tv));

        found.performItemClick(row(found, 0), 0, 0);
        ShopIndexActivity shop = next(ShopIndexActivity.class);
        settle();
        assertEquals("*建国", rightText(shop, R.id.lrt_Shopkeeper_name));
        assertEquals(3, ((ListView) shop.findViewById(R.id.lv_shop_home)).getAdapter().getCount());
    }

    /** 选商品件数、改价, 结算后生成订单与账单号, 进入确认订单页 */
    @Test
    public void orderGoodsWithARevisedPriceOpensTheOrder() {
        ShopIndexActivity shop = openFirstShop();
        ListView goods = shop.findViewById(R.id.lv_shop_home);
        // row() builds a fresh view on each call, so every btn_add click goes through a newly
        // bound row; two of item 0 at 2.00 plus one of item 1 at 5.50 give 9.50 for three pieces.
        row(goods, 0).findViewById(R.id.btn_add).performClick();
        row(goods, 0).findViewById(R.id.btn_add).performClick();
        row(goods, 1).findViewById(R.id.btn_add).performClick();
        assertEquals("9.50", text(shop, R.id.tv_shop_index_total));
        assertEquals("结算(3)", text(shop, R.id.tv_shop_index_settle));

        // A revised total of 9 lies within 20% of 9.50 (7.60 to 11.40), so it is accepted; the
        // shop page shows "9.0", while the order page and the server keep two decimals, "9.00".
        revisePrice(shop, "9");
        assertEquals("9.0", text(shop, R.id.tv_shop_index_total));
        click(shop, R.id.tv_shop_index_settle);
        settle();

        OrderActivity order = next(OrderActivity.class);
        assertEquals("9.00", text(order, R.id.tv_order_total));
        assertTrue(text(order, R.id.tv_total_pieces).contains("3"));
        // The order number on the confirm page is the key into the store's orders, so the saved
        // order must carry the revised amount and be unpaid.
        Store.Order saved = server().store().orders.get(rightText(order, R.id.lrt_order_no));
        assertEquals("9.00", saved.amount.toPlainString());
        assertFalse(saved.paid);
    }

    /** 改价规则: 成交价偏离原价超过 20% (高或低) 不被接受, 总价不变 */
    @Test
    public void revisedPriceMoreThanTwentyPercentOffIsRefused() {
        ShopIndexActivity shop = openFirstShop();
        ListView goods = shop.findViewById(R.id.lv_shop_home);
        // Item 2 costs 6.00, so the accepted range is 4.80 to 7.20: 7.21 and 4.79 are refused and
        // 4.81 is accepted.
        row(goods, 2).findViewById(R.id.btn_add).performClick();
        assertEquals("6.00", text(shop, R.id.tv_shop_index_total));

        revisePrice(shop, "7.21");
        assertEquals("成交价不能偏差原价格20%", ShadowToast.getTextOfLatestToast());
        assertEquals("6.00", text(shop, R.id.tv_shop_index_total));
        // Clearing the toasts proves that the second refusal shows its own toast and not one left
        // over from the first.
        ShadowToast.reset();
        revisePrice(shop, "4.79");
        assertEquals("成交价不能偏差原价格20%", ShadowToast.getTextOfLatestToast());
        assertEquals("6.00", text(shop, R.id.tv_shop_index_total));
        revisePrice(shop, "4.81");
        assertEquals("4.81", text(shop, R.id.tv_shop_index_total));
    }

    /** 确认订单页选微信支付, 取收款码后显示带订单金额的收款二维码 */
    @Test
    public void payOrderByWechatShowsTheQrCodeOfTheAmount() {
        OrderActivity order = placeOrder();
        // WeChat is chosen before paying; the QR page shows the 5.50 of the single item placeOrder
        // adds, and the order page finishes.
        click(order, R.id.iv_order_wx);
        click(order, R.id.tv_order_pay);
        settle();

        WechatDebitActivity wechat = next(WechatDebitActivity.class);
        assertEquals("收款金额：5.50元", text(wechat, R.id.tv_wechat_amount));
        assertNotNull(((android.widget.ImageView) wechat.findViewById(R.id.iv_wechat_qrcode)).getDrawable());
        assertTrue(order.isFinishing());
    }

    /** 确认订单页刷卡支付, 选我的机具 (M368) 自动连接并签到, 刷卡、签名后交易成功, 订单已支付 */
    @Test
    public void payOrderByCardWithMyReaderEndsInASuccessfulTrade() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "刷卡商户");
        // The reader's address determines its serial through BlueLink.serialOf, and the broadcast
        // name is "M368-" plus the last ten characters of that serial.
        String address = "00:11:22:33:47:01";
        String ksn = BlueLink.serialOf(address);
        // The reader is registered to this merchant on the server before login, so
        // MySwipeDeviceActivity lists exactly one reader.
        giveReader(merchantNo, ksn);
        freshReaders();
        OrderActivity order = placeOrder(JobSupport.login(phone, PASSWORD));
        String orderId = rightText(order, R.id.lrt_order_no);
        click(order, R.id.tv_order_pay);

        OrderPayActivity pay = next(OrderPayActivity.class);
        click(pay, R.id.hv_device_set);
        MySwipeDeviceActivity mine = next(MySwipeDeviceActivity.class);
        settle();
        ListView readers = mine.findViewById(R.id.lv_device_list);
        assertEquals(1, readers.getAdapter().getCount());
        readers.performItemClick(row(readers, 0), 0, 0);
        // The chosen reader goes back to the pay page as an activity result; only then is the
        // device announced, and the test waits for the "connected" toast.
        returnResult(mine, pay);
        found(address, "M368-" + ksn.substring(ksn.length() - 10));
        JobSupport.waitUntil("设备连接成功", () -> "设备连接成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();

        // Swiping opens the swipe hint page first and then the signature page showing the order
        // amount.
        click(pay, R.id.btn_swipe);
        settle();
        next(SwipeHintActivity.class);
        SignActivity sign = next(SignActivity.class);
        assertEquals("5.50", text(sign, R.id.tv_amount));
        ViewGroup pad = sign.findViewById(R.id.writeLayout);
        // Three strokes at y 20, 60 and 100 leave a signature on the pad's first child before
        // confirming.
        for (int stroke = 0; stroke < 3; stroke++) {
            draw(pad.getChildAt(0), 20 + stroke * 40);
        }
        click(sign, R.id.btn_next);
        // Signature hint pages started along the way are skipped until the trade detail intent,
        // which is launched by hand to read the success status.
        Intent result = nextIntentSkipping(SignHintActivity.class);
        assertEquals(TradeDetailActivity.class.getName(), result.getComponent().getClassName());
        TradeDetailActivity detail = launch(result);
        assertEquals(detail.getString(R.string.trade_success), text(detail, R.id.tv_trade_status));
        // The card trade must mark the stored order as paid.
        assertTrue(server().store().orders.get(orderId).paid);
    }

    /** 刷卡支付的规则: 刷卡选项被取消、也未选微信时不能去支付 */
    @Test
    public void payingWithNoMethodChosenIsRefused() {
        OrderActivity order = placeOrder();
        // Emptying the queue of started intents here lets the null check after the pay click prove
        // that this click started nothing.
        while (JobSupport.startedIntent() != null) {
            // 此前各页面已启动的, 不算
        }
        // This click deselects the card option; WeChat was never chosen, so no payment method
        // remains.
        click(order, R.id.iv_order_card);
        click(order, R.id.tv_order_pay);

        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertNull(JobSupport.startedIntent());
        assertFalse(order.isFinishing());
    }

    /** 我的订单列出已支付的商城订单 */
    @Test
    public void myOrdersListsThePaidOrders() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "订单商户");
        // The paid order is created on the server for 12.30 with a card number; the list shows it
        // as "￥12.30" with the merchant's phone as payer.
        String orderId = server().payShopOrder(merchantNo, "12.30", "6222021001122334458");
        JobSupport.login(phone, PASSWORD);

        // MyOrderActivity is launched directly after login, without going through the home page.
        MyOrderActivity orders = launch(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
        settle();
        ListView list = orders.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("订单号:" + orderId, text(first, R.id.my_order_item_ordernumber));
        assertEquals("￥12.30", text(first, R.id.order_item_total_order));
        assertEquals(phone, text(first, R.id.order_item_payman));
    }

    /** 商品管理列出以店主手机号登录的商户自己店铺的商品 */
    @Test
    public void goodsListShowsTheGoodsOfTheMerchantsShop() {
        // Logging in with the shopkeeper phone 15800000002 links the merchant to that shop, whose
        // two goods then appear.
        JobSupport.loginNewMerchant("15800000002", PASSWORD);

        GoodsManageActivity goods = launch(new Intent(RuntimeEnvironment.getApplication(), GoodsManageActivity.class));
        settle();
        ListView list = goods.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("苹果(1斤)", text(row(list, 0), R.id.goods_manage_item_goodsname));
        assertEquals("8.80", text(row(list, 0), R.id.goods_manage_item_money));
    }

    //==================== 申请机具、绑定机具 ====================

    /** 选设备类型, 定位填入地区与地址, 手机号和短信验证码, 提交申请 */
    @Test
    @Config(shadows = ChinaGeocoder.class)
    public void applyForAReaderWithTheLocatedAddress() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "申请商户");
        JobSupport.login(phone, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted and a network fix is simulated, so the apply page gets
        // a location to pass to the geocoder.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        ApplyDeviceActivity apply = launch(new Intent(app, ApplyDeviceActivity.class));
        settle();
        // From the shadow's address, the area turns "广东省" into "广东" and appends city and district,
        // while the street field keeps only the text after the area.
        assertEquals("广东深圳市南山区", text(apply, R.id.tv_apply_area));
        assertEquals("科技园路1号", text(apply, R.id.et_address));
        Spinner types = apply.findViewById(R.id.spinner);
        // There are three reader types; position 1 is saved as "音频刷卡器", while a spinner left
        // untouched, as in the records test, gives "蓝牙刷卡器".
        assertEquals(3, types.getAdapter().getCount());
        types.setSelection(1);
        settle();

        type(apply, R.id.et_phone, phone);
        click(apply, R.id.btn_get_sms_code);
        settle();
        // The typed code is the last one the server sent to this phone.
        type(apply, R.id.et_sms_code, server().lastSmsCode(phone));
        click(apply, R.id.btn_commit);
        settle();

        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());
        // The application is stored on the merchant, with its address made of the area plus the
        // street.
        Map<String, Object> saved = server().store().merchants.get(merchantNo).terminalApplies.get(0);
        assertEquals("音频刷卡器", saved.get("hp_name"));
        assertEquals("广东深圳市南山区科技园路1号", saved.get("address"));
    }

    /** 申请机具的错误: 地址为空不提交; 验证码不对时服务器拒绝, 页面不关 */
    @Test
    public void applyForAReaderRefusesAnEmptyAddressAndAWrongCode() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "申请商户");
        JobSupport.login(phone, PASSWORD);
        ApplyDeviceActivity apply = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyDeviceActivity.class));
        settle();
        type(apply, R.id.et_phone, phone);
        click(apply, R.id.btn_get_sms_code);
        settle();
        String code = server().lastSmsCode(phone);
        type(apply, R.id.et_sms_code, code);

        // With the address still empty, the page refuses at once with "please enter address".
        click(apply, R.id.btn_commit);
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());

        type(apply, R.id.et_address, "人民路2号");
        // Types a code that surely differs from the real one: "111111" if the server sent
        // "000000", otherwise "000000".
        type(apply, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        click(apply, R.id.btn_commit);
        settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        // Neither refusal may store an application.
        assertTrue(server().store().merchants.get(merchantNo).terminalApplies.isEmpty());
    }

    /** 申请设备页右上角进入申请记录, 点一条看详情 */
    @Test
    public void myApplicationsListsTheApplicationAndShowsItsDetails() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "记录商户");
        JobSupport.login(phone, PASSWORD);
        ApplyDeviceActivity apply = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyDeviceActivity.class));
        settle();
        type(apply, R.id.et_address, "人民路2号");
        type(apply, R.id.et_phone, phone);
        click(apply, R.id.btn_get_sms_code);
        settle();
        type(apply, R.id.et_sms_code, server().lastSmsCode(phone));
        click(apply, R.id.btn_commit);
        settle();

        // A second visit to the apply page reaches the records link in the right-hand text of its
        // title bar.
        ApplyDeviceActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyDeviceActivity.class));
        settle();
        TextView records = again.findViewById(R.id.titleBar).findViewById(R.id.tv_right);
        assertEquals("申请记录", records.getText().toString());
        records.performClick();
        ApplyRecordActivity list = next(ApplyRecordActivity.class);
        settle();
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        View first = row(rows, 0);
        assertEquals("蓝牙刷卡器", text(first, R.id.tv_item_record_name));
        // A new application shows the waitting_process status string.
        assertEquals(list.getString(R.string.waitting_process), text(first, R.id.tv_item_record_status));

        rows.performItemClick(first, 0, 0);
        ApplyDetailsActivity details = next(ApplyDetailsActivity.class);
        ViewGroup content = details.findViewById(R.id.record_detail_content);
        // The details show nine key-value rows: row 0 is the merchant name, row 1 the merchant
        // number and row 7 the typed address.
        assertEquals(9, content.getChildCount());
        assertEquals("记录商户", text(content.getChildAt(0), R.id.tv_kv_value));
        assertEquals(merchantNo, text(content.getChildAt(1), R.id.tv_kv_value));
        assertEquals("人民路2号", text(content.getChildAt(7), R.id.tv_kv_value));
    }

    /** 收款服务的"绑定"进入已绑机具, 连接 M368 取得机具号后绑定, 列表中出现该机具 */
    @Test
    public void bindAReaderToACollectionService() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PASSWORD, "绑定商户");
        JobSupport.login(phone, PASSWORD);
        // Reader state is reset so that a reader connected by an earlier test cannot satisfy this
        // one.
        freshReaders();
        CollectionServeActivity services = launch(new Intent(RuntimeEnvironment.getApplication(), CollectionServeActivity.class));
        settle();
        ListView rows = services.findViewById(R.id.listView);
        View cardService = row(rows, 0);
        // Row 0 is the personal card-collection service; its bind button leads to the
        // bound-machine list, which is empty for a new merchant.
        assertEquals("刷卡收款(个人)", text(cardService, R.id.collect_serve_item_name));
        cardService.findViewById(R.id.collect_serve_item_binding).performClick();

        BindingMachineActivity machines = next(BindingMachineActivity.class);
        settle();
        ListView bound = machines.findViewById(R.id.lv_binding_machine);
        assertEquals(0, bound.getAdapter().getCount());
        // Binding goes from the list to the bind page, then the manual connect page, then a
        // Bluetooth search.
        click(machines, R.id.btn_binding_machine);
        BindDeviceActivity bind = next(BindDeviceActivity.class);
        click(bind, R.id.btn_hand_connect);
        ConnectDeviceActivity connect = next(ConnectDeviceActivity.class);
        click(connect, R.id.btn_connect_blue);
        settle();
        String address = "00:11:22:33:67:01";
        String ksn = BlueLink.serialOf(address);
        found(address, "M368-" + ksn.substring(ksn.length() - 10));
        // The discovery dialog must list exactly the one announced device.
        ListView discovered = ShadowDialog.getLatestDialog().findViewById(R.id.discoveredDeviceList);
        assertEquals(1, discovered.getAdapter().getCount());
        discovered.performItemClick(row(discovered, 0), 0, 0);
        // Connecting and reading the serial finishes the connect page, so the test waits on
        // isFinishing before handing its result to the bind page.
        JobSupport.waitUntil("连接并取得机具号", connect::isFinishing);
        returnResult(connect, bind);
        // The bind page shows the full serial returned by the connection.
        assertEquals(ksn, text(bind, R.id.tv_device_no));

        click(bind, R.id.btn_bind);
        settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // After a successful bind the result goes back to the list, which then shows "M368-" plus
        // the full serial, not the ten-character tail used in the Bluetooth name.
        returnResult(bind, machines);
        settle();
        assertEquals(1, bound.getAdapter().getCount());
        assertEquals("M368-" + ksn, text(row(bound, 0), R.id.binding_machine_item_machine_number));
    }

    /** 绑定机具的错误: 未连接机具就绑定 */
    @Test
    public void bindingWithNoReaderConnectedIsRefused() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PASSWORD, "绑定商户");
        JobSupport.login(phone, PASSWORD);
        freshReaders();
        // The bind page is opened directly with bpid "101", the same value giveReader stores as
        // bpId.
        BindDeviceActivity bind = launch(new Intent(RuntimeEnvironment.getApplication(), BindDeviceActivity.class)
                .putExtra("bpid", "101"));
        click(bind, R.id.btn_bind);

        // Binding with no reader connected is refused and the page stays open.
        assertEquals("请先连接机具", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }

    //==================== 帮助 ====================

    /** 登录后点开被隐藏的第二个页签 (商铺), 等商铺与广告取回 */
    private static GridView openShoppingTab(Activity home) {
        // The grid is returned only after the tab click has been settled.
        settle();
        click(home, R.id.tv_shopping);
        settle();
        return home.findViewById(R.id.shopping_gv);
    }

    /**
     * Opens the first shop for a freshly created merchant.
     */
    private static ShopIndexActivity openFirstShop() {
        return openFirstShop(JobSupport.loginNewMerchant(JobSupport.newPhone(), PASSWORD));
    }

    private static ShopIndexActivity openFirstShop(Activity home) {
        GridView grid = openShoppingTab(home);
        grid.performItemClick(row(grid, 0), 0, 0);
        ShopIndexActivity shop = next(ShopIndexActivity.class);
        settle();
        return shop;
    }

    /** 第一家店的一碗方便面 (5.50) 结算, 进入确认订单页 */
    private static OrderActivity placeOrder() {
        return placeOrder(JobSupport.loginNewMerchant(JobSupport.newPhone(), PASSWORD));
    }

    private static OrderActivity placeOrder(Activity home) {
        ShopIndexActivity shop = openFirstShop(home);
        // Row 1 is the 5.50 item; one piece is added and settled, which leads to the confirm-order
        // page.
        row(shop.findViewById(R.id.lv_shop_home), 1).findViewById(R.id.btn_add).performClick();
        click(shop, R.id.tv_shop_index_settle);
        settle();
        return next(OrderActivity.class);
    }

    /** 服务器上这台读卡器 (机具号 ksn) 已属于该商户, 如在后台领用 */
    private static void giveReader(String merchantNo, String ksn) {
        // Writes while holding the store's monitor; the device is keyed by its serial and tied to
        // the merchant and to bpId "101".
        Store store = server().store();
        synchronized (store) {
            Store.Device reader = new Store.Device();
            reader.sn = ksn;
            reader.merchantNo = merchantNo;
            reader.bpId = "101";
            store.devices.put(ksn, reader);
        }
    }

    /** 授予蓝牙、定位权限, 打开蓝牙; 刷卡器管理类是进程内单例: 上一个测试连着的刷卡器先断开 */
    private static void freshReaders() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        // Turns on the default adapter before any page checks Bluetooth.
        BluetoothAdapter.getDefaultAdapter().enable();
        JobSupport.disconnectReader();
    }

    /** 蓝牙搜索发现一台设备 (系统发出的广播) */
    private static void found(String address, String name) {
        // getRemoteDevice returns the device for the address, and its shadow sets the name that
        // discovery reports.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // ACTION_FOUND with EXTRA_DEVICE is the same broadcast the system sends when discovery
        // finds a device.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        settle();
    }

    /** 已关闭的页面把结果交回启动它的页面 */
    private static void returnResult(Activity finished, Activity caller) {
        // Fails early if the page has not finished, since its result would not yet be final.
        assertTrue(finished.isFinishing());
        // The finished page's own launch intent, result code and result data are replayed into the
        // caller's onActivityResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** 在签名板上从 (20, y) 向右下画一笔 */
    private static void draw(View pad, float y) {
        // All three events share one down time, with the move at 10 ms and the up at 20 ms, going
        // from (20, y) through (120, y+30) to (200, y+40); the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 120, y + 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200, y + 40, 0));
    }

    /** 等下一个页面启动, 跳过 skipped 页面 */
    private static Intent nextIntentSkipping(Class<? extends Activity> skipped) {
        Intent intent = JobSupport.nextIntent();
        // Intents for the skipped class are dropped one at a time, and the first intent for any
        // other activity is returned.
        while (skipped.getName().equals(intent.getComponent().getClassName())) {
            intent = JobSupport.nextIntent();
        }
        return intent;
    }

    /** 改价对话框中输入成交价并确定 */
    private static void revisePrice(Activity shop, String price) {
        click(shop, R.id.tv_shop_index_change);
        // The price dialog is the most recent one shown; the price is written straight into its
        // input before confirming, so a refusal shows up as a toast and the total stays as it was.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_money_input)).setText(price);
        dialog.findViewById(R.id.tv_money_confirm).performClick();
    }

    /** 列表第 position 行, 如界面所绘 */
    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate and bind a new row, so the returned view
        // matches what the list draws at that position.
        return list.getAdapter().getView(position, null, list);
    }

    /** 系统地理编码: 这台测试机所在的深圳南山 */
    @Implements(Geocoder.class)
    public static class ChinaGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns one address in the Chinese locale whatever the coordinates, echoing the
            // latitude and longitude and ignoring maxResults.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            address.setSubLocality("南山区");
            address.setAddressLine(0, "广东省深圳市南山区科技园路1号");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            List<Address> found = new ArrayList<>();
            found.add(address);
            return found;
        }
    }
}
