/*
 * Login screen that gets the server's login public key when the app has none, RSA-encrypts the
 * typed password with it, posts the login, saves the returned profile and opens the clerk or home
 * screen. initView fills in saved credentials and, if MyApplication.publicKey is empty, starts
 * getPubDataApi with isFirst set. A login tap with no key clears isFirst, so that fetch goes on
 * into loginApi. The key response also carries update info, which isUpDataApp checks first. For
 * one package build, login goes on to isShowCustomerApi before navigating, and onDestroy cancels
 * pending requests by their URL tags.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.LoginModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.AppUpdateUtil;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.GuideView;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆 界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference keys for the last successful account and typed password; initView reads them back
     * to fill in the two fields.
     */
    private static final String PHONE = "phone";
    private static final String PWD = "pwd";

    private EditText et_phone;
    private EditText et_pwd;
    private ImageView eyeImage;
    private ImageView logoImage;
    private ImageView delAllImage;//清空账号
    private View phone_line;
    private View pwd_line;
    private UserData userData;
    private String phone;
    private String pwd;
    /**
     * RSA-encrypted form of pwd made in loginApi; it is posted as the password parameter and saved
     * to UserData after a successful login.
     */
    private String encPwd;
    /**
     * Read in getPubDataApi's success branch: true only for the fetch started from initView, while
     * onClick sets it false before its own fetch so that fetch continues into loginApi.
     */
    private boolean isFirst;// 进入时没有公钥，获取公钥后不自动登录

    /**
     * Runtime permissions requested once from initView through setPermission, under request code
     * 100.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
    };
    private GuideView guideView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public boolean isShowCustomView() {
        return false;
    }

    @Override
    protected void initView() {
        setPermission();
        // Core-merchant values are reset on every entry so an earlier session's values are not
        // left in place; a successful login writes them again.
        PreferenceUtils.saveParam("customerphonekey","");
        PreferenceUtils.saveParam("merchantnokey","");
        PreferenceUtils.saveParam("customerkey",false);
        et_phone = (EditText) getViewById(R.id.et_phone);
        et_pwd= (EditText) getViewById(R.id.et_pwd);
        eyeImage= (ImageView) getViewById(R.id.login_eye);
        logoImage= (ImageView) getViewById(R.id.logo_iv);
        delAllImage= (ImageView) getViewById(R.id.iv_del_all);
        phone_line=getViewById(R.id.phone_line);
        pwd_line=getViewById(R.id.pwd_line);
        String phone = PreferenceUtils.getStringParam(PHONE);
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
        }
        String pwd = PreferenceUtils.getStringParam(PWD);
        if (!TextUtils.isEmpty(pwd)) {
            et_pwd.setText(pwd);
        }
        // Only this path fetches the key without logging in afterwards; the fields may already be
        // filled from preferences, but the user still has to tap login.
        if(TextUtils.isEmpty(MyApplication.publicKey)){
            isFirst=true;
            getPubDataApi();//获取公钥
        }
        LogUtils.d(" registerID = JPushInterface.getRegistrationID(mContext)="+ JPushInterface.getRegistrationID(mContext));
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_login, this);
        setViewOnclickListener(R.id.tv_register, this);
        setViewOnclickListener(R.id.tv_forget_pwd, this);
        setViewOnclickListener(R.id.login_eye, this);
        setViewOnclickListener(R.id.logo_iv, this);
        delAllImage.setOnClickListener(this);

        // Focusing the phone field gives the soft keyboard a target before the delayed show below.
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);
        et_phone.requestFocus();

        //输入法自动弹出
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_phone, 0);
            }

        }, 300);//时间为0.3秒
        // The clear-all icon is visible only while the phone field has focus, and the underline
        // turns blue to mark the active field.
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    delAllImage.setVisibility(View.VISIBLE);
                    phone_line.setBackgroundColor(getResources().getColor(R.color.blue));
                }else{
                    delAllImage.setVisibility(View.GONE);
                    phone_line.setBackgroundColor(getResources().getColor(R.color.bottom_line_color_2));
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    pwd_line.setBackgroundColor(getResources().getColor(R.color.blue));
                }else{
                    pwd_line.setBackgroundColor(getResources().getColor(R.color.bottom_line_color_2));
                }
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged also fires on deletion; empty text returns early.
                if(TextUtils.isEmpty(s)){
                    return;
                }
                //判断是不是输入了至少11个字符
                if(s.length()>10){
                    getAppType(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.iv_del_all://清空
                et_phone.setText("");
                break;
            case R.id.login_eye:
                // The eye icon's selected state tracks whether the password is shown; each tap
                // flips it, and of the two setInputType calls the second one is the type left in
                // place.
                boolean isCheck=eyeImage.isSelected();
                if(isCheck){
                    eyeImage.setSelected(false);
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    eyeImage.setSelected(true);
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.btn_login:
                // Trimmed values are kept in fields because loginApi may run later, from the
                // public-key callback, and reads them then.
                phone = et_phone.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    showToast("请输入账号");
                }else if (TextUtils.isEmpty(MyApplication.publicKey)) {
                    isFirst=false;
                    getPubDataApi();
                } else {
                    loginApi();
                }
                break;
            case R.id.tv_register://注册账号
                bundle = new Bundle();
                bundle.putString("intent_flag", "register");
                goActivity(RegisterActivity.class, bundle);
                break;
            case R.id.tv_forget_pwd://忘记密码
                bundle = new Bundle();
                bundle.putString("intent_flag", "reset_pwd");
                goActivity(RegisterActivity.class, bundle);
                break;
        }
    }

    /**
     * 密码框输入"#*apptype*#"时,进入版本切换页面
     */
    public void getAppType(String s){
        // The whole field must equal the code exactly; clearing the field before leaving means it
        // does not hold the code when the user returns.
        if("#*apptype*#".equals(s)){
            et_pwd.setText("");
            goActivity(TestUpdateIPAct.class);
        }
    }


    private void loginApi() {
        // Runs before the password check, so even an attempt with an empty password clears the
        // stored user info.
        UserData.removeUserInfo();
        if (TextUtils.isEmpty(pwd)) {
            showToast("密码不能为空!");
            return;
        }
        showProgressDialog();
        try {
            // If encryption throws, only the stack trace is printed and the request still goes out
            // with whatever encPwd currently holds.
            encPwd = EncRSA.EncPass(pwd);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Map<String, String> params =ApiUtil.getParams();
        params.put("mobile", phone);
        params.put("password", encPwd);

        showProgressDialog();
        // The last argument is the tag that onDestroy passes to OkHttpClientManager.cancel.
        OkHttpClientManager.postAsyn(ApiUtil.login_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("login  onError : ");
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("login : onResponse = " + response);
                dismissProgressDialog();
                try{
                    // A parse failure or a missing header or body is caught below and shows the
                    // generic data-error toast instead of crashing.
                    LoginModel loginModel = new Gson().fromJson(response, LoginModel.class);
                    if(!loginModel.getHeader().getSucceed()){
                        showToast(loginModel.getHeader().getErrMsg());
                    }else{
                        LoginModel.BodyEntity body = loginModel.getBody();
                        //保存到sp
                        userData = UserData.getInstance();
                        userData.setUserId(body.getUser_id());
                        userData.setUserName(body.getUser_name());
                        userData.setMerchantName(body.getMerchantName());
                        userData.setPhone(body.getMobilephone());
                        userData.setMerStatus(body.getMerStatus());

                        // Both forms of the password are stored; the typed one is read again from
                        // the field rather than taken from pwd.
                        userData.setPwd(encPwd);
                        userData.setDecPwd(et_pwd.getText().toString().trim());
                        userData.setMerchantNo(body.getEntity_id());
                        userData.setManage(body.getManage());
                        userData.setBp_type(body.getBp_type());
                        userData.setPay_pwd(body.isPay_pwd());

                        //以下两个包名之外才显示以下功能
                        if(!"com.albeza.albeza_shop_zhzf".equals(getPackageName())
                                &&!"com.albeza.albeza_shop_zhf".equals(getPackageName())){
                            userData.setShowSuperPush(body.getShowSuperPush());
                            userData.setRecommendedSource(body.getRecommendedSource());
                            userData.setSuperPushMsg(body.getSuperPushMsg());
                            userData.setShowMyCard(body.getShowMyCard());
                        }

                        userData.setSuperPushBpId(body.getSuperPushBpId());
                        userData.setAgentNo(body.getAgentNo());
                        userData.setParentNode(body.getParentNode());
                        userData.setCmAgentNo(body.getCmAgentNo());
                        userData.setAgentControl(body.getAgentControl());
                        userData.setNewFlag(body.getNewFlag());
                        userData.setPerAgent(body.getPerAgent());
                        userData.setHpId(body.getHpId());
                        userData.setUserCode(body.getUserCode());
                        userData.setAlly(body.getAlly());
                        userData.saveUserInfo();

                        // These are the values initView reads on the next visit to fill in the
                        // form.
                        PreferenceUtils.saveParam(PHONE, userData.getPhone());
                        PreferenceUtils.saveParam(PWD, userData.getDecPwd());
                        //登陆成功，放用户手机号的sp值
                        PreferenceUtils.saveParam("customerphonekey",userData.getPhone());
                        //登陆成功，放商户号的sp值
                        PreferenceUtils.saveParam("merchantnokey",userData.getMerchantNo());
                        //请求服务器判断是否已经是核心商户
                        if("com.albeza.albeza_shop_zhzf".equals(getPackageName())){
                            isShowCustomerApi();
                        }else{
                            PreferenceUtils.saveParam("customerkey",false);
                            // A manage value of "2" goes to the clerk screen; any other value,
                            // null included, goes to the home screen.
                            if ("2".equals(userData.getManage())) {//如果当前登录的是店员
                                goActivity(ClerkActivity.class);
                            } else {
                                goActivity(HomeActivity.class);
                            }
                            finish();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        },ApiUtil.login_url);

    }

    private void getPubDataApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("appType", ConfigPorperties.getInstance().getAppNo());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_pub_data, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("getPubData  onError : "+e);
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("response  : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject headerJson = jsonObject.getJSONObject("header");
                    boolean isSuccess = headerJson.getBoolean("succeed");
                    // downFlag is read as an int and stored as a string; isUpDataApp treats any
                    // non-empty value other than "0" as needing an update.
                    if (isSuccess) {
                        AppUpdateUtil.downFlag = String.valueOf(jsonObject.getInt("downFlag"));
                        AppUpdateUtil.downloadUrl = jsonObject.getString("downloadUrl");
                        AppUpdateUtil.verDesc = jsonObject.getString("verDesc");//版本描述
                        // Once this is set, later login taps skip the fetch and go straight to
                        // loginApi.
                        MyApplication.publicKey = jsonObject.getString("loginPubkey");//公钥
                        String lowestVersion=jsonObject.getString("lowestVersion");//最低版本
                        String version=jsonObject.getString("version");//最高版本
                        //先检查是否需要更新app
                        boolean isNeedUpdata=isUpDataApp();
                        // When an update is needed the login is not continued, even if the user
                        // tapped login; the update flow started in isUpDataApp takes over.
                        if (!isNeedUpdata) {
                            dismissProgressDialog();
                            if(!isFirst){
                                loginApi();
                            }
                        } else {//更新app
                            dismissProgressDialog();
                        }
                    } else {
                        showToast(headerJson.getString("errMsg"));
                        dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        },ApiUtil.get_pub_data);
    }

    /**
     * 判断谁是核心商户
     */
    private void isShowCustomerApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo",userData.getMerchantNo());
        if("com.albeza.albeza_shop_zhzf".equals(getPackageName())){
            params.put("activityNo", "022");
        }
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.show_customer_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject headerJson = jsonObject.getJSONObject("header");
                    boolean isSuccess = headerJson.getBoolean("succeed");
                    // The header's succeed flag is itself the answer: success marks a core
                    // merchant, failure clears the flag, and both cases go on to the same
                    // navigation.
                    if (isSuccess) {
                        //当是核心商户
                     PreferenceUtils.saveParam("customerkey",true);
                    }else{
                        PreferenceUtils.saveParam("customerkey",false);
                    }
                    if ("2".equals(userData.getManage())) {//如果当前登录的是店员
                        goActivity(ClerkActivity.class);
                    } else {
                        goActivity(HomeActivity.class);
                    }
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }

            }
        },ApiUtil.show_customer_url);
    }

    /**
     * 检查是否需要升级APP，需要时弹出更新
     * @return 是否需要升级
     */
    private boolean isUpDataApp() {
        boolean isNeedUpdate = false;
        // Example: downFlag "1" starts the update and returns true; "0" or an empty value returns
        // false with no update.
        if(!TextUtils.isEmpty(AppUpdateUtil.downFlag)&&!"0".equals(AppUpdateUtil.downFlag)){
            isNeedUpdate = true;
            AppUpdateUtil.doNewVersionUpdate(mContext);
        }
        return isNeedUpdate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cancel uses the same URL tag given to the matching postAsyn, so requests still in
        // flight are cancelled when the screen is destroyed.
        OkHttpClientManager.cancel(ApiUtil.login_url);
        OkHttpClientManager.cancel(ApiUtil.get_pub_data);
        OkHttpClientManager.cancel(ApiUtil.show_customer_url);
    }

    private void setPermission() {
        try{
            // The listener is a static field of CheckPermissionUtil and is set before
            // checkPermission; success needs no action, and denial only shows a toast while login
            // stays usable.
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            };
            CheckPermissionUtil.checkPermission(this, PERMISSIONS, getViewById(R.id.layout_login_parent), 100);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // 100 matches the code passed in setPermission; results for other codes are ignored here.
        if(requestCode==100){
            CheckPermissionUtil.verifyPermissions(grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on this screen ends the whole process: user info is removed first, then the process
        // is killed, so nothing after killProcess is expected to run.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {//拦截back键触发退出，关闭app
            // 如果返回按钮按下就直接退出
            UserData.removeUserInfo();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
