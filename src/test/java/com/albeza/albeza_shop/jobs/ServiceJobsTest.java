/*
 * Drives the app's collection-service screens end to end under Robolectric, with a shared fake
 * server behind them. Each test creates a merchant on the server and can seed applications
 * straight into its store under the store's lock. It then logs in and moves page by page: it
 * clicks a view, takes the next started Intent, checks which activity it targets and launches a
 * parcelled copy. Results from finished pages are fed back to their callers by hand. The test then
 * checks views, toasts and the store's records. Submissions run with a raised review delay, which
 * a finally block resets to 0.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.click;
import static com.albeza.albeza_shop.jobs.JobSupport.clickRow;
import static com.albeza.albeza_shop.jobs.JobSupport.launch;
import static com.albeza.albeza_shop.jobs.JobSupport.nextIntent;
import static com.albeza.albeza_shop.jobs.JobSupport.row;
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
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.CameraActivity;
import com.albeza.albeza_shop.activity.CaptureActivity;
import com.albeza.albeza_shop.activity.ChooseImageActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.HumanVerActivity;
import com.albeza.albeza_shop.activity.RequestServeActivity;
import com.albeza.albeza_shop.activity.ServeDetailActivity;
import com.albeza.albeza_shop.activity.ServerBasicActivity;
import com.albeza.albeza_shop.activity.ServerBusActivity;
import com.albeza.albeza_shop.activity.ServerFeeActivity;
import com.albeza.albeza_shop.activity.ServerLimitActivity;
import com.albeza.albeza_shop.activity.ServerPhotoActivity;
import com.albeza.albeza_shop.activity.ServerSettleActivity;
import com.albeza.albeza_shop.activity.UpdateServeActivity;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.albeza_shop.view.KeyValueView;
import com.albeza.shop_library.utils.ABFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;


import server.Store;

/**
 * 收款服务: 查看、申请、更换通道、修改被驳回的申请、取消申请
 */
@RunWith(JobSupport.Runner.class)
@Config(shadows = RegistrationJobsTest.PictureCamera.class)
public class ServiceJobsTest {

    /**
     * Every merchant in these tests is created and logged in with this one password.
     */
    private static final String PASSWORD = "abc12345";

