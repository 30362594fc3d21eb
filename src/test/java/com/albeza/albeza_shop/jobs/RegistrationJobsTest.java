/*
 * End-to-end Robolectric tests of merchant onboarding: registering with a scanned activation code,
 * a referred user completing their profile, pending and failed reviews, step-two validation, and
 * checks on scanned codes. The PictureCamera shadow makes photo capture return a real JPEG. A
 * @Before method points external storage at the path ABFileUtil already holds, so photo files land
 * where the app expects them. Page helpers drive scanning, the step-two form, and per-item photo
 * capture, and deliver hands each finished child's result to its opener. Server helpers post an
 * application straight to merchant/merInfoAdd, and read merchants under the shared store's lock.
 */
package com.albeza.albeza_shop.jobs;

import static com.albeza.albeza_shop.jobs.JobSupport.edit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.CameraActivity;
import com.albeza.albeza_shop.activity.CaptureActivity;
import com.albeza.albeza_shop.activity.ChooseImageActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.HumanVerActivity;
import com.albeza.albeza_shop.activity.IntoCommitActivity;
import com.albeza.albeza_shop.activity.IntoPhotoActivity;
import com.albeza.albeza_shop.activity.IntoRegActivity;
import com.albeza.albeza_shop.activity.IntoStep2Activity;
import com.albeza.albeza_shop.activity.SelectBankActivity;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.albeza_shop.model.ServiceInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import server.BackendServer;
import server.Store;

/**
 * 商户进件、推荐进件、审核
 */
@RunWith(JobSupport.Runner.class)
@Config(shadows = RegistrationJobsTest.PictureCamera.class)
public class RegistrationJobsTest {

    /**
     * Login password for every user created in these tests.
     */
    private static final String PASSWORD = "abc12345";

