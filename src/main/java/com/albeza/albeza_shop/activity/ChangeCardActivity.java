/*
 * Lets a merchant replace the bank card used for settlement, from loading the current card to
 * uploading the new one with a scanned photo. initView first fetches the current account through
 * showSettleAccountApi. The user then enters a new card number (checked by checkBankNoApi, which
 * fills the bank name), picks an area in the popup, and picks a branch from SelectBankActivity,
 * which sets cnaps_no. The user also requests an SMS code with a 60-second countdown and scans the
 * card with the LinkFace scanner, which saves a photo and sends the raw card bytes for
 * recognition. Confirm validates the inputs, sets flag and reruns checkBankNoApi, whose success
 * callback calls updateSettleAccountApi only while flag is true. Most state (newBankNo, city,
 * cnaps_no, phone, imageFile, cardAccountNo) is shared through fields set by earlier steps and
 * read by the final upload.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.BankInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.LFBankCardResult;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.AreaSelectView;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.linkface.bankcard.BankCardActivity;
import com.linkface.ocr.bankcard.BankCard;
import com.linkface.utils.LFIntentTransportData;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and focus listener, so every clickable view goes through the one
 * switch in onClick, and the focus listener is attached only to the new card number field.
 */
public class ChangeCardActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * Display rows filled from server replies or from selections; updateSettleAccountApi reads
     * their right-hand text back as request values, so what is shown is what gets sent.
     */
    private LeftRightText oldBankNoLrt, bankNameLrt, zhLrt, usernameLrt, idCardNoLrt, bankAreaLrt;
    private Button btn_commit;
    private LabelEditText newBankNoLet, phoneLet, smsCodeLet;
    private ImageView cautionIv;
    private Button smsCodeBtn, confirmBtn;
    private AreaSelectView zhAreaPop;

    /**
     * zhName and cnaps_no come from the branch chosen in SelectBankActivity; an empty or null
     * cnaps_no means no branch is chosen and blocks confirm.
     */
    private String zhName;
    private String oldBankNo, newBankNo, city, cnaps_no, phone;
    private List<BankInfo.Body> bankList;
    private BankInfo.Body bankInfo;

    /**
     * Shared by showSettleAccountApi, checkBankNoApi and getBranchApi, each of which replaces it
     * with a fresh map from ApiUtil.getParams before posting; getCaptchaApi and
     * updateSettleAccountApi use local maps instead.
     */
    private Map<String, String> params;
    /**
     * Created in eventOnClick, so onStop and finishCountDownTimer depend on eventOnClick having
     * run.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * True only from a confirm click until the next check or upload; it tells the success branch
     * of checkBankNoApi to go on to updateSettleAccountApi. The row clicks set it false, so their
     * checks only refresh the bank name.
     */
    private boolean flag = false;
    private ImageView iv_yhkzm;
    private static final int LF_SCAN_ID_CARD_FRONT_REQUEST = 100;
    /**
     * Request code for the card scanner, matched against requestCode in onActivityResult for
     * result codes 0 and 1.
     */
    private static final int LF_SCAN_BANK_CARD = 160;
    /**
     * Filled asynchronously by lfParseBankCard from the recognition reply, set to "" when
     * recognition fails, and sent as cardAccountNo in the final upload.
     */
    private String cardAccountNo;  //卡号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_card;
    }

    @Override
    protected void initView() {

        // Each view is looked up by id and cast to its widget type; the ids must exist in
        // activity_change_card or the casts fail.
        iv_yhkzm = (ImageView) getViewById(R.id.iv_yhkzm);
        oldBankNoLrt = (LeftRightText) getViewById(R.id.lrt_card_no);
        usernameLrt = (LeftRightText) getViewById(R.id.lrt_card_username);
        idCardNoLrt = (LeftRightText) getViewById(R.id.lrt_id_card_no);
        bankNameLrt = (LeftRightText) getViewById(R.id.lrt_account_bank);
        bankAreaLrt = (LeftRightText) getViewById(R.id.lrt_step2_area);
        zhLrt = (LeftRightText) getViewById(R.id.lrt_bank_branch);

        btn_commit = (Button)getViewById(R.id.btn_commit);

        newBankNoLet = (LabelEditText) getViewById(R.id.let_change_card_no);
        phoneLet = (LabelEditText) getViewById(R.id.let_bank_phone);
        smsCodeLet = (LabelEditText) getViewById(R.id.let_sms_code);

        cautionIv = (ImageView) getViewById(R.id.iv_bank_caution);

        smsCodeBtn = (Button) getViewById(R.id.btn_get_sms_code);
        confirmBtn = (Button) getViewById(R.id.btn_confirm);



        // Started as soon as the views exist, so the old card, name and ID rows are filled before
        // the user acts; updateSettleAccountApi later sends the name and ID text read from those
        // rows.
        showSettleAccountApi();


    }

    @Override
    protected void eventOnClick() {
        bankNameLrt.setOnClickListener(this);
        bankAreaLrt.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        zhLrt.setOnClickListener(this);
        smsCodeBtn.setOnClickListener(this);
        cautionIv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // The listener goes on the inner EditText rather than the LabelEditText wrapper, because
        // that inner view is the one that gains and loses focus.
        newBankNoLet.getEditText().setOnFocusChangeListener(this);
        // 设置系统键盘输入数字
        newBankNoLet.setInputType(InputType.TYPE_CLASS_PHONE);
        // The 11 matches the phone pattern used in onClick, which needs a leading 1 followed by at
        // least ten more digits, so 11 digits such as 13800000000 is the shortest number that
        // passes.
        phoneLet.setFilter(11);
        // 设置系统键盘输入数字
        phoneLet.setInputType(InputType.TYPE_CLASS_PHONE);
        smsCodeLet.setFilter(6);
        // 设置系统键盘输入数字
        smsCodeLet.setInputType(InputType.TYPE_CLASS_PHONE);

        // Built once here with its selection listener attached; onClick builds a new popup only if
        // this one is null.
        zhAreaPop = new AreaSelectView(mContext);
        zhAreaPop.setOnAreaSelectedListener(new AreaSelectView.OnAreaSelectedListener() {
            @Override
            public void onSelected(String area) {
                bankAreaLrt.setRightText(area);
                bankAreaLrt.setRightTextColor(R.color.gray_text_color_3);
                zhAreaPop.dismiss();

                // The last character of the selected city is dropped before it is stored, so a
                // three-character name ending in a suffix keeps its first two characters; the
                // substring needs a non-empty selection.
                String cityStr = zhAreaPop.getCitySelected();
                Log.d("bank"," 城市: "+cityStr.substring(0,cityStr.length()-1));
                // city gates the branch row click and is sent as cityName by getBranchApi.
                city = cityStr.substring(0,cityStr.length()-1);
            }
        });


        // Counts down 60 seconds in 1-second ticks; onTick shows whole seconds left, e.g. 59000 ms
        // / 1000 = 59. The SMS button is enabled again only in onFinish, which
        // finishCountDownTimer and onStop call directly.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long mis) {
                smsCodeBtn.setText("获取验证码(" + mis / 1000 + ")");
            }

            @Override
            public void onFinish() {
                smsCodeBtn.setText("获取验证码");
                smsCodeBtn.setEnabled(true);
            }
        };

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs the check only when the field loses focus with some text in it; flag is left as it
        // is, so a check started this way does not upload unless a confirm is still pending.
        if (!hasFocus && !TextUtils.isEmpty(newBankNoLet.getEditContent())) {//失去焦点
                checkBankNoApi();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm checks the inputs in order: card number, branch, phone, SMS code, scanned
            // photo. The first failure shows a toast and returns without changing flag or the
            // button.
            case R.id.btn_confirm:
                newBankNo = newBankNoLet.getEditContent().trim();
                if (!CardTools.getInstance().isBankCardNo(newBankNoLet.getEditContent().trim())) {
                    showToast(getResources().getString(R.string.please_input_zh));
                    return;
                } else if (TextUtils.isEmpty(cnaps_no)) {//选择开户行
                    showToast(getResources().getString(R.string.select_branch));
                    return;
                }

                phone = phoneLet.getEditContent();
                // The pattern needs a 1, then one or more digits, then nine digits, so at least 11
                // characters in total.
                if (!ABRegUtil.isRegiest(phoneLet.getEditContent(), "^[1][0-9]+\\d{9}")) {
                    showToast(getResources().getString(R.string.please_input_right_phone));
                    return;
                } else if (TextUtils.isEmpty(smsCodeLet.getEditContent())) {
                    showToast(getResources().getString(R.string.input_captcha));
                    return;
                }else if(null==imageFile){
                    showToast("请拍银行卡正面照片");
                    return;
                }

                // Disabled so the upload cannot be started twice; the callbacks of checkBankNoApi
                // and updateSettleAccountApi enable it again.
                confirmBtn.setEnabled(false);
                // Set after validation so the following check continues to updateSettleAccountApi
                // when it succeeds.
                flag = true;
                checkBankNoApi();
                break;
            // The button is disabled and the countdown started straight away, not after the server
            // replies; getCaptchaApi ends the countdown early on any failure so the user can
            // retry.
            case R.id.btn_get_sms_code:
                phone = phoneLet.getEditContent();
                if (ABRegUtil.isRegiest(phoneLet.getEditContent().trim(), "^[1][0-9]+\\d{9}")) {
                    getCaptchaApi();
                    smsCodeBtn.setEnabled(false);
                    mCountDownTimer.start();
                } else {
                    showToast("手机号不正确");
                }
                break;
            case R.id.btn_commit:
                // 拍摄银行卡
                nowPath = "sfzzm";
                toScanBankCard();
                break;
            // The bank row rechecks the card and clears the branch, since a branch belongs to one
            // bank; emptying cnaps_no makes confirm require a new branch choice.
            case R.id.lrt_account_bank:
                flag = false;
                checkBankNoApi();
                zhLrt.setRightText(getResources().getString(R.string.select_branch));
                cnaps_no = "";
                break;
            // The area row also rechecks the card number before showing the popup anchored to the
            // bottom of the screen.
            case R.id.lrt_step2_area:
                flag = false;
                checkBankNoApi();
                if (null == zhAreaPop) {
                    zhAreaPop = new AreaSelectView(mContext);
                }

                zhAreaPop.showAtLocation(bankAreaLrt, Gravity.BOTTOM, 0, 0);
                break;
            // A branch list needs both a city and a card number; the city is checked here with a
            // toast, and getBranchApi returns silently if the card number is empty.
            case R.id.lrt_bank_branch:
                flag = false;
                checkBankNoApi();
                if(TextUtils.isEmpty(city)){
                    showToast("请选择开户地区!");
                    return;
                }
                getBranchApi();
                break;
            case R.id.iv_bank_caution:
                showToast(mContext.getResources().getString(R.string.branch_caution));
                break;
        }
    }

    private void toScanBankCard() {
        // The scanner's result comes back to onActivityResult under LF_SCAN_BANK_CARD.
        Intent intent = getScanIdCardIntent("请将银行卡放入扫描框内");
        startActivityForResult(intent, LF_SCAN_BANK_CARD);
    }

    /**
     * The extras are keys read by the LinkFace BankCardActivity; asking for both the rectified and
     * the original image makes the scanner hand back image bytes, which onActivityResult reads
     * through LFIntentTransportData rather than from the result intent.
     */
    private Intent getScanIdCardIntent(String scanTips) {
        Intent intent = new Intent(this, BankCardActivity.class);
        // -----开放参数设置------------------------------------------------------------
        intent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back);
        // 扫描区中文描述
        intent.putExtra("com.linkface.card.title", "请扫描银行卡");
        intent.putExtra("com.linkface.card.title.right.to.vertical", R.drawable.icon_scan_bank_switch_to_vertical);
        intent.putExtra("com.linkface.card.title.right.to.horizontal", R.drawable.icon_scan_bank_switch_to_horizontical);
        // 扫描线动画颜色
        intent.putExtra("com.linkface.card.guideColor", Color.parseColor("#78FFFFFF"));
        // 需要图像矫正
        intent.putExtra("com.linkface.card.rectifiedImage", true);
        // 需要回调原图
        intent.putExtra("com.linkface.card.image", true);
        intent.putExtra("com.linkface.card.orientation", 1);
        intent.putExtra("com.linkface.card.scanTips", scanTips);
        // 打开扫描线
        intent.putExtra("com.linkface.card.scan.line.status", true);
        return intent;
    }

    private void getAccountBankApi() {
        // Passes a null view, which onFocusChange ignores; with hasFocus false it checks the card
        // number whenever the field is non-empty.
        onFocusChange(null, false);
    }

    String temp = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. 0 is Activity.RESULT_CANCELED, 2 and 3 are
        // scanner failures as the toasts describe, and 100 is the branch picked in
        // SelectBankActivity.
        switch (resultCode) {
            case 0:
                if (requestCode == LF_SCAN_BANK_CARD) {
                    Toast.makeText(getApplicationContext(), "扫描被取消", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 1:
                if (requestCode == LF_SCAN_BANK_CARD) {
                    // 银行卡
                    BankCard bankCard = (BankCard) getReturnResult("com.linkface.card.scanResult");
                    byte[] rectifiedImage = (byte[]) getReturnResult("com.linkface.card.rectifiedImage");
                    if (bankCard != null) {
                        // Sends the raw card bytes for recognition without waiting; cardAccountNo
                        // is filled later by the callback.
                        lfParseBankCard(bankCard.getCardResult());
                    }

                    // 显示截取图像
                    if (rectifiedImage != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(rectifiedImage, 0, rectifiedImage.length);
                        // A decoded bitmap can report a null config, so ARGB_8888 is used as the
                        // fallback when making the mutable copy.
                        Bitmap.Config config = bitmap.getConfig();
                        if(config==null){
                            config = Bitmap.Config.ARGB_8888;
                        }
                        bitmap = bitmap.copy(config, true);
                        // Both branches name the file 11.jpg in the cache folder created by
                        // onStart, so each scan overwrites the previous photo.
                        if (TextUtils.isEmpty(nowPath)) {
                            imageFile = new File(fileCamera, "11.jpg");
                        } else {
                            imageFile = new File(fileCamera, "11" + ".jpg");
                        }

                        try {
                            // The stream is closed in finally even if compress throws; any
                            // exception shows a toast and leaves the preview unchanged.
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            iv_yhkzm.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "解码图片异常", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Checked after the image is saved, so a failed recognition still keeps the
                    // photo for upload.
                    if (bankCard == null) {
                        Toast.makeText(this, "银行卡识别结果出现异常", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 2:
                Toast.makeText(getApplicationContext(), "摄像头不可用，或用户拒绝授权使用",
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getApplicationContext(), "算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误",
                        Toast.LENGTH_SHORT).show();
                break;
            case 100:
                //开户行
                if (data != null) {
                    // SelectBankActivity returns the chosen BankInfo.Body under "tag"; its bank
                    // name fills the branch row and its cnaps_no enables confirm.
                    bankInfo = (BankInfo.Body) data.getSerializableExtra("tag");
                    if (bankInfo != null) {
                        zhName = bankInfo.getBank_name();
                        zhLrt.setRightTextColor(zhName, R.color.gray_text_color_3);
                        cnaps_no = bankInfo.getCnaps_no();
                    }
                }
                break;
            default:
                Toast.makeText(getApplicationContext(), "未知结果", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Each result is read from the LFIntentTransportData singleton and then removed, so a second
     * call with the same key returns whatever is stored there afterwards.
     */
    private Object getReturnResult(String key) {
        Object result = LFIntentTransportData.getInstance().getData(key);
        LFIntentTransportData.getInstance().removeData(key);
        return result;
    }

    /**
     * Returns null when the intent is null or has no byte array under the key.
     */
    private byte[] getImageByteByIntent(Intent intent, String key) {
        byte[] returnBytes = null;
        if (null != intent) {
            returnBytes = intent.getByteArrayExtra(key);
        }
        return returnBytes;
    }

    /**
     * Posts the card bytes with the api_id and api_secret fields and parses the reply with Gson.
     * Status is upper-cased before comparing with "OK", so "ok" also passes. Any other status, or
     * any exception (a null status included), leaves cardAccountNo as "", and the progress dialog
     * is dismissed on every path.
     */
    public void lfParseBankCard(byte[] card) {
        showProgressDialog();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("api_id","YOUR_API_ID");
            params.put("api_secret","YOUR_API_SECRET");
            OkHttpClientManager.postAsyn(ApiUtil.linkface_url, null, null,
                    card, params, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            dismissProgressDialog();
                            showToast(getString(R.string.network_err));
                        }
                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            try {
                               LFBankCardResult mLFBankCardResult = new Gson().fromJson(response,LFBankCardResult.class);
                               if("OK".equals(mLFBankCardResult.getStatus().toUpperCase())){
                                   cardAccountNo = mLFBankCardResult.getNum_item().getDigit_content();
                               }else{
                                  showToast("识别银行卡失败");
                                  cardAccountNo = "";
                               }

                            } catch (Exception e) {
                                e.printStackTrace();
                                cardAccountNo = "";
                            }
                        }
                    },ApiUtil.linkface_url);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            cardAccountNo ="";
        }
    }

    //银行卡信息
    public void showSettleAccountApi() {
        // On a false succeed flag the activity shows errMsg and closes, since there is no current
        // card to replace; a JSON error is only logged and leaves the rows blank.
        showProgressDialog();
        params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getInstance().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.show_settlement_account, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String result) {
                dismissProgressDialog();
                if (null == result) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject header = jsonObject.getJSONObject("header");
                    boolean succeed = header.getBoolean("succeed");
                    if (succeed) {
                        JSONObject body = jsonObject.getJSONObject("body");
                        oldBankNo = body.getString("account_no");

                        // Only the masked number is shown; oldBankNo keeps the full value.
                        oldBankNoLrt.setRightText(CardTools.hideCardNumWithStar(oldBankNo));
                        usernameLrt.setRightText(body.getString("name"));
                        idCardNoLrt.setRightText(body.getString("id_card_no"));
                    } else {
                        showToast(header.getString("errMsg"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, ApiUtil.show_settlement_account);
    }

    public void checkBankNoApi() {
        // Hides the keyboard first so a toast or the next screen is not covered. An empty number
        // returns with nothing shown; a number that fails isBankCardNo shows a toast and sends
        // nothing.
        ABAppUtil.hideSoftInput(this);
        newBankNo = newBankNoLet.getEditContent().trim();
        if (TextUtils.isEmpty(newBankNo)) {
            return ;
        }
        if (!CardTools.getInstance().isBankCardNo(newBankNo)) {
            showToast("请输入有效的银行卡号");
            return ;
        }
        params = ApiUtil.getParams();
        params.put("settleAccountNo", newBankNo);
        OkHttpClientManager.postAsyn(ApiUtil.check_bank_card, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
                confirmBtn.setEnabled(true);
            }

            @Override
            public void onResponse(String response) {
                // Enabled again on every reply, so a confirm that ends in a failed check can be
                // retried.
                confirmBtn.setEnabled(true);
                if (null == response) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject header = jsonObject.getJSONObject("header");
                    boolean isSucceed = header.getBoolean("succeed");
                    // A rejected card clears the bank name and the branch, and a null cnaps_no
                    // forces a new branch choice before confirm.
                    if (!isSucceed) {
                        String errMsg = header.getString("errMsg");
                        zhLrt.setRightText(getResources().getString(R.string.select_branch));
                        cnaps_no =null;
                        bankNameLrt.setRightText("");
                        showToast(errMsg);
                        return ;
                    } else {
                        // The body here is a plain string holding the bank name, not an object.
                        Log.d("bank"," 开户行: "+jsonObject.getString("body"));
                        bankNameLrt.setRightText(jsonObject.getString("body"));

                        // Only the confirm path sets flag, so only it goes on to the upload.
                        if (flag) {
                            updateSettleAccountApi();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取开户支行
     */
    private void getBranchApi() {
        // Read without trim, unlike checkBankNoApi, so the server gets the field text exactly as
        // typed.
        newBankNo = newBankNoLet.getEditContent();
        if (TextUtils.isEmpty(newBankNo) || TextUtils.isEmpty(city)) {
            return;
        }

        showProgressDialog();
        params = ApiUtil.getParams();
        params.put("cityName", city);//城市
        params.put("account_no", newBankNo);
        // The typed callback makes OkHttpClientManager hand over a parsed BankInfo instead of a
        // raw string.
        OkHttpClientManager.postAsyn(ApiUtil.get_branch, params, new OkHttpClientManager.ResultCallback<BankInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(BankInfo response) {
                dismissProgressDialog();
                if (null == response) {
                    return;
                }

                if (!response.getHeader().getSucceed()) {
                    showToast(response.getHeader().getErrMsg());
                } else {
                    BankInfo.Body[] body = response.getBody();
                    // The list from Arrays.asList is serializable, so the cast for the Bundle
                    // holds.
                    bankList = Arrays.asList(body);
                    if (null != bankList) {
                        mBundle = new Bundle();
                        mBundle.putSerializable("list", (Serializable) bankList);
                        // The choice comes back to onActivityResult as resultCode 100.
                        goActivityForResult(SelectBankActivity.class, mBundle, 100);
                    }
                }
            }
        });
    }

    /**
     * The hmac field is the Md5 of the phone number followed by a fixed salt. Network, server and
     * parse failures all end the countdown early so the button can be used again.
     */
    public void getCaptchaApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile_no", phone);
        params.put("type", Constans.MSG_UPDATE_SETTLEMENT_CARD_TYPE);
        params.put("service_type", "1");
        params.put("hmac", Md5.encode(phone + "YOUR_HMAC_SALT"));

        NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String result, Exception e) {
                dismissProgressDialog();
                LogUtils.d("registerApi onError : ");
                showToast(getString(R.string.network_err));
                finishCountDownTimer();
            }

            @Override
            public void onResponse(String result) {
                dismissProgressDialog();
                LogUtils.d("register : onResponse = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject header = jsonObject.getJSONObject("header");
                    boolean succeed = header.getBoolean("succeed");
                    if (succeed) {
                        showToast("获取验证码成功");
                    } else {
                        showToast(header.getString("errMsg"));
                        finishCountDownTimer();
                    }
                } catch (JSONException e) {
                    LogUtils.d("exam_captcha  json解析出错");
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                    finishCountDownTimer();
                }
            }
        });
    }

    private void finishCountDownTimer() {
        // cancel alone does not call onFinish, so onFinish is called directly to restore the
        // button text and enable it again.
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }

    //绑定银行卡
    private void updateSettleAccountApi() {
        if (null==imageFile) {
            showToast("请扫描银行卡正面");
        }
        String name = "cardPic";
        showProgressDialog();
        // Cleared before the request so a later check from the rows does not upload again.
        flag = false;
        Map<String, String> params = ApiUtil.getParams();
        HashMap<String, String> setMap = new HashMap<String, String>();
        setMap.put("cardNo",newBankNo);
        setMap.put("mobileNo",phone);
        setMap.put("merchantNo",UserData.getInstance().getMerchantNo());
        setMap.put("verifyCode",smsCodeLet.getEditContent());
        // Upper-cased so an ID number ending in a lowercase x is sent with X.
        setMap.put("idCred",idCardNoLrt.getRighText().toUpperCase());
        setMap.put("name",usernameLrt.getRighText());
        // The bank name sent is the branch name shown in the branch row, set from the
        // SelectBankActivity choice.
        setMap.put("bankName",zhLrt.getRighText());
        setMap.put("zhAddress",bankAreaLrt.getRighText());
        setMap.put("cnapsNo",cnaps_no);
        setMap.put("cardAccountNo",cardAccountNo);
        String s = "";
        Set<Map.Entry<String, String>> entrySet = setMap.entrySet();
        for(Map.Entry<String, String> obj:entrySet){
            s+=obj.getKey()+"="+obj.getValue()+"&";
        }
        String  newParam = AllUtils.setReqParam(s, setMap);
        // A null result aborts before any request: the dialog is dismissed and confirm is enabled
        // again.
        if (newParam == null) {
            dismissProgressDialog();
            showToast(getString(R.string.exception_getdata));
            confirmBtn.setEnabled(true);
            return;
        }

        params.put("data",newParam);
        params.put("type",Constans.MSG_UPDATE_SETTLEMENT_CARD_TYPE);
        try {
            // This overload posts imageFile under the part name cardPic and can throw IOException,
            // which the catch below handles by enabling confirm again.
            OkHttpClientManager.postAsyn(ApiUtil.update_settlement_account,imageFile, name, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            dismissProgressDialog();
                            showToast(getString(R.string.network_err));
                            confirmBtn.setEnabled(true);
                        }

                        @Override
                        public void onResponse(JsonHeader response) {
                            dismissProgressDialog();
                            confirmBtn.setEnabled(true);
                            LogUtils.d("result = " + response.toString());
                            LogUtils.d("updateSettleAccount : changeCard = " + response.getHeader().getErrMsg());
                            // On success the cached photo is deleted and HomeActivity is opened
                            // with CLEAR_TOP and NEW_TASK so earlier screens above it are cleared;
                            // this activity then finishes.
                            if (response.getHeader().getSucceed()) {
                                showToast(response.getHeader().getErrMsg());
                                if (null != imageFile) {
                                    imageFile.delete();
                                }

                                //切换到主页
                                Intent intent = new Intent(mContext, HomeActivity.class);
                                //清除之前的所有界面
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                showToast(response.getHeader().getErrMsg());
                            }
                        }
                    }
                    ,ApiUtil.update_settlement_account);
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
            confirmBtn.setEnabled(true);
        }


    }


    /**
     * fileCamera is set in onStart; imageFile is set after a scan and read by confirm and by the
     * upload.
     */
    File fileCamera;
    File imageFile = null;
    Bundle mBundle = null;

    /**
     * nextInt(9) gives digits 0 to 8, so 9 never appears; for length 4 a result looks like "0372",
     * and a length of zero or less gives "".
     */
    public static String createRandom(int length)  //length表示生成字符串的长度
    {
        Random random= new Random();
        String retStr = "";
        for (int i=0; i<length;i++)
        {
            retStr += random.nextInt(9);
        }
        return retStr;
    }
    String nowPath = "";
    @Override
    protected void onStart() {
        super.onStart();
        fileCamera = new File(getCacheDir(), "albeza");
        if (!fileCamera.exists()) {
            fileCamera.mkdirs();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }
}