    /** 列表分出正在使用、正常、审核中、审核失败; 已开通的服务逐项查看资料、费率、限额 */
    @Test
    public void myServicesAndTheirDetails() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "服务商户");
        // Two applications are seeded on top of the services the new merchant already has, so the
        // list is expected to show four rows: in-use, normal, under review ("103", status "1") and
        // rejected ("201", status "3", photo item "12").
        application(merchantNo, "103", "1", "", "");
        application(merchantNo, "201", "3", "缺少照片：营业执照", "12");
        Activity home = JobSupport.login(phone, PASSWORD);
        CollectionServeActivity serve = openServices(home);

        ListView list = serve.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("刷卡收款(个人)", text(list, 0, R.id.collect_serve_item_name));
        assertEquals("正在使用", text(list, 0, R.id.collect_serve_item_time));
        assertEquals("", text(list, 1, R.id.collect_serve_item_time));
        assertEquals("1", item(list, 2).getStatus());
        // The under-review row hides its update button but keeps its place in the row layout.
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.collect_serve_item_update).getVisibility());
        assertEquals("修改", text(list, 3, R.id.collect_serve_item_detail));

        clickRow(list, 0);
        ServeDetailActivity detail = open(ServeDetailActivity.class);
        settle();
        // For a service already in use, the detail page shows neither the confirm button nor the
        // cancel button.
        assertEquals(View.GONE, detail.findViewById(R.id.serve_detail_serve_confirm).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.serve_detail_serve_cancel).getVisibility());

        ServerPhotoActivity photos = openSection(detail, R.id.serve_detail_certificate, ServerPhotoActivity.class);
        assertEquals(4, ((GridView) photos.findViewById(R.id.sgv_into_photos)).getAdapter().getCount());
        assertFalse(photos.findViewById(R.id.btn_into_next).isEnabled());

        ServerBasicActivity basic = openSection(detail, R.id.serve_detail_basic_info, ServerBasicActivity.class);
        assertEquals("服务商户", text(basic, R.id.tv_shmc));
        assertEquals("张三", text(basic, R.id.tv_name));
        // Identity and account numbers are expected to be shown masked, so only a suffix may show
        // and the middle digits must not appear.
        assertFalse(text(basic, R.id.tv_certid).contains("19900307"));

        ServerBusActivity bus = openSection(detail, R.id.serve_detail_operate_info, ServerBusActivity.class);
        assertEquals("北京市-北京市-东城区", text(bus, R.id.tv_address));
        assertEquals("建国门内大街1号", text(bus, R.id.tv_address_detail));
        assertFalse(bus.findViewById(R.id.btn_next).isEnabled());

        ServerSettleActivity settle = openSection(detail, R.id.serve_detail_account_info, ServerSettleActivity.class);
        assertTrue(text(settle, R.id.tv_accno).endsWith("4458"));
        assertFalse(text(settle, R.id.tv_accno).contains("1001122"));
        assertEquals("中国工商银行北京分行营业部", text(settle, R.id.tv_zh));

        ServerFeeActivity fee = openSection(detail, R.id.serve_detail_serve_rate, ServerFeeActivity.class);
        ListView rates = fee.findViewById(R.id.rate_listview);
        assertEquals("借记卡", text(rates, 0, R.id.tv_row_desc));
        assertEquals("0.50%", text(rates, 0, R.id.tv_row_value));
        assertEquals("0.60%", text(rates, 1, R.id.tv_row_value));

        ServerLimitActivity limit = openSection(detail, R.id.serve_detail_serve_limit, ServerLimitActivity.class);
        ListView limits = limit.findViewById(R.id.limit_listview);
        assertEquals(2, limits.getAdapter().getCount());
        assertEquals("50000元", value(row(limits, 0), R.id.limit_server_onemaxamount));
    }

    /** 扫码申请企业收款服务, 补拍缺少的照片、补填经营地址后提交, 新服务审核中 */
    @Test
    public void applyForAnotherServiceByScannedCode() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "申请商户");
        // The address is cleared under the store lock, which every store access in this class
        // takes, so the application later finds the operating-info section incomplete.
        synchronized (server().store()) {
            server().store().merchants.get(merchantNo).address = "";
        }
        Activity home = JobSupport.login(phone, PASSWORD);
        CollectionServeActivity serve = openServices(home);
        click(serve, R.id.collection_serve_apply_btn);
        RequestServeActivity request = open(RequestServeActivity.class);
        click(request, R.id.rbtn_reg_code);
        String code = server().activationCode();
        // The scanned content is a URL whose query puts the activation code after an "=", which
        // the request page needs to look up products.
        scan(request, "http://qr.example/jh?pasmNo=" + code);

        ListView products = request.findViewById(R.id.listView);
        assertEquals(2, products.getAdapter().getCount());
        assertEquals("收款服务(企业)", item(products, 1).getBp_name());
        row(products, 1).findViewById(R.id.collect_serve_item_binding).performClick();
        ServeDetailActivity detail = open(ServeDetailActivity.class);
        settle();
        // Sections with missing data are expected to get a red label: certificate photos, and
        // operating info because of the cleared address. Basic info is complete, so its label is
        // not red.
        assertTrue(isRed(detail, R.id.serve_detail_certificate));
        assertTrue(isRed(detail, R.id.serve_detail_operate_info));
        assertFalse(isRed(detail, R.id.serve_detail_basic_info));

        ServerPhotoActivity photos = openSection(detail, R.id.serve_detail_certificate, ServerPhotoActivity.class);
        // Three photos are missing, and their keys "12", "13" and "14" are checked in the store at
        // the end.
        assertEquals(3, takePhotos(photos));
        click(photos, R.id.btn_into_next);
        returnResult(detail, photos);

        // Confirming while the address is still missing only shows a toast and starts no page.
        click(detail, R.id.serve_detail_serve_confirm);
        assertEquals(detail.getString(R.string.server_no_write), ShadowToast.getTextOfLatestToast());
        assertNull(JobSupport.startedIntent());

        ServerBusActivity bus = openSection(detail, R.id.serve_detail_operate_info, ServerBusActivity.class);
        click(bus, R.id.tv_address);
        // The address picker opens as a popup window, and confirming it keeps its preselected
        // region. Only the street part is typed after that.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm).performClick();
        type(bus, R.id.tv_address_detail, "建国路88号");
        click(bus, R.id.btn_next);
        returnResult(detail, bus);

        // The raised delay covers only the submit and the return to the list. The finally block
        // resets it to 0 even if an assertion fails, so later tests still get immediate reviews.
        server().setReviewDelay(60000);
        try {
            click(detail, R.id.serve_detail_serve_confirm);
            settle();
            assertEquals(detail.getString(R.string.server_apply_success), ShadowToast.getTextOfLatestToast());
            serve = open(CollectionServeActivity.class);
            settle();
        } finally {
            server().setReviewDelay(0);
        }
        ListView list = serve.findViewById(R.id.listView);
        assertEquals("201", item(list, 2).getBp_id());
        assertEquals("1", item(list, 2).getStatus());
        Store.Merchant merchant = merchant(merchantNo);
        assertTrue(merchant.photos.keySet().containsAll(List.of("12", "13", "14")));
        assertTrue(merchant.address, merchant.address.endsWith("-建国路88号"));
        // The new service is the third entry in the merchant's service list and keeps the scanned
        // activation code.
        assertEquals(code, merchant.services.get(2).pasmNo);
    }

    /** 扫到的码没有 "=" 时不查产品 */
    @Test
    public void scannedCodeWithoutEqualsIsRefused() {
        String phone = JobSupport.newPhone();
        server().createMerchant(phone, PASSWORD, "扫码商户");
        Activity home = JobSupport.login(phone, PASSWORD);
        click(openServices(home), R.id.collection_serve_apply_btn);
        RequestServeActivity request = open(RequestServeActivity.class);
        click(request, R.id.rbtn_reg_code);
        // The content has no "=", so the page refuses it with a toast and the product list stays
        // empty.
        scan(request, "P1234567890");
        assertEquals("二维码有误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) request.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** 在用服务的更新按钮 → 可更换的服务 → 真人认证后提交, 新服务排在最前等待审核 */
    @Test
    public void upgradeTheServiceInUse() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "更换商户");
        String code = server().activationCode();
        synchronized (server().store()) {
            // Only the in-use service (index 0) gets an activation code. Row 1 has none, which
            // drives the device-check branch below.
            merchant(merchantNo).services.get(0).jhCode = code;
        }
        Activity home = JobSupport.login(phone, PASSWORD);
        CollectionServeActivity serve = openServices(home);
        ListView list = serve.findViewById(R.id.listView);

        //没有激活码的服务要连着机具才能查
        row(list, 1).findViewById(R.id.collect_serve_item_update).performClick();
        // This page is launched from the raw Intent, not a parcelled copy, because only its toast
        // is checked.
        launch(nextIntent());
        assertEquals("检查机具是否连接", ShadowToast.getTextOfLatestToast());

        row(list, 0).findViewById(R.id.collect_serve_item_update).performClick();
        UpdateServeActivity update = open(UpdateServeActivity.class);
        settle();
        ListView products = update.findViewById(R.id.listView);
        // Only one product is offered in place of the in-use service, and its button is labelled
        // with the "change" string, not the apply text.
        assertEquals(1, products.getAdapter().getCount());
        assertEquals("VIP收款(个人)", item(products, 0).getBp_name());
        assertEquals(update.getString(R.string.change), text(products, 0, R.id.collect_serve_item_binding));
        row(products, 0).findViewById(R.id.collect_serve_item_binding).performClick();
        ServeDetailActivity detail = open(ServeDetailActivity.class);
        settle();
        assertTrue(isRed(detail, R.id.serve_detail_certificate));

        //SD 卡在设备上一直在同一处 (应用在加载时记下了它的位置)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(ABFileUtil.SD_CARD_PATH));
        ServerPhotoActivity photos = openSection(detail, R.id.serve_detail_certificate, ServerPhotoActivity.class);
        GridView grid = photos.findViewById(R.id.sgv_into_photos);
        // Grid cell 4 starts human verification, not the image chooser. Verification in turn
        // starts a detection page, so results are returned innermost first: detection to
        // verification, then verification to the photo page.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        Intent verify = nextIntent();
        HumanVerActivity human = launch(parceled(verify));
        Intent detect = nextIntent();
        returnResult(human, detect, launch(parceled(detect)));
        returnResult(photos, verify, human);
        click(photos, R.id.btn_into_next);
        returnResult(detail, photos);

        server().setReviewDelay(60000);
        try {
            click(detail, R.id.serve_detail_serve_confirm);
            settle();
            assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
            serve = open(CollectionServeActivity.class);
            settle();
        } finally {
            server().setReviewDelay(0);
        }
        list = serve.findViewById(R.id.listView);
        assertEquals("103", item(list, 0).getBp_id());
        assertEquals("1", item(list, 0).getStatus());
        // The verification photo is stored under key "16".
        assertTrue(merchant(merchantNo).photos.containsKey("16"));
    }

    /** 被驳回的申请显示原因; 未修改时不能提交; 改正身份证号和结算卡号后重新审核 */
    @Test
    public void correctARejectedApplication() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "驳回商户");
        // The rejection lists items "6" and "3", and the detail page is expected to turn the
        // basic-info and account sections red from them.
        application(merchantNo, "102", "3", "身份证号有误；结算卡号有误", "6", "3");
        Activity home = JobSupport.login(phone, PASSWORD);
        CollectionServeActivity serve = openServices(home);
        ListView list = serve.findViewById(R.id.listView);
        assertEquals("身份证号有误；结算卡号有误", text(list, 1, R.id.collect_serve_item_scribe));
        row(list, 1).findViewById(R.id.collect_serve_item_detail).performClick();
        ServeDetailActivity detail = open(ServeDetailActivity.class);
        settle();
        assertEquals("身份证号有误；结算卡号有误", text(detail, R.id.serve_detail_serve_describe));
        assertTrue(isRed(detail, R.id.serve_detail_basic_info));
        assertTrue(isRed(detail, R.id.serve_detail_account_info));
        assertFalse(isRed(detail, R.id.serve_detail_certificate));

        click(detail, R.id.serve_detail_serve_confirm);
        // Confirming a rejected application before changing anything gives the "no update" toast
        // and starts nothing.
        assertEquals(detail.getString(R.string.server_no_update), ShadowToast.getTextOfLatestToast());
        assertNull(JobSupport.startedIntent());

        ServerBasicActivity basic = openSection(detail, R.id.serve_detail_basic_info, ServerBasicActivity.class);
        // This number has 17 valid leading digits but a wrong last digit, so the basic-info page
        // rejects it. With the weights in checkDigit these 17 digits sum to 239, and 239 mod 11 is
        // 8, so the expected last character is '4', not '0'.
        type(basic, R.id.tv_certid, "110105198506123450");
        click(basic, R.id.btn_next);
        assertEquals("请输入正确身份证号", ShadowToast.getTextOfLatestToast());
        type(basic, R.id.tv_certid, "11010519850612345" + checkDigit("11010519850612345"));
        click(basic, R.id.btn_next);
        settle();
        returnResult(detail, basic);

        ServerSettleActivity settle = openSection(detail, R.id.serve_detail_account_info, ServerSettleActivity.class);
        type(settle, R.id.tv_accno, "6222021234567890128");
        click(settle, R.id.btn_next);
        settle();
        returnResult(detail, settle);

        server().setReviewDelay(60000);
        try {
            click(detail, R.id.serve_detail_serve_confirm);
            settle();
            assertEquals(detail.getString(R.string.server_waitting_check), ShadowToast.getTextOfLatestToast());
            serve = open(CollectionServeActivity.class);
            settle();
        } finally {
            server().setReviewDelay(0);
        }
        assertEquals("1", item(serve.findViewById(R.id.listView), 1).getStatus());
        Store.Merchant merchant = merchant(merchantNo);
        assertEquals("6222021234567890128", merchant.accountNo);
        // Only the 17-digit prefix is compared, since the last character comes from checkDigit.
        assertTrue(merchant.idCardNo.startsWith("11010519850612345"));
    }

    /** 取消被驳回的申请, 它从列表中消失 */
    @Test
    public void cancelAnApplication() {
        String phone = JobSupport.newPhone();
        String merchantNo = server().createMerchant(phone, PASSWORD, "取消商户");
        application(merchantNo, "201", "3", "缺少照片：营业执照", "12");
        Activity home = JobSupport.login(phone, PASSWORD);
        CollectionServeActivity serve = openServices(home);
        // Row 2 is the seeded rejected application. Cancelling it should bring the list back to
        // two rows and remove "201" from the store.
        row(serve.findViewById(R.id.listView), 2).findViewById(R.id.collect_serve_item_detail).performClick();
        ServeDetailActivity detail = open(ServeDetailActivity.class);
        settle();

        click(detail, R.id.serve_detail_serve_cancel);
        settle();
        serve = open(CollectionServeActivity.class);
        settle();
        assertEquals(2, ((ListView) serve.findViewById(R.id.listView)).getAdapter().getCount());
        assertNull(service(merchantNo, "201"));
    }

    //==================== 页面上的操作 ====================

    /** 「我的」→ 收款服务 */
    private static CollectionServeActivity openServices(Activity home) {
        // Settling after each click lets the tab switch, and then the list page's server request,
        // finish before the next step.
        click(home, R.id.tv_my);
        settle();
        click(home, R.id.hv_receive_serve);
        CollectionServeActivity serve = open(CollectionServeActivity.class);
        settle();
        return serve;
    }

    /**
     * 等到有页面被启动, 核对是哪个页面并启动它; 像在设备上一样, 页面拿到的是 Intent 经 Parcel 传过去的副本
     * (页面之间传的列表不是同一个对象)
     */
    private static <T extends Activity> T open(Class<T> expected) {
        // Checking the target class first makes a test fail on the spot when navigation went to an
        // unexpected page.
        Intent intent = nextIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(parceled(intent));
    }

    /**
     * Copies an Intent by writing it to a Parcel and reading it back, so list extras reach the
     * next page as new objects. A null Intent passes through, since a finished page may have no
     * result Intent.
     */
    private static Intent parceled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The read has to start from the beginning of the Parcel. Without rewinding,
            // createFromParcel would start reading at the end of what was written.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The Parcel is recycled in finally, so it is released even when reading it back
            // throws.
            parcel.recycle();
        }
    }

    /** 点开详情页的一个版块 (证件信息先查通道) */
    private static <T extends Activity> T openSection(ServeDetailActivity detail, int section, Class<T> expected) {
        // Clicking some sections triggers a server request first (a channel lookup for
        // certificates). Settling lets it finish before the started page is taken.
        click(detail, section);
        settle();
        return open(expected);
    }

    /** 在扫码页手动输入二维码内容并确定, 把结果交回 */
    private static void scan(Activity caller, String content) {
        // Camera and storage permissions are granted on the shadow application before the scan
        // button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(caller, R.id.btn_scan_code);
        Intent scan = nextIntent();
        CaptureActivity capture = launch(parceled(scan));
        type(capture, R.id.et_code_content, content);
        click(capture, R.id.btn_confirm);
        // The capture page must have finished after the confirm click, because returnResult
        // asserts it.
        returnResult(caller, scan, capture);
    }

    /** 逐项点开要补交的照片, 用相机拍; 返回拍了几张 */
    private static int takePhotos(ServerPhotoActivity photos) {
        // Permissions are granted once, before any cell is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = photos.findViewById(R.id.sgv_into_photos);
        int taken = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell gets a fresh view built by the adapter, and the click reports the same
            // position and id.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent choose = JobSupport.startedIntent();
            if (choose == null) {
                continue;               //已审核通过的照片点了不动
            }
            ChooseImageActivity chooser = launch(parceled(choose));
            click(chooser, R.id.btn_into_camera);
            Intent shoot = nextIntent();
            CameraActivity camera = launch(parceled(shoot));
            click(camera, R.id.btn_take_photo);
            // Results go back in nesting order: camera to chooser, then chooser to the photo page.
            // The chooser must have finished by then, which returnResult asserts, so the order
            // matters.
            returnResult(chooser, shoot, camera);
            returnResult(photos, choose, chooser);
            taken++;
        }
        return taken;
    }

    /** 子页面已结束: 把它的结果交回打开它的页面 */
    private static void returnResult(Activity caller, Intent started, Activity page) {
        assertTrue(page.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(page).getResultCode(), parceled(shadowOf(page).getResultIntent()));
        settle();
    }

    /**
     * Uses the Intent the page was launched with as the started Intent, which fits pages opened
     * through open.
     */
    private static void returnResult(Activity caller, Activity page) {
        returnResult(caller, page.getIntent(), page);
    }

    /**
     * A section counts as red when its left label's current text color equals the app's red color
     * resource.
     */
    private static boolean isRed(Activity activity, int section) {
        int color = ((TextView) activity.findViewById(section).findViewById(R.id.tv_hiv_leftText)).getCurrentTextColor();
        return color == activity.getResources().getColor(R.color.red);
    }

    /**
     * List adapters on these pages hold ContentBean items. The cast fails if a page shows another
     * item type.
     */
    private static ContentBean item(ListView list, int position) {
        return (ContentBean) list.getAdapter().getItem(position);
    }

    /**
     * Limit rows hold KeyValueView widgets, and the value text sits in each widget's own value
     * TextView.
     */
    private static String value(View row, int id) {
        KeyValueView view = row.findViewById(id);
        return ((TextView) view.findViewById(R.id.tv_kv_value)).getText().toString();
    }

    //==================== 服务器 ====================

    /** 商户的一个收款服务申请, 已是这个审核状态 ("1" 审核中, "3" 驳回: 原因和要重交的资料项) */
    private static void application(String merchantNo, String bpId, String status, String cause, String... items) {
        // Java locks are reentrant, so the service and merchant calls can take the same store lock
        // again inside this block.
        synchronized (server().store()) {
            Store.Service s = service(merchantNo, bpId);
            // An existing service with this id is updated in place, and otherwise a new one is
            // appended to the merchant's list. Rejected items are added to any items already
            // there, so seeding the same id twice accumulates them.
            if (s == null) {
                s = new Store.Service();
                s.bpId = bpId;
                merchant(merchantNo).services.add(s);
            }
            s.status = status;
            s.fialCause = cause;
            // The review time is set to the largest long value.
            s.reviewAt = Long.MAX_VALUE;
            s.rejectedItems.addAll(Arrays.asList(items));
        }
    }

    /**
     * Linear search that returns the first service whose id matches, or null when there is none,
     * as the cancel test expects after a cancellation.
     */
    private static Store.Service service(String merchantNo, String bpId) {
        synchronized (server().store()) {
            for (Store.Service s : merchant(merchantNo).services) {
                if (s.bpId.equals(bpId)) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Plain map lookup under the store lock, which yields null for an unknown merchant number.
     */
    private static Store.Merchant merchant(String merchantNo) {
        synchronized (server().store()) {
            return server().store().merchants.get(merchantNo);
        }
    }

    /**
     * Expects at least 17 characters, all decimal digits, since each is turned into a number by
     * subtracting '0'. The weighted sum is reduced mod 11, and the remainder indexes the lookup
     * string. For example, remainder 8 gives '4', remainder 2 gives 'X' and remainder 0 gives '1'.
     */
    private static char checkDigit(String id17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id17.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }
}
