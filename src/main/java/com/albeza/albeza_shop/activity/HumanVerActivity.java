/*
 * Runs a face liveness check during merchant onboarding, then uploads the collected documents with
 * the face image. The "tag" extra picks one of two SDK capture screens, and onActivityResult saves
 * the returned face image as 16.png under storageFolder. If isCheck is set, the image paths go
 * back to the caller. Otherwise the server is asked whether the activity switch is on, and if it
 * is, the liveness file is posted to hack_url for a verdict. When the checks pass, type becomes 1
 * and checkSuccess is set, so the next Next tap builds files and keys and posts everything through
 * commitApi.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.IntoInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.PhotoProcess;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.Bimp;
import com.google.gson.Gson;
import com.linkface.liveness.LFLivenessSDK;
import com.linkface.liveness.ui.LivenessActivity;
import com.linkface.liveness.util.LFReturnResult;
import com.minivision.livebodylibrary.MiniVisionLivebodyActivity;
import com.minivision.livebodylibrary.util.FaceDetector;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HumanVerActivity extends BaseActivity implements View.OnClickListener {
    private Button nextBtn;

    private ImageView photoIv;

    private static final int START_DETECT_REQUEST_CODE = 1;

    String[] faceActions = {"BLINK", "MOUTH", "NOD", "YAW"};

    /**
     * Paths of the document photos passed in the "PaperFile" extra. Their order decides the upload
     * keys 0.jpg, 1.jpg and so on, and their count is passed to SPUtils.removeList after a
     * successful upload.
     */
    private List<String> filePaths;


    /**
     * Parallel arrays built in onClick and read by commitApi: files[i] is uploaded under keys[i],
     * and the slot after the documents holds the face image under key 16.jpg.
     */
    private File[] files;
    private String[] keys;
    /**
     * Face image file, set by setTakePhotoPicture once verification passes; onClick appends it as
     * the last upload entry.
     */
    private File imageFile;
    /**
     * Folder, relative to external storage, where the face image 16.png is written. startLiveness
     * clears it before each capture and commitApi clears it after a successful upload.
     */
    String storageFolder = File.separator + "albeza" + File.separator + "liveness" + File.separator;
    /**
     * 点击下一步时的处理方式
     * 0：发起人脸验证；1：提交进件资料
     */
    private int type = 0;

    /**
     * Path of the saved face image relative to external storage, set by toDetectResult or
     * detectXiaoshiPic; it stays empty if no image has been saved yet.
     */
    private String file4Path = "";
    private String absoluteFile4Path = "";
    /**
     * When true, the activity only captures a face and returns its paths to the caller; the server
     * checks and the upload are skipped.
     */
    private boolean isCheck = false;
    /**
     * Path of the file sent as livenessResult to hack_url, chosen per SDK in onActivityResult.
     */
    private String livenessResult = "";
    /**
     * Gate for the upload step: set true only after the server checks pass, and cleared by both
     * failure paths.
     */
    private boolean checkSuccess = false;
    /**
     * Value of the "tag" extra. "XSKJ" selects the MiniVision screen and any other value the
     * LivenessActivity screen; it is also sent as autoMbpChannel.
     */
    private String intentTag = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_human_ver;
    }

    @Override
    protected void initView() {
        nextBtn = getViewById(R.id.btn_into_next);
        photoIv = getViewById(R.id.iv_photo);

        // The extras may be absent; then filePaths stays null and intentTag stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            filePaths = (List<String>) bundle.getSerializable("PaperFile");

        isCheck = getIntent().getBooleanExtra("isCheck", false);
        if (bundle != null)
            intentTag = bundle.getString("tag", "");
        // In check mode the capture screen opens straight away, without waiting for a button tap.
        if (isCheck) {
            checkHumanVerSDK();
        }

    }

    @Override
    protected void eventOnClick() {
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // type decides what a tap does: 0 starts face capture and 1 uploads. It changes to 1 only
        // inside the server callbacks.
        switch (type) {
            case 0:
                checkHumanVerSDK();
                break;
            case 1:
                //判断照片是否成功，成功上传，否则提示让重新识别人脸
                if (checkSuccess) {
                    if (filePaths != null && filePaths.size() > 0) {
                        int fileSize = filePaths.size();
                        // One extra slot is reserved for the face image. For example, 3 document
                        // paths give arrays of 4 entries: keys 0.jpg to 2.jpg, plus 16.jpg at
                        // index 3.
                        files = new File[fileSize + 1];
                        keys = new String[fileSize + 1];
                        for (int i = 0; i < fileSize; i++) {
                            // A blank path leaves a null file in its slot, but the key is still
                            // assigned.
                            if (!TextUtils.isEmpty(filePaths.get(i)))
                                files[i] = new File(filePaths.get(i));
                            keys[i] = i + ".jpg";
                        }
                        if (imageFile != null) {
                            files[fileSize] = imageFile;
                            keys[fileSize] = "16.jpg";
                        }
                    }
                    // commitApi reads the files and keys fields built above.
                    commitApi();
                } else {
                    showToast("请重新拍真人照");
                }

                break;

            default:
                break;
        }
    }


    private void checkHumanVerSDK() {

        // Only an exact match on "XSKJ" picks the MiniVision screen; anything else, including an
        // empty tag, goes to startLiveness.
        if (TextUtils.equals("XSKJ", intentTag)) {
            startXSKJsdk();
        } else {
            startLiveness();
        }
    }

    private void startLiveness() {
        // The folder is created before it is cleared, so the later save of 16.png has a place to
        // write.
        File imageRootFile = new File(ABFileUtil.SD_CARD_PATH + storageFolder);//本地存放图像的文件夹
        if (!imageRootFile.exists())
            imageRootFile.mkdirs();

        deleteFiles(ABFileUtil.SD_CARD_PATH + storageFolder);//进入拍摄页面之前进行文件夹的清理

        try {
            Bundle bundle = new Bundle();
            // Requests multi-image output and the fixed four-action sequence blink, mouth, nod,
            // yaw at normal complexity, with sound prompts.
            bundle.putString("outType", "multiImg");
            bundle.putString("com.linkface.liveness.motionSequence", "BLINK MOUTH NOD YAW");
            bundle.putBoolean("soundNotice", true);
            bundle.putString("complexity", "normal");
            Intent intent = new Intent();
            intent.setClass(this, LivenessActivity.class);
            intent.putExtras(bundle);
            // These flags ask the screen to return the image result and the liveness-file result
            // that onActivityResult reads back.
            intent.putExtra("key_detect_image_result", true);
            intent.putExtra("key_detect_video_result", true);
            startActivityForResult(intent, START_DETECT_REQUEST_CODE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调起小视科技人像识别SDK
     */
    private void startXSKJsdk() {
        // The face detector is initialised before its capture screen is started.
        FaceDetector.init(this);

        Intent intent = new Intent(mContext, MiniVisionLivebodyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("username", "YOUR_USERNAME");
        intent.putExtra("password", "YOUR_PASSWORD");
        startActivityForResult(intent, START_DETECT_REQUEST_CODE);
    }

    /**
     * 清空指定文件夹下的所有文件
     */
    public static void deleteFiles(String path) {
        // Removes only plain files directly inside the folder; subfolders and the folder itself
        // are kept, and a missing folder is a no-op.
        File file = new File(path);
        if (file != null && file.exists()) {
            if (file.isDirectory() && file.listFiles() != null)
                for (File f : file.listFiles()) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
        }
    }

    /**
     * 加载拍摄图片
     */
    private void setTakePhotoPicture(String filePath) {
        Bitmap bitmap = null;
        String actualImgPath;
        boolean imageNull = false;
        try {
            // filePath is relative, so the external storage root is prepended, the same way
            // absoluteFile4Path is built.
            actualImgPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + filePath;
            bitmap = PhotoProcess.getPhoto(null, actualImgPath, 1);

        } catch (Exception e) {
            imageNull = true;
            e.printStackTrace();
            if (!imageNull && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // On failure only the toast is shown and imageFile is left unchanged.
            showToast("获取图片异常，请重新获取图片");
            return;
        }

        // Recorded for onClick, which appends it to the upload as 16.jpg.
        imageFile = new File(actualImgPath);
        photoIv.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-OK result from either SDK only shows the failure toast; no state changes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case START_DETECT_REQUEST_CODE:
                    if (TextUtils.equals("XSKJ", intentTag)) {

                        // For the MiniVision screen the image is saved first; a detectResultCode
                        // of 0 then stops the flow with a fake-face toast.
                        int detectResult = data.getIntExtra("detectResultCode", 0);
                        detectXiaoshiPic(data.getStringExtra("imagePath"));
                        if (detectResult == 0) {
                            showToast("识别为假脸，请重新验证");
                            return;
                        }

                    } else {
                        // For any other tag, the image result is read from the LivenessActivity
                        // extras and saved.
                        dealDetectResult(data, resultCode);
                    }

                    //拍照成功之后的处理
                    absoluteFile4Path = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + file4Path;
                    // Check mode returns to the caller and finishes. filePath is added only when
                    // an image was saved; livenessfilePath is the saved image for XSKJ, or the
                    // SDK's liveness file otherwise.
                    if (isCheck) {

                        Intent intnet = new Intent();
                        if (!TextUtils.isEmpty(file4Path))
                            intnet.putExtra("filePath", absoluteFile4Path);

                        if (TextUtils.equals("XSKJ", intentTag)) {
                            intnet.putExtra("livenessfilePath", absoluteFile4Path);
                        } else {
                            intnet.putExtra("livenessfilePath", data.getStringExtra("key_detect_LIVENESS_FILE_result"));
                        }

                        setResult(RESULT_OK, intnet);
                        finish();
                    } else {

                        // The file later sent to the server is the saved face image for XSKJ, or
                        // the SDK's liveness file for the other screen.
                        if (TextUtils.equals("XSKJ", intentTag))
                            livenessResult = absoluteFile4Path;
                        else
                            livenessResult = data.getStringExtra("key_detect_LIVENESS_FILE_result");

                        // The dialog cannot be cancelled and stays up until a server callback
                        // dismisses it.
                        setCancelable(false);
                        showProgressDialog();

                        //判断是否需要再次真人认证
                        reqCheckActivitySwitch();
                    }
                    break;
            }
        } else {
            showToast("认证失败，请重新验证");
        }
    }

    /**
     * 活体检测SDK返回处理
     */
    private void dealDetectResult(Intent data, int resultCode) {
        // resultCode is not used here, because onActivityResult has already checked for RESULT_OK.
        detectSuccess(data);
    }

    private void detectSuccess(Intent data) {
        // Starts from an empty result, so a null Intent still passes a non-null object on. A
        // missing extra yields null, which toDetectResult ignores.
        LFReturnResult result = new LFReturnResult();
        if (data != null) {
            result = (LFReturnResult) data.getSerializableExtra(
                    "key_detect_image_result");
        }
        toDetectResult(result);
    }

    private void toDetectResult(LFReturnResult returnResult) {
        if (returnResult != null) {
            // Only the first image result is used. If the array is null or empty, nothing is saved
            // and file4Path keeps its previous value.
            LFLivenessSDK.LFLivenessImageResult[] results = returnResult.getImageResults();
            if (results != null) {
                int length = results.length;
                LogUtils.d(length + "p");
                if (length > 0) {
                    LFLivenessSDK.LFLivenessImageResult temp = results[0];
                    Bitmap bm = BitmapFactory.decodeByteArray(temp.image, 0, temp.image.length);
                    // Saved under the same name and folder that detectXiaoshiPic uses, so later
                    // steps find the face image in one place whichever SDK ran.
                    file4Path = storageFolder + "16.png";
                    ABFileUtil.saveBitmap2SDWithCapacity(storageFolder, "16.png", bm, 800);
                }
            }

        }

    }

    private void detectXiaoshiPic(String path) {
        // Loads the image the MiniVision screen wrote at path and saves it again as 16.png in
        // storageFolder.
        Bitmap bmp = Bimp.decodeFile(path, 800);
        file4Path = storageFolder + "16.png";
        ABFileUtil.saveBitmap2SDWithCapacity(storageFolder, "16.png", bmp, 800);
    }

    /**
     * 查询活动开关，开启则进行活体认证，否则直接认证通过
     */
    private void reqCheckActivitySwitch() {
        // Asks the server whether the activity switch is on for this merchant and agent; the
        // answer decides whether the server-side liveness check runs.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("agentNo", SPUtils.getIntoInfo().getAgentNo());
        params.put("activityNo", "018");
        // The URL is also passed as the trailing argument, the same kind of value onDestroy hands
        // to cancel for the upload request.
        OkHttpClientManager.postAsyn(ApiUtil.checkActivitySwitch_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                // A network error is handled as a timeout: the failure page opens with tag 1.
                timeOutLivenessAction();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    JsonHeader json = gson.fromJson(response, JsonHeader.class);
                    // A failed header or any parse error counts as a failed check and opens the
                    // failure page with tag 0.
                    if (json.getHeader().getSucceed()) {
                        JSONObject object = new JSONObject(response);
                        JSONObject options = object.getJSONObject("body");
                        String flag = null;
                        if (options.has("switch")) {
                            flag = options.getString("switch");
                        }
                        // Only the exact string "1" turns the switch on. A missing key leaves flag
                        // null, which skips the server check and passes the user directly.
                        if (TextUtils.equals("1", flag)) {
                            //开关开启，进行活体认证
                            reqHackHttp();
                        } else {
                            dismissProgressDialog();
                            //此处设置认证成功，用于点击下一步的时候判断是否上传真人认证图片
                            checkSuccess = true;
                            type = 1;
                            nextBtn.setText("提交");
                            setTakePhotoPicture(file4Path);

                        }

                    } else {
                        dismissProgressDialog();
                        failLivenessAction();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    failLivenessAction();
                }
            }
        }, ApiUtil.checkActivitySwitch_url);
    }

    /**
     * 活体认证，根据返回结果走相应流程
     */
    private void reqHackHttp() {
        // Posts the liveness file for a server verdict; a hackFalg of "1" means a real person.
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobilephone", UserData.getUserDataInSP().getPhone());
        params.put("autoMbpChannel", intentTag);

        File[] files = new File[1];
        String[] keys = new String[1];
        // When livenessResult is empty, the single slot stays null and no file key is set.
        if (!TextUtils.isEmpty(livenessResult)) {
            files[0] = new File(livenessResult);
            keys[0] = "livenessResult";
        }
        try {
            OkHttpClientManager.postAsyn(ApiUtil.hack_url, files, keys, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    timeOutLivenessAction();
                }

                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed first, so every outcome below ends with it closed.
                    dismissProgressDialog();
                    try {
                        Gson gson = new Gson();
                        JsonHeader json = gson.fromJson(response, JsonHeader.class);
                        if (json.getHeader().getSucceed()) {
                            JSONObject object = new JSONObject(response);
                            JSONObject options = object.getJSONObject("body");
                            String flag = null;
                            if (options.has("hackFalg")) {
                                flag = options.getString("hackFalg");
                            }
                            //表明是真人，可以走后续流程
                            if (TextUtils.equals("1", flag)) {
                                //此处设置认证成功，用于点击下一步的时候判断是否上传真人认证图片
                                checkSuccess = true;
                                // Same state change as the switch-off path: checkSuccess, type 1,
                                // the submit label and the photo.
                                type = 1;
                                nextBtn.setText("提交");
                                setTakePhotoPicture(file4Path);

                            } else {
                                dismissProgressDialog();
                                //表明实为假人，跳转至失败页
                                failLivenessAction();
                            }

                        } else {
                            // A failed header also leads to the failure page with tag 0.
                            failLivenessAction();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.d(getString(R.string.exception_getdata));
                        failLivenessAction();
                    }
                }
            }, ApiUtil.hack_url);
        } catch (IOException e) {
            // An IOException thrown by postAsyn itself is handled the same way as a failed check.
            e.printStackTrace();
            LogUtils.d(getString(R.string.exception_getdata));
            dismissProgressDialog();
            failLivenessAction();
        }
    }

    /**
     * 真人验证超时失败在下一界面进行处理
     */
    private void timeOutLivenessAction() {
        // Clearing checkSuccess and restoring the placeholder image means a later submit tap shows
        // the retake toast instead of uploading. Tag 1 marks the failure as a timeout for
        // IntoLivenessFailActivity.
        checkSuccess = false;
        photoIv.setImageResource(R.drawable.icon_auth_shoushi0);
        bundle = new Bundle();
        bundle.putString("tag", "1");
        goActivity(IntoLivenessFailActivity.class, bundle);
    }

    /**
     * 真人验证失败在下一界面进行处理
     */
    private void failLivenessAction() {
        // Same reset as timeOutLivenessAction, but tag 0 marks a rejected or unreadable check.
        checkSuccess = false;
        photoIv.setImageResource(R.drawable.icon_auth_shoushi0);
        bundle = new Bundle();
        bundle.putString("tag", "0");
        goActivity(IntoLivenessFailActivity.class, bundle);
    }

    private void commitApi() {
        // The button stays disabled until a callback re-enables it, so a second tap cannot start
        // another submission meanwhile.
        nextBtn.setEnabled(false);
        IntoInfo intoInfo = SPUtils.getIntoInfo();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantName", intoInfo.getMerchantName());
        // Area and street address are joined with a hyphen; for example, area A and address B give
        // "A-B".
        params.put("address", intoInfo.getArea() + "-" + intoInfo.getAddress());
        // A blank merchant type falls back to "1".
        if (!TextUtils.isEmpty(intoInfo.getMerchantType()))
            params.put("merchantType", intoInfo.getMerchantType());
        else
            params.put("merchantType", "1");
        params.put("id_card_no", intoInfo.getId_card_no());
        params.put("account_no", intoInfo.getAccoun_no());
        params.put("cardAccountNo", intoInfo.getCardAccountNo());
        params.put("bank_name", intoInfo.getBank_name());
        params.put("account_name", intoInfo.getAccount_name());
        params.put("account_type", "对私");
        params.put("zh_name", intoInfo.getZh_name());
        params.put("zh_address", intoInfo.getZh_address());
        params.put("business_type", intoInfo.getBusiness_type());
        params.put("industryType", intoInfo.getIndustryType());
        params.put("bpId", intoInfo.getBpId());
        params.put("cnaps_no", intoInfo.getCnaps_no());
        // The registration type picks the device identifier: 0 sends sn, 1 sends pasmNo, and any
        // other value sends neither.
        switch (intoInfo.getRegType()) {
            case 0:
                params.put("sn", intoInfo.getSn());
                break;
            case 1:
                params.put("pasmNo", intoInfo.getPasmNo());
                break;
        }

        params.put("agentNo", intoInfo.getAgentNo());

        params.put("parentNode", intoInfo.getParentNode());
        // merchantNo is sent empty; a merchant number returned in the response is stored
        // afterwards.
        params.put("merchantNo", "");
        params.put("mobilephone", UserData.getUserDataInSP().getPhone());
        params.put("userId", UserData.getUserDataInSP().getUserId());
        // The push registration ID identifies this device to the server.
        params.put("dev_id", JPushInterface.getRegistrationID(mContext));
        params.put("dev_type", "1");


        // Agent fields are added only when perAgent is exactly "1".
        if (TextUtils.equals(UserData.getUserDataInSP().getPerAgent(), "1")) {
            params.put("perAgent", UserData.getUserDataInSP().getPerAgent());
            params.put("hpId", UserData.getUserDataInSP().getHpId());
            params.put("userCode", UserData.getUserDataInSP().getUserCode());
        }

        params.put("autoMbpChannel", intentTag);
        Log.d("commit", " datas >>> " + intoInfo.toString());

        showProgressDialog();
        setCancelable(false);

        try {
            // files and keys are the fields built in onClick; they stay null when no document
            // paths were passed.
            OkHttpClientManager.postAsyn(ApiUtil.save_into_info, files, keys, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    nextBtn.setEnabled(true);
                    showToast(getString(R.string.network_err));
                }

                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    if (response != null) {
                        try {

                            Log.d("human", " 提交：" + response.toString());
                            JSONObject object = new JSONObject(response);
                            JSONObject header = object.getJSONObject("header");
                            boolean succeed = header.getBoolean("succeed");
                            String errMsg = header.optString("errMsg", null);
                            // Any errMsg is shown whether or not the request succeeded.
                            if (errMsg != null) {
                                showToast(errMsg);
                            }
                            nextBtn.setEnabled(true);

                            if (succeed) {
                                JSONObject body = object.getJSONObject("body");
                                String merchantNo = body.optString("merchantNo", null);
                                // A returned merchant number replaces the stored one and is saved.
                                if (merchantNo != null) {
                                    UserData.getUserDataInSP().setMerchantNo(merchantNo);
                                    UserData.getUserDataInSP().saveUserInfo();
                                }

                                // On success the commit page opens, this activity is registered
                                // with AllUtils before AllUtils.finishActivity runs, the saved
                                // photos and form data are removed, and the face image folder is
                                // emptied.
                                goActivity(IntoCommitActivity.class);
                                AllUtils.addActivity(HumanVerActivity.this);
                                SPUtils.removeList(filePaths.size(), "PhotoList");
                                SPUtils.removeHistory("intoInfo");
                                deleteFiles(ABFileUtil.SD_CARD_PATH + storageFolder);
                                AllUtils.finishActivity();

                                finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d("commitApi() " + getString(R.string.exception_getdata));

                        }

                    }
                }
            }, ApiUtil.save_into_info);
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast(getString(R.string.exception_getdata));
        }

    }

    /**
     * 重新进入真人认证页面
     */
    private void reqCheckLivenessImg() {
        // Opens a new instance of this activity without extras, so filePaths, intentTag and
        // isCheck take their defaults.
        goActivity(HumanVerActivity.class);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the pending upload, using the same URL value passed when it was posted; the
        // switch and liveness requests are not cancelled.
        OkHttpClientManager.cancel(ApiUtil.save_into_info);
    }
}
