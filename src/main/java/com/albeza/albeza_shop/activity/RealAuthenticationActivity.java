/*
 * Runs the real-name check for a bank card whose number and amount arrive in the launch bundle:
 * the user enters name, ID number and phone, asks for an SMS code, then submits everything for
 * verification. Asking for a code creates the order number that the verification request later
 * sends again, so a code must be requested before submission or orderNo goes out as null. Both
 * buttons share one 60-second countdown that disables the code button and restores it when the
 * countdown ends or the screen stops. Verification fields are packed by AllUtils.setReqParam into
 * a data field and posted, and success moves on to SignActivity with the same bundle after two
 * seconds.
 */
package com.albeza.albeza_shop.activity;

import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.box.alipay.TimeUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Base64;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * 实名认证页面
 *
 */
public class RealAuthenticationActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private LeftRightText lrt_cardNo;
    private LabelEditText lrt_name;
    private LabelEditText lrt_idCardNo;
    private LabelEditText lrt_phone;
    private EditText et_smsCode;
    private Button btn_getSmsCode;
    private Button btn_startTesting;
    /**
     * Card number from the bundle, shown masked and sent unmasked in both requests.
     */
    private String cardNo;
    /**
     * Null until the first SMS request builds it, and replaced by a new value on each later
     * request.
     */
    private String orderNO;
    private String money;
    private Map<String, String> cardInfo;
    /**
     * Counts down 60 s in 1 s steps; the code button shows the seconds left and is enabled again
     * in onFinish.
     */
    private CountDownTimer mCountDownTimer;      //定时器
    private CustomDialog mCustomDialog;
    /**
     * True only until the first SMS request, so the first request asks for smsType sms and every
     * later one in this activity asks for vsms.
     */
    private boolean isSms = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_authentication;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        lrt_cardNo = getViewById(R.id.lrt_card_no);
        lrt_name = getViewById(R.id.lrt_name);
        lrt_idCardNo = getViewById(R.id.lrt_id_card_no);
        lrt_phone = getViewById(R.id.lrt_phone);
        et_smsCode = getViewById(R.id.et_sms_code);
        btn_getSmsCode = getViewById(R.id.btn_get_sms_code);
        btn_startTesting = getViewById(R.id.btn_start_testing);
        cardNo = bundle.getString("cardNo");
        money = bundle.getString("amount");
        lrt_cardNo.setRightText(CardTools.hideCardNumWithStar(cardNo));
        // Integer division in onTick shows whole seconds, for example 59999 ms left gives "59s".
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_getSmsCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                btn_getSmsCode.setText(getString(R.string.auth_code));
                btn_getSmsCode.setEnabled(true);
            }
        };
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_getSmsCode.setOnClickListener(this);
        btn_startTesting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //获取验证码
            case R.id.btn_get_sms_code:
                // The pattern takes exactly 11 digits starting with 1, for example 13800000000;
                // anything else only shows a toast and starts no timer.
                if (ABRegUtil.isRegiest(lrt_phone.getEditContent(), "^[1][0-9]\\d{9}$")) {
                    mCountDownTimer.start();
                    btn_getSmsCode.setEnabled(false);
                    userSmsValidateApi();
                } else {
                    showToast("请输入正确手机号");
                }
                break;
            case R.id.btn_start_testing:
                // Submission also restarts the shared countdown, so the code button stays locked
                // while verification runs.
                if (checkWidget()) {
                    btn_getSmsCode.setEnabled(false);
                    mCountDownTimer.start();
                    verifyUserApi();
                }
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void userSmsValidateApi() {
        // Order number is the current time to the second plus three random digits, for example
        // 20240101120000 followed by 042, and verifyUserApi reuses it.
        orderNO = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + createRandom(3);
        Map<String, String> params = ApiUtil.getParams();
        params.put("bizCode", "00");
        params.put("bizName", "PURCHASE");
        params.put("orderNo", orderNO);
        params.put("amount", money);
        params.put("cardNo", cardNo);
        params.put("mobile", lrt_phone.getEditContent());
        params.put("type", "100031");
        if (isSms) {
            params.put("smsType",  "sms");
            isSms = false;
        } else {
            params.put("smsType",  "vsms");
        }
        params.put("merchantNo", UserData.getInstance().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.ver_mobile_code_url, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {
            @Override
            public void onError(Request request, Exception e) {
                // Cancelling stops the ticks, and the explicit onFinish call restores the button
                // text and enables it so the user can retry at once.
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
                showToast("网络错误");
            }

            @Override
            public void onResponse(JsonHeader response) {
                // A failed header only shows the server message; the countdown keeps running.
                if (!response.getHeader().getSucceed()) {
                    showToast(response.getHeader().getErrMsg());
                }
            }
        }, ApiUtil.ver_mobile_code_url);
    }

    /**
     * 认证检测
     */
    private void verifyUserApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("cardNo", cardNo);
        paramMap.put("mobileNo", lrt_phone.getEditContent());
        // The merchant number is read from saved user data here, while the SMS request takes it
        // from the in-memory UserData instance.
        paramMap.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        paramMap.put("orderNo", orderNO);
        paramMap.put("bizName", "PURCHASE");
        paramMap.put("verifyCode", et_smsCode.getText().toString().trim());
        // Only a lowercase x is changed, so an ID ending in x is sent with an uppercase X.
        paramMap.put("idCred", lrt_idCardNo.getEditContent().replace("x", "X"));
        paramMap.put("name", lrt_name.getEditContent());
        // HashMap gives no fixed iteration order, so the key=value& pairs can appear in any order,
        // and the string always ends with a trailing ampersand.
        String temp = "";
        Iterator iter = paramMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            temp += (String) entry.getKey() + "=" + (String) entry.getValue() + "&";
        }
        // A null result means the data could not be built; the dialog is closed and nothing is
        // posted.
        String data = AllUtils.setReqParam(temp, paramMap);
        if (data == null) {
            dismissProgressDialog();
            showToast(getString(R.string.exception_getdata));
            return;
        }
        params.put("data", data);
        params.put("type", "100031");
        OkHttpClientManager.postAsyn(ApiUtil.ver_user_url, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast("网络错误");
            }

            @Override
            public void onResponse(JsonHeader response) {
                dismissProgressDialog();
                // On success the toast shows first, then a Handler on the main thread opens
                // SignActivity after 2000 ms, passes on the received bundle and closes this
                // screen.
                if (response.getHeader().getSucceed()) {
                    showToast("认证成功");
                    //紧接着调起签约
                    // 2秒后页面跳转
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goActivity(SignActivity.class, bundle);
                            finish();
                        }
                    }, 2000);
                } else {
                    // On failure a one-button dialog shows the server message in red and stays
                    // until the user confirms.
                    mCustomDialog = new CustomDialog(mContext);
                    mCustomDialog.setTitles("温馨提示");
                    mCustomDialog.setMessage(response.getHeader().getErrMsg(), getResources().getColor(R.color.red));
                    mCustomDialog.setOneButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCustomDialog.dismiss();
                        }
                    });
                    mCustomDialog.show();
                }
            }
        }, ApiUtil.ver_user_url);
    }

    /**
     * Checks name, ID number, phone and SMS code in that order and reports only the first problem
     * it finds.
     */
    private boolean checkWidget() {
        if (TextUtils.isEmpty(lrt_name.getEditContent())) {
            showToast("请输入持卡人姓名");
            return false;
        } else if (CardTools.getInstance().checkCard(lrt_idCardNo.getEditContent())) {
            showToast("请输入正确身份证号");
            return false;
        } else if (!ABRegUtil.isRegiest(lrt_phone.getEditContent(), "^[1][0-9]\\d{9}$")) {
            showToast("请输入正确手机号");
            return false;
        } else if (TextUtils.isEmpty(et_smsCode.getText().toString())) {
            showToast("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * Appends an MD5 of the parameter string (without its last ampersand) as sign, then encrypts
     * the result in chunks of 117 characters and joins the Base64 text of each chunk with
     * "&data=".
     */
    private static String setReqParam(String temp, Map<String, String> reqaram) {
        ArrayList<String> mReqaram;
        mReqaram = new ArrayList<String>();
        String temps = temp.substring(0, temp.length() - 1);
        String md5 = Md5.encode(temps);
        String aa = temp + "sign=" + md5;
        int allDataSize = aa.length();
        // Chunk count rounds up, for example 250 characters gives 250 / 117 = 2 with remainder 16,
        // so 3 chunks covering 0–117, 117–234 and 234–250.
        int forSize = (allDataSize) / 117;
        LogUtils.d("forSize=" + forSize);
        LogUtils.d("allDataSize % 117=" + allDataSize % 117);
        if (allDataSize % 117 > 0) {
            forSize = allDataSize / 117 + 1;
        }
        LogUtils.d("forSize2=" + forSize);
        String[] allDatas = new String[forSize];
        String[] md5base64Datas = new String[forSize];
        String tempResult = "";
        for (int i = 0; i < forSize; i++) {
            // The last chunk runs to the end of the string, so it can be shorter than 117
            // characters.
            if (i == forSize - 1) {
                allDatas[i] = aa.substring(i * 117, allDataSize);
            } else {
                allDatas[i] = aa.substring(i * 117, (i + 1) * 117);
            }
            try {
                // If encrypting a chunk throws, only the stack trace is printed and that chunk's
                // slot stays null.
                md5base64Datas[i] = Base64.encode(EncRSA.EncPass(allDatas[i]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (i == 0) {
                tempResult = md5base64Datas[0];
            } else {
                // The first chunk starts the result, and each later chunk is added after "&data=".
                tempResult = tempResult + "&data=" + md5base64Datas[i];
            }
            mReqaram.add(md5base64Datas[i]);
        }
        LogUtils.d("tempResult=" + tempResult);
        return tempResult;
    }

    /**
     * Builds num decimal digits from a fresh Random, for example num 3 can give "042"; leading
     * zeros are kept because digits are added as text.
     */
    public static String createRandom(int num) {
        Random random = new Random();
        String temp = "";
        for (int i = 0; i < num; i++) {
            temp += random.nextInt(10);
        }
        return temp;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen ends any running countdown and runs onFinish, so the code button is
        // reset when the user returns.
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }
}