    /** 模拟器的相机拍出的是空照片; 这台相机拍出一张真的 JPEG */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is invoked, with freshly encoded bytes and a null Camera. The
            // shutter and raw callbacks are ignored.
            jpeg.onPictureTaken(jpeg(), null);
        }
    }

    /** 一张 SD 卡: ABFileUtil 记着本 JVM 里最先取到的路径, 模拟器却每个测试换一个目录 */
    @Before
    public void oneSdCard() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(ABFileUtil.SD_CARD_PATH));
    }

    /** 扫码进件, 选要真人认证的产品, 填资料、拍照、真人认证、提交; 提交页 "下一步" 查到审核通过 */
    @Test
    public void registerByScannedCode() {
        String phone = JobSupport.newPhone();
        JobSupport.server().createUser(phone, PASSWORD);
        Activity home = JobSupport.login(phone, PASSWORD);
        // For a user with no application, the gated feature's dialog confirms into
        // IntoRegActivity.
        Dialog dialog = tapGatedFeature(home);
        dialog.findViewById(R.id.tv_ok).performClick();
        IntoRegActivity reg = JobSupport.next(IntoRegActivity.class);

        JobSupport.click(reg, R.id.rbtn_reg_code);
        String code = JobSupport.server().activationCode();
        // The activation code follows "pasmNo=" in the scanned text. scannedCodesAreChecked shows
        // that text without "=" is rejected.
        scan(reg, "http://qr.example/jh?pasmNo=" + code);
        ListView products = reg.findViewById(R.id.listView);
        // Clicks every product row named "VIP收款(个人)". The stored service later has bpId "103",
        // which is the product chosen here.
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            if ("VIP收款(个人)".equals(((ServiceInfo.Body.Res.Content) products.getAdapter().getItem(i)).getBp_name())) {
                products.performItemClick(null, i, i);
            }
        }
        JobSupport.click(reg, R.id.btn_into_next);
        JobSupport.settle();
        IntoStep2Activity step2 = JobSupport.next(IntoStep2Activity.class);
        fillStep2(step2, "美味小吃店");
        IntoPhotoActivity photos = JobSupport.next(IntoPhotoActivity.class);

        // 自动识别认不出卡号, 取消自动识别后逐项拍照
        JobSupport.click(photos, R.id.cb_scan_failed);
        // The box starts checked and this click clears it. The confirmation dialog's tv_one_ok
        // then closes the prompt.
        assertFalse(((CheckBox) photos.findViewById(R.id.cb_scan_failed)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_one_ok).performClick();
        // With automatic recognition turned off, each chooser page opens the camera at once, hence
        // true.
        takePhotos(photos, true);
        JobSupport.click(photos, R.id.btn_into_next);
        JobSupport.settle();

        HumanVerActivity human = JobSupport.next(HumanVerActivity.class);
        JobSupport.click(human, R.id.btn_into_next);
        Intent detect = JobSupport.nextIntent();
        // The liveness-detection page's result is returned, and the button's label changes to
        // "提交".
        deliver(human, detect, JobSupport.launch(detect));
        assertEquals("提交", ((TextView) human.findViewById(R.id.btn_into_next)).getText().toString());
        JobSupport.click(human, R.id.btn_into_next);
        JobSupport.settle();

        IntoCommitActivity commit = JobSupport.next(IntoCommitActivity.class);
        Store.Merchant merchant = merchantOf(phone);
        assertEquals(merchant.merchantNo, UserData.getUserDataInSP().getMerchantNo());
        assertEquals("美味小吃店", merchant.merchantName);
        assertEquals(code, merchant.pasmNo);
        assertEquals("103", merchant.services.get(0).bpId);
        assertEquals("5812", merchant.industryType);
        // The backend stored five photos for this application, along with the scanned code and the
        // chosen industry.
        assertEquals(5, merchant.photos.size());

        // "Next" on the commit page asks the backend for the review result. Status "4" is stored
        // locally and the app returns home.
        JobSupport.click(commit, R.id.btn_into_next);
        JobSupport.settle();
        JobSupport.next(HomeActivity.class);
        assertEquals("4", UserData.getUserDataInSP().getMerStatus());
    }

    /** 推荐来的用户完善资料, 用登录带回的机构和推荐产品进件 */
    @Test
    public void recommendedUserCompletesProfile() {
        String referrer = JobSupport.newPhone();
        String phone = JobSupport.newPhone();
        BackendServer server = JobSupport.server();
        server.createUser(referrer, PASSWORD);
        server.createUser(phone, PASSWORD);
        // The user is edited under the store's lock, the same lock apply and merchantOf use.
        synchronized (server.store()) {     //经推荐注册
            server.store().users.get(phone).referrerUserId = server.store().users.get(referrer).userId;
        }
        Activity home = JobSupport.login(phone, PASSWORD);
        Dialog dialog = tapGatedFeature(home);
        // For this referred user the dialog leads straight to step two, with no product-selection
        // page.
        dialog.findViewById(R.id.tv_ok).performClick();
        JobSupport.settle();

        IntoStep2Activity step2 = JobSupport.next(IntoStep2Activity.class);
        fillStep2(step2, "推荐便利商店");
        IntoPhotoActivity photos = JobSupport.next(IntoPhotoActivity.class);
        // With recognition left on, each chooser needs an explicit camera button click, hence
        // false.
        takePhotos(photos, false);
        JobSupport.click(photos, R.id.btn_into_next);
        JobSupport.settle();

        JobSupport.next(IntoCommitActivity.class);
        Store.Merchant merchant = merchantOf(phone);
        assertEquals(merchant.merchantNo, UserData.getUserDataInSP().getMerchantNo());
        assertEquals(UserData.getUserDataInSP().getSuperPushBpId(), merchant.services.get(0).bpId);
        assertEquals(UserData.getUserDataInSP().getAgentNo(), merchant.agentNo);
        // No code was scanned, so pasmNo is empty. The product and agent come from the login data
        // instead.
        assertEquals("", merchant.pasmNo);
    }

    /** 审核中时受限功能提示等待, 确定后再查; 审核通过后功能放开 */
    @Test
    public void pendingReviewIsAskedAgain() throws Exception {
        String phone = JobSupport.newPhone();
        JobSupport.server().createUser(phone, PASSWORD);
        // The review delay applies only to the application submitted in between. The finally block
        // resets it so that other tests get an immediate review.
        JobSupport.server().setReviewDelay(5000);
        try {
            apply(phone, 9, 10, 8, 11);
        } finally {
            JobSupport.server().setReviewDelay(0);
        }
        // The deadline is taken after apply returns, so waiting past it covers the full 5000 ms
        // delay.
        long due = System.currentTimeMillis() + 5000;
        Activity home = JobSupport.login(phone, PASSWORD);
        assertEquals("1", UserData.getUserDataInSP().getMerStatus());
        Dialog dialog = tapGatedFeature(home);
        assertEquals("您的进件资料还未审核通过，请等待", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        JobSupport.waitUntil("审核时间到", () -> System.currentTimeMillis() > due);
        // Tapping tv_one_ok queries the review again, which has now passed. The status becomes "4"
        // and the dialog closes.
        dialog.findViewById(R.id.tv_one_ok).performClick();
        JobSupport.settle();
        assertEquals("4", UserData.getUserDataInSP().getMerStatus());
        assertFalse(dialog.isShowing());
        JobSupport.click(home, R.id.shop_forthwith_collection_tv);
        // The next tap on the feature goes through the same dialog instance AllUtils keeps.
        assertSame(dialog, AllUtils.mCustonDialog);
        JobSupport.settle();
    }

    /** 资料缺项时审核不通过并记下原因; 受限功能引向收款服务页 */
    @Test
    public void failedReviewLeadsToCollectionServe() throws Exception {
        String phone = JobSupport.newPhone();
        JobSupport.server().createUser(phone, PASSWORD);
        // This application sends fewer photo items than the pending test's four, so review fails
        // and records the missing-photo cause.
        apply(phone, 9, 10, 11);
        Activity home = JobSupport.login(phone, PASSWORD);
        assertEquals("3", UserData.getUserDataInSP().getMerStatus());
        assertEquals("缺少照片：手持身份证", merchantOf(phone).services.get(0).fialCause);

        Dialog dialog = tapGatedFeature(home);
        assertEquals("进件失败，请重新修改资料!", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        CollectionServeActivity serve = JobSupport.next(CollectionServeActivity.class);
        JobSupport.settle();
        // The first service row in CollectionServeActivity is product 101, carrying the failed
        // status "3".
        ContentBean row = (ContentBean) ((ListView) serve.findViewById(R.id.listView)).getAdapter().getItem(0);
        assertEquals("101", row.getBp_id());
        assertEquals("3", row.getStatus());
    }

    /** 第二步的本地检查与服务器检查: 名称太短、身份证号无效、未成年 */
    @Test
    public void step2RefusesShortNameAndInvalidId() {
        String phone = JobSupport.newPhone();
        JobSupport.server().createUser(phone, PASSWORD);
        JobSupport.login(phone, PASSWORD);
        IntoStep2Activity step2 = JobSupport.launch(new Intent(RuntimeEnvironment.getApplication(), IntoStep2Activity.class));
        JobSupport.settle();
        // A two-character name fails the page's own name rule before anything is sent.
        fillStep2(step2, "小吃");
        assertEquals(step2.getString(R.string.mer_name_rex), ShadowToast.getTextOfLatestToast());

        edit(step2, R.id.let_into_merName, "美味小吃店");
        // A fixed 18-digit number that the page rejects as an invalid ID.
        edit(step2, R.id.let_step2_idNo, "110105198506123450");
        JobSupport.click(step2, R.id.btn_into_next);
        assertEquals("请填写有效的身份证号", ShadowToast.getTextOfLatestToast());

        // A valid check digit is added to a body whose birth-date digits make the holder under 18.
        edit(step2, R.id.let_step2_idNo, idNo("11010520150612345"));
        JobSupport.settle();
        JobSupport.click(step2, R.id.btn_into_next);
        JobSupport.settle();
        assertEquals("未满18周岁，不能开通收款服务", ShadowToast.getTextOfLatestToast());
    }

    /** 扫到的码: 没有 "=" 的码不用, 不认识的激活码由服务器拒绝 */
    @Test
    public void scannedCodesAreChecked() {
        String phone = JobSupport.newPhone();
        JobSupport.server().createUser(phone, PASSWORD);
        JobSupport.login(phone, PASSWORD);
        IntoRegActivity reg = JobSupport.launch(new Intent(RuntimeEnvironment.getApplication(), IntoRegActivity.class));
        JobSupport.settle();
        JobSupport.click(reg, R.id.rbtn_reg_code);

        // Text with no "=" is rejected on the page as an invalid code.
        scan(reg, "P1234567890");
        assertEquals("二维码有误", ShadowToast.getTextOfLatestToast());
        // An unknown activation code is refused by the backend. Pressing next afterwards finds no
        // service selected.
        scan(reg, "http://qr.example/jh?pasmNo=P0000000000");
        assertEquals("无效的激活码", ShadowToast.getTextOfLatestToast());
        JobSupport.click(reg, R.id.btn_into_next);
        assertEquals("请申请收款服务", ShadowToast.getTextOfLatestToast());
    }

    //==================== 页面上的操作 ====================

    /** 点首页受限的 "即时收款", 返回弹出的提示框 */
    private static Dialog tapGatedFeature(Activity home) {
        JobSupport.click(home, R.id.shop_forthwith_collection_tv);
        // The latest dialog must exist and be showing, otherwise the tests that use it would act
        // on a stale or hidden one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** 在扫码页手动输入二维码内容并确定 */
    private static void scan(IntoRegActivity reg, String content) {
        // The capture page is driven by typing the code content instead of using the camera. Its
        // result is then delivered back to the registration page.
        JobSupport.click(reg, R.id.btn_scan_code);
        Intent scan = JobSupport.nextIntent();
        CaptureActivity capture = JobSupport.launch(scan);
        JobSupport.type(capture, R.id.et_code_content, content);
        JobSupport.click(capture, R.id.btn_confirm);
        deliver(reg, scan, capture);
    }

    /** 第二步: 名称、地区地址、开户名、身份证、卡号 (查开户行)、开户地区、支行、行业, 然后下一步 */
    private static void fillStep2(IntoStep2Activity step2, String merchantName) {
        edit(step2, R.id.let_into_merName, merchantName);
        // The area popup is confirmed twice: once for the shop address here, and once below for
        // the bank account's area.
        JobSupport.click(step2, R.id.tv_into_area);
        confirmArea();
        JobSupport.type(step2, R.id.et_into_address, "建国路88号");
        edit(step2, R.id.let_step2_username, "李四");
        edit(step2, R.id.let_step2_idNo, idNo("11010519850612345"));
        edit(step2, R.id.let_step2_bank_no, "6222021001122334458");
        // This lookup finds the bank for the card number entered just above, so the number must
        // come first.
        JobSupport.click(step2, R.id.lrt_step2_account);
        JobSupport.settle();
        JobSupport.click(step2, R.id.lrt_step2_area);
        confirmArea();
        JobSupport.click(step2, R.id.lrt_bank_branch);
        JobSupport.settle();
        Intent branches = JobSupport.nextIntent();
        SelectBankActivity select = JobSupport.launch(branches);
        ((ListView) select.findViewById(R.id.lv_select_branch)).performItemClick(null, 0, 0);
        deliver(step2, branches, select);
        JobSupport.click(step2, R.id.lrt_step2_industry);
        PopupWindow industry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) industry.getContentView().findViewById(R.id.lv_type_parent)).performItemClick(null, 0, 0);
        ((ListView) industry.getContentView().findViewById(R.id.lv_type_child)).performItemClick(null, 0, 0);
        JobSupport.click(step2, R.id.btn_into_next);
        JobSupport.settle();
    }

    private static void confirmArea() {
        // Confirms the newest popup with its default selection.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm).performClick();
    }

    /** 逐项点开照片, 用相机拍 (取消了自动识别时选图页直接打开相机) */
    private static void takePhotos(IntoPhotoActivity photos, boolean cameraOpensAtOnce) {
        // Camera and storage permissions are granted before the first cell is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = photos.findViewById(R.id.sgv_into_photos);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell's view is built from the adapter so that the grid's click handler receives
            // a real view.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent choose = JobSupport.nextIntent();
            ChooseImageActivity chooser = JobSupport.launch(choose);
            if (!cameraOpensAtOnce) {
                JobSupport.click(chooser, R.id.btn_into_camera);
            }
            Intent shoot = JobSupport.nextIntent();
            CameraActivity camera = JobSupport.launch(shoot);
            JobSupport.click(camera, R.id.btn_take_photo);
            // Results go innermost first. The camera's result goes to the chooser, which must then
            // be finished before its own result goes to the photo page.
            deliver(chooser, shoot, camera);
            deliver(photos, choose, chooser);
        }
    }

    /** 子页面已结束: 把它的结果交回打开它的页面 */
    private static void deliver(Activity parent, Intent started, Activity child) {
        // The child must already be finished. Its result code and result intent are replayed into
        // the parent against the intent that started it.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        JobSupport.settle();
    }

    //==================== 服务器 ====================

    /** 按 App 提交进件资料的方式直接提交 (扫码进件, 产品 101), 带上这些资料项的照片 */
    private static void apply(String phone, int... photoItems) throws Exception {
        BackendServer server = JobSupport.server();
        String userId;
        synchronized (server.store()) {
            // userId is read under the store's lock, like every other store access here.
            userId = server.store().users.get(phone).userId;
        }
        String[][] fields = {{"userId", userId}, {"bpId", "101"}, {"merchantName", "街角咖啡馆"},
                {"address", "北京-北京市-建国路1号"}, {"id_card_no", idNo("11010519850612345")},
                {"account_no", "6222021001122334458"}, {"account_name", "李四"}, {"cnaps_no", "102100000001"},
                {"pasmNo", server.activationCode()}, {"mobilephone", phone}};
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (String[] field : fields) {
            body.addFormDataPart(field[0], field[1]);
        }
        for (int i = 0; i < photoItems.length; i++) {
            // Parts are named by position, and each filename is the item number. For example,
            // apply(phone, 9, 10, 11) sends part 0.jpg as 9.jpg, 1.jpg as 10.jpg and 2.jpg as
            // 11.jpg.
            body.addFormDataPart(i + ".jpg", photoItems[i] + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg()));
        }
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "merchant/merInfoAdd")
                .post(body.build()).build()).execute().body().string();
        // The backend's raw answer is the failure message if header.succeed is false.
        assertTrue(answer, new JSONObject(answer).getJSONObject("header").getBoolean("succeed"));
    }

    private static Store.Merchant merchantOf(String phone) {
        Store store = JobSupport.server().store();
        synchronized (store) {
            // Finds the user by phone, then the merchant through the user's merchantNo.
            return store.merchants.get(store.users.get(phone).merchantNo);
        }
    }

    private static byte[] jpeg() {
        // A blank 64×48 RGB image is encoded as JPEG. IOException is rethrown unchecked, so the
        // camera shadow's override needs no throws clause.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** 17 位本体码加上校验码 */
    private static String idNo(String body) {
        // The body must be 17 ASCII digits. Each digit is weighted, and the sum modulo 11 picks
        // the check character. For "11010519850612345" the sum is 239 and 239 % 11 = 8, so the
        // check character is '4'.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }
}
