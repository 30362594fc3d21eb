/*
 * Lets a merchant request a terminal device. The screen loads the available terminal types into a
 * spinner and pre-fills the area and street address from a one-shot location fix. It sends an SMS
 * code to the entered phone and posts the application. Shared state ties the steps together:
 * getDeviceTypeApi stores terminalInfo, and initTerminalData or the spinner turns it into
 * terminalId. onClick then reads phone and smsCode from the inputs before either request is sent.
 * The form can only be submitted once the type list has arrived, because terminalId stays empty
 * until then and the submit check rejects it.
 */
package com.albeza.albeza_shop.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TerminalInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDeviceActivity extends BaseActivity implements View.OnClickListener{
  private TitleBar titleBar;
  private Spinner spinner;
  private EditText et_address, et_phone, et_smsCode;//输入地址，手机号，验证码
  private TextView areaTv, locateTv;
  /**
   * phone and smsCode are re-read from the inputs on every button tap. terminalId holds the chosen
   * type's hp_id as a string and stays null until the type list loads.
   */
  private String smsCode, phone, terminalId;
  private Button btn_getCode;//获取验证码按钮
  private CountDownTimer mCountDownTimer;
  /**
   * The parsed type list, which stays null until getDeviceTypeApi succeeds. Spinner positions
   * index directly into its body list.
   */
  private TerminalInfo terminalInfo;

  @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_devices;
    }

    @Override
    protected void initView() {
      titleBar = getViewById(R.id.titleBar);
      spinner = getViewById(R.id.spinner);
      et_address = getViewById(R.id.et_address);
      et_phone = getViewById(R.id.et_phone);
      et_smsCode = getViewById(R.id.et_sms_code);
      btn_getCode = getViewById(R.id.btn_get_sms_code);
      areaTv = getViewById(R.id.tv_apply_area);
      locateTv = getViewById(R.id.tv_apply_locate);

      // The countdown runs for 60000 ms with 1000 ms ticks, so the button shows the remaining
      // seconds: with 59000 ms left it reads "(59)". onFinish restores the white label text and
      // re-enables the button.
      mCountDownTimer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          btn_getCode.setText("(" + (millisUntilFinished / 1000) +")");
        }

        @Override
        public void onFinish() {
          btn_getCode.setTextColor(getResources().getColor(R.color.white));
          btn_getCode.setText("获取验证码");
          btn_getCode.setEnabled(true);
        }
      };

        // The client must exist before initLocation, which calls setLocOption on it. The listener
        // is registered before start so that the first fix reaches MyLocationListener.
        mLocationClient = new LocationClient(getApplicationContext());
        initLocation();
        mLocationClient.registerLocationListener(myListener);
        if(!mLocationClient.isStarted()){
            mLocationClient.start();
        }
    }

    @Override
    protected void eventOnClick() {
      titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
        @Override
        public void onClick(View v) {
          goActivity(ApplyRecordActivity.class);
        }
      });
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
          // The position maps to the same index in terminalInfo's body, because initTerminalData
          // builds the adapter's names in body order.
          terminalId = terminalInfo.getBody().get(position).getHp_id() + "";
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
      });
      setViewOnclickListener(R.id.btn_get_sms_code,this);
      setViewOnclickListener(R.id.btn_commit,this);
      setViewOnclickListener(R.id.tv_apply_locate,this);

      // The type list is requested once, when the listeners are attached. Until it answers, the
      // spinner is empty.
      getDeviceTypeApi();
    }

  /**
   * This only acts on a non-empty body. It preselects the first type's id, so a user who never
   * touches the spinner still submits a valid productType. An empty body leaves terminalId unset,
   * and submitting then shows the "select device" toast.
   */
  private void initTerminalData() {
    if (terminalInfo.getBody() != null && terminalInfo.getBody().size() > 0) {
      terminalId = terminalInfo.getBody().get(0).getHp_id()+"";
      ArrayList<String> data_list = new ArrayList<String>();
      for (int i = 0; i < terminalInfo.getBody().size(); i++) {
        data_list.add(terminalInfo.getBody().get(i).getHp_name());
      }
      ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data_list);
      spinner.setAdapter(arrAdapter);
    }
  }

  /**
   * A header whose succeed flag is false shows the server's errMsg. A body that fails to parse, or
   * a missing header, lands in the catch and shows the generic data-error toast.
   */
  private void getDeviceTypeApi() {
    showProgressDialog();
    Map<String, String> params = ApiUtil.getParams();
    params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
    OkHttpClientManager.postAsyn(ApiUtil.get_terminal_type, params, new OkHttpClientManager.ResultCallback<String>() {
      @Override
      public void onError(Request request, Exception e) {
        dismissProgressDialog();
        showToast(getString(R.string.network_err));
      }

      @Override
      public void onResponse(String response) {
        dismissProgressDialog();
        LogUtils.d("getDeviceTypeApi response = " + response);
        try {
          terminalInfo = new Gson().fromJson(response, TerminalInfo.class);
          if (!terminalInfo.getHeader().getSucceed()) {
            showToast(terminalInfo.getHeader().getErrMsg());
          } else {
            initTerminalData();
          }
        } catch (Exception e) {
          e.printStackTrace();
          showToast(getString(R.string.exception_getdata));
        }
      }
    });
  }

  //获取验证码
  public void getCaptchaApi(){
    // phone must already be set by onClick. The hmac is the MD5 of the phone followed by a fixed
    // suffix. Every failure path (network error, succeed false, bad JSON) calls
    // finishCountDownTimer, so the button becomes usable again at once instead of after 60
    // seconds.
    Map<String, String> params = ApiUtil.getParams();
    params.put("mobile_no", phone);
    params.put("type",Constans.MSG_APPLY_DEVICE_TYPE);//验证码类型
    params.put("service_type","1");
    params.put("hmac", Md5.encode(phone+"YOUR_HMAC_SALT"));
    NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {
      @Override
      public void onError(String url, Exception exception) {
        dismissProgressDialog();
        LogUtils.d("registerApi onError : ");
        showToast(getString(R.string.network_err));
        finishCountDownTimer();
      }

      @Override
      public void onResponse(String response) {
        dismissProgressDialog();
        LogUtils.d("register : onResponse = " + response);
        JSONObject object = null;
        try {
          object = new JSONObject(response).getJSONObject("header");
          if(object.getBoolean("succeed")){
            showToast("获取验证码成功");
          }else{
            showToast(object.getString("errMsg"));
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

  /**
   * cancel alone does not invoke onFinish, so it is called by hand to restore the button's text,
   * color and enabled state.
   */
  private void finishCountDownTimer() {
    mCountDownTimer.cancel();
    mCountDownTimer.onFinish();
  }

  //申请设备接口
  private void applyTerminalApi() {
    Map<String, String> params = ApiUtil.getParams();
    params.put("code", smsCode);
    params.put("mobile", phone);
    params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
    params.put("productType", terminalId);
    // The address sent is the located area text with the trimmed street text appended directly,
    // with no separator. If the area label was never filled by a location fix, only its initial
    // text precedes the street.
    params.put("address", areaTv.getText().toString() + et_address.getText().toString().trim());
    OkHttpClientManager.postAsyn(ApiUtil.apply_terminal_api, params, new OkHttpClientManager.ResultCallback<String>() {
      @Override
      public void onError(Request request, Exception e) {
        LogUtils.d("onError : ");
        showToast(getString(R.string.network_err));
      }

      @Override
      public void onResponse(String response) {
        LogUtils.d("getCaptcha : response = " + response);
        try {
          // errMsg is shown whether or not the call succeeded. Only a successful header closes the
          // screen.
          JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
          showToast(header.getHeader().getErrMsg());
          if(header.getHeader().getSucceed()){
            finish();
          }
        } catch (Exception e) {
          e.printStackTrace();
          showToast(getString(R.string.exception_getdata));
        }
      }
    });

  }

  //百度定位
  public LocationClient mLocationClient = null;
  /**
   * The listener is built when the activity is constructed, so it already exists when initView
   * registers it.
   */
  public BDLocationListener myListener = new MyLocationListener();
  /**
   * The province and street detail from the latest network fix.
   */
  String province = "",address = "";

  public class MyLocationListener implements BDLocationListener {

      @Override
      public void onReceiveLocation(BDLocation location) {
          StringBuffer sb = new StringBuffer(256);
          // A GPS fix only appends to the local buffer and leaves the form untouched. Only a
          // network fix fills the area and address fields.
          if (location.getLocType() == BDLocation.TypeGpsLocation){//GPS定位结果
              sb.append("addr : ");
              sb.append(location.getAddrStr());
          }else if (location.getLocType() == BDLocation.TypeNetWorkLocation){//网络定位结果
              sb.append("addr : ");
              sb.append(location.getAddrStr());
              province = location.getProvince();
              // Only the first matching suffix kind is removed, and replace strips every
              // occurrence of it: "广东省" becomes "广东", and a municipality such as "北京市" becomes
              // "北京".
              if (province.contains("省")) {
                province = province.replace("省", "");
              }else if ( province.contains("市")) {//直辖市的省份后面带市
                province = province.replace("市", "");
              }
              areaTv.setText(province + location.getCity() + location.getDistrict());
              // The street detail is whatever follows the district name inside the full address.
              // For "…广州市天河区体育西路" with district "天河区" it is "体育西路". If the district is null or not
              // found, the whole address string is used. Hyphens are then removed.
              String addrStr = location.getAddrStr() == null ? "" : location.getAddrStr();
              String district = location.getDistrict();
              int start = district == null ? -1 : addrStr.indexOf(district);
              address = start < 0 ? addrStr : addrStr.substring(start + district.length());
              address = address.replace("-", "");
              et_address.setText(address);
          }
          // The client stops after any result, so the 1000 ms scan span yields a single fix per
          // start. Tapping the locate label starts a new one.
          mLocationClient.stop();
      }
  }

  private void initLocation(){
      LocationClientOption option = new LocationClientOption();
      option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
      );
      option.setCoorType("bd09ll");//设置返回的定位结果坐标系
      // A 1000 ms request interval. The listener still stops the client after the first result.
      int span=1000;
      option.setScanSpan(span);//设置发起定位请求的间隔
      option.setIsNeedAddress(true);//需要地址信息
      option.setOpenGps(true);//使用gps
      option.setLocationNotify(true);//gps有效时按频率输出GPS结果
      option.setIsNeedLocationDescribe(true);//需要位置语义化结果
      option.setIsNeedLocationPoiList(true);//需要POI结果
      option.setIgnoreKillProcess(false);
      option.SetIgnoreCacheException(false);
      option.setEnableSimulateGps(false);
      mLocationClient.setLocOption(option);
  }

  @Override
  protected void onDestroy() {
    // The listener is unregistered and the client stopped before super.onDestroy, so no later fix
    // writes into this screen's views.
    if (mLocationClient != null) {
      mLocationClient.unRegisterLocationListener(myListener);
      mLocationClient.stop();
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_apply_locate://定位
        // The client only starts when it is not running. Because the listener stops it after each
        // fix, every tap produces one fresh fill.
        if(!mLocationClient.isStarted()){
          mLocationClient.start();
        }
       break;
      case R.id.btn_get_sms_code://获取验证码
        phone = et_phone.getText().toString().trim();
        // The pattern accepts exactly 11 digits whose first digit is 1.
        if(!ABRegUtil.isRegiest(phone, "^[1][0-9]\\d{9}$")){
          showToast("请输入正确手机号");
          return;
        }
        // The button is disabled and the timer started before the request goes out, so repeated
        // taps cannot send several codes. The failure callbacks undo this.
        btn_getCode.setEnabled(false);
        mCountDownTimer.start();
        getCaptchaApi();
        break;
      case R.id.btn_commit://申请
        // The checks run in order: phone, code, address text, then selected type. The first one
        // that fails shows its toast and nothing is sent.
        phone = et_phone.getText().toString().trim();
        smsCode = et_smsCode.getText().toString().trim();
        if(!ABRegUtil.isRegiest(phone, "^[1][0-9]\\d{9}$")){
          showToast("请输入正确手机号");
          return;
        }
        if(TextUtils.isEmpty(smsCode)){
          showToast("请输入验证码");
          return;
        }
        if(TextUtils.isEmpty(et_address.getText().toString())){
          showToast("请输入地址");
          return;
        }
        if (TextUtils.isEmpty(terminalId)) {
          showToast("请选择要申请的设备");
          return;
        }
        applyTerminalApi();
        break;
    }

  }
}
