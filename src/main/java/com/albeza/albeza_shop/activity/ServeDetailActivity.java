/*
 * Shows the onboarding data a merchant has filed for one service and lets them submit, resubmit or
 * cancel it. The "tag" extra picks the mode: "apply" and "update" load data through
 * reqUpdateServerDetail with device details, while "fail", "checking" and "success" load it
 * through reqServerDetail. A successful response fills the six section lists, and
 * checkoutIsShowRed marks in red each section holding an item with status "2" and sets which
 * buttons show. Tapping a section opens an editor for result with request codes 103 to 106, and
 * onActivityResult puts the returned items into the same list objects. Confirm runs checkUpate,
 * which checks the lists and builds updateparams, then a multipart upload sends the chosen photos
 * together with those fields.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 展示商户某个服务信息
 */

public class ServeDetailActivity extends BaseActivity implements View.OnClickListener {
    /** 提交申请服务，更新服务状态 */
    private String type = "";
    /** true 表示资料未更新，不能提交 */
    private boolean isUpdate = true;
    /** 服务ID */
    private String bpId = "-1";
    /** 展示各版块信息的View */
    private HorizontalItemView photoView, basicView, busView, settleView, rateView, limitView;
    /** 具体服务对应的item信息 */
    private List<ServerPhotoInfo.BodyBean.ItemPhotoBean> listPhotoBean;
    /**
     * Section data from the last successful detail response; each stays null until then, which is
     * why onClick ignores taps on a section that has no data yet.
     */
    private List<ServerPhotoInfo.BodyBean.QuotaListBean> listQuotaListBean;
    private List<ServerPhotoInfo.BodyBean.RateListBean> listRateListBean;
    private ServerPhotoInfo.BodyBean.MerInfoBean merInfoBean;
    private List<ServerPhotoInfo.BodyBean.ManagementBean> listManagementBean;
    private List<ServerPhotoInfo.BodyBean.ItemPrayerBean> listPrayerBean;
    private TextView txtDesorfail;
    private Button btnConfirm, btnCancel;
    /**
     * Device serial from the "ksn" extra; filled only in "apply" and "update" modes and sent as
     * "sn".
     */
    private String ksn = "";
    /**
     * Value from the "scancode" extra, sent as "pasmNo" in "apply" and "update" modes.
     */
    private String scanCode = "";
    /** 商户影像中是否含银行卡 */
    private boolean isCheck = false;
    /** 更新商户信息 */
    Map<String, String> updateparams;
    /**
     * Returned by the photo editor (request 103); checkCardNo turns it into the "cardAccountNo"
     * parameter.
     */
    private String bankNo;
    /**
     * Flag returned by the photo editor; it is passed back to that editor on the next visit and
     * makes checkCardNo send an empty card number.
     */
    private boolean isFailed = false;
    /**
     * Loop holder that getFilesPath reuses for the current photo item.
     */
    private ServerPhotoInfo.BodyBean.ItemPhotoBean photoinfo;
    /**
     * Set by getFilesPath from the photo item whose mri_id is "16"; reqUpdateMerInfo clears it
     * right after calling getFilesPath.
     */
    private String livenessResult = "";
    /** 自动选择通道 */
    private String autoChannel = "";

    @Override
    protected int getLayoutId() {
        // Layout that holds the six section rows, the description text and the confirm and cancel
        // buttons.
        return R.layout.activity_serve_detail;
    }

    @Override
    protected void initView() {
        photoView = (HorizontalItemView) getViewById(R.id.serve_detail_certificate);
        basicView = (HorizontalItemView) getViewById(R.id.serve_detail_basic_info);
        busView = (HorizontalItemView) getViewById(R.id.serve_detail_operate_info);
        settleView = (HorizontalItemView) getViewById(R.id.serve_detail_account_info);
        rateView = (HorizontalItemView) getViewById(R.id.serve_detail_serve_rate);
        limitView = (HorizontalItemView) getViewById(R.id.serve_detail_serve_limit);
        txtDesorfail = (TextView) getViewById(R.id.serve_detail_serve_describe);
        btnConfirm = (Button) getViewById(R.id.serve_detail_serve_confirm);
        btnCancel = (Button) getViewById(R.id.serve_detail_serve_cancel);

        // The mode decides which detail request runs here and, later, which buttons show and which
        // submit request runs; any tag not listed below sends no request.
        type = bundle.getString("tag");
        bpId = bundle.getString("bpid");
        showProgressDialog();
        if ("apply".equals(type)) {//申请
            ksn = bundle.getString("ksn");
            scanCode = bundle.getString("scancode");
            // "apply" and "update" share one request; reqUpdateServerDetail sends isUpgraded "0"
            // for "apply" and "1" for "update".
            reqUpdateServerDetail();
        } else if ("fail".equals(type)) {//打回
            // Rejected data is reloaded by bpId alone, with no device details.
            reqServerDetail();
        } else if ("update".equals(type)) {//更换通道
            ksn = bundle.getString("ksn");
            scanCode = bundle.getString("scancode");
            reqUpdateServerDetail();
        } else if ("checking".equals(type) || "success".equals(type)) {//审核中，审核通过
            // Both review states load the same data; checkoutIsShowRed later hides both buttons
            // for them, so these screens are read-only.
            reqServerDetail();
        }
    }

    @Override
    protected void onStart() {
        // Only passes through to the superclass.
        super.onStart();
    }

    @Override
    protected void eventOnClick() {
        // Every row and both buttons share this activity as listener, and onClick dispatches on
        // the view id.
        photoView.setOnClickListener(this);
        basicView.setOnClickListener(this);
        busView.setOnClickListener(this);
        settleView.setOnClickListener(this);
        rateView.setOnClickListener(this);
        limitView.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The request codes used here (103 to 106) must match the ones onActivityResult handles,
        // or the edited data is dropped. Rate and limit open with goActivity, so nothing is
        // returned from them.
        switch (v.getId()) {
        case R.id.serve_detail_certificate:// 证件信息
            // The photo editor is not opened straight away; reqAutoChannel first fetches the
            // channel and opens the editor only when the response carries one.
            if (null != listPhotoBean) {
                reqAutoChannel();
            }
            break;
        case R.id.serve_detail_basic_info:// 基本信息
            if (null != merInfoBean) {
                // Each branch replaces the bundle field that initView read the extras from, so
                // those extras cannot be read from it after a tap.
                bundle = new Bundle();
                bundle.putSerializable("merinfo", merInfoBean);
                // The basic-info editor also receives listPrayerBean, since that list holds the
                // ID-card and legal-name items (mri_id "6" and "7"). The list it returns under
                // "merinfo" replaces listPrayerBean.
                bundle.putSerializable("account", (Serializable) listPrayerBean);
                bundle.putString("tag", type);
                goActivityForResult(ServerBasicActivity.class, bundle, 104);
            }
            break;
        case R.id.serve_detail_operate_info:// 经营信息
            if (null != listManagementBean) {
                bundle = new Bundle();
                bundle.putSerializable("opetate", (Serializable) listManagementBean);
                bundle.putString("tag", type);
                goActivityForResult(ServerBusActivity.class, bundle, 105);
            }
            break;
        case R.id.serve_detail_account_info:// 结算账户
            if (null != listPrayerBean) {
                bundle = new Bundle();
                bundle.putSerializable("account", (Serializable) listPrayerBean);
                bundle.putString("tag", type);
                // Takes the same listPrayerBean as the basic-info editor; both results write back
                // into that one list.
                goActivityForResult(ServerSettleActivity.class, bundle, 106);
            }
            break;
        case R.id.serve_detail_serve_rate:// 服务费率
            if (null != listRateListBean) {
                bundle = new Bundle();
                bundle.putSerializable("rate", (Serializable) listRateListBean);
                goActivity(ServerFeeActivity.class, bundle);
            }
            break;
        case R.id.serve_detail_serve_limit:// 服务限额
            if (null != listQuotaListBean) {
                bundle = new Bundle();
                bundle.putSerializable("limit", (Serializable) listQuotaListBean);
                goActivity(ServerLimitActivity.class, bundle);
            }
            break;
        case R.id.serve_detail_serve_confirm:// 提交稽核
            // A new map on each press means fields from an earlier press that failed validation
            // are not sent. checkUpate fills it, and both submit methods merge it last.
            updateparams = new HashMap<String, String>();
            if (checkUpate()) {// 资料已完善
                // Only "fail" uses the resubmit API; "checking" and "success" never get here
                // because their confirm button is hidden.
                if ("fail".equals(type)) {
                    reqUpdateMerInfo();
                } else if ("apply".equals(type) || "update".equals(type)) {// 第一次申请或升级,走第一次申请的接口
                    reqUpdateApplyMerInfo();//提交申请
                }
            } else {
                // Same check failing, with different wording: a rejected application was not
                // changed, while a new one was not filled in.
                if ("fail".equals(type)) {
                    showToast(getString(R.string.server_no_update));
                } else {
                    showToast(getString(R.string.server_no_write));
                }
            }
            break;
        case R.id.serve_detail_serve_cancel:// 取消申请
            // Runs with no confirmation; the cancel button is visible only in "fail" mode.
            reqCancelServerDetail();
            break;
        default:
            break;
        }
    }

    /**
     * 请求自动选择通道接口
     */
    private void reqAutoChannel() {
        // Outside "fail" mode only the base parameters are sent; a rejected application also sends
        // merchantNo and bpId.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        if (TextUtils.equals(type, "fail")) {
            params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
            params.put("bpId", bpId);
        }
        NetUtil.getInstance().getAutoChannel(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String url, Exception e) {
                // A network error leaves autoChannel unchanged and does not open the editor.
                dismissProgressDialog();

                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("response  : " + response);
                dismissProgressDialog();
                try {
                    // getJSONObject and getBoolean throw when a key is missing, and the catch
                    // below turns that into the network-error toast.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject headerjson = jsonObject.getJSONObject("header");
                    boolean succeed = headerjson.getBoolean("succeed");
                    String errMsg = headerjson.getString("errMsg");
                    if (succeed) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("body");
                        if (jsonObject1.has("autoMbpChannel")) {
                            // Saved in the field as well as passed to the editor, because
                            // reqUpdateApplyMerInfo later sends it as "autoMbpChannel".
                            autoChannel = jsonObject1.getString("autoMbpChannel");
                            bundle = new Bundle();
                            bundle.putSerializable("photo", (Serializable) listPhotoBean);
                            bundle.putString("autoChannel", autoChannel);
                            bundle.putBoolean("isFailed", isFailed);
                            // Request 103: the edited photo list, bankNo and isFailed come back
                            // through onActivityResult.
                            goActivityForResult(ServerPhotoActivity.class, bundle, 103);
                        } else {
                            // A successful header with no channel in the body is treated like a
                            // network error, so the editor stays closed.
                            showToast(getString(R.string.network_err));
                        }
                    } else {
                        showToast(errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.network_err));
                }
            }
        });
    }

    /**
     * 网络请求——获取商户某个服务的资料信息
     */
    private void reqServerDetail() {
        // Used for "fail", "checking" and "success"; the request is keyed by merchant number and
        // service id only.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("bpId", bpId);
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.serverDetail_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(final String response) {
                LogUtils.d("reqServerDetail : onResponse = " + response);
                dismissProgressDialog();
                try {
                    // A response that Gson maps with a null header or body throws in the checks
                    // below and ends in the exception_getdata toast.
                    ServerPhotoInfo merInfo = new Gson().fromJson(response, ServerPhotoInfo.class);
                    if (!merInfo.getHeader().isSucceed()) {
                        showToast(merInfo.getHeader().getErrMsg());
                    } else {
                        listPhotoBean = merInfo.getBody().getItemPhoto();
                        merInfoBean = merInfo.getBody().getMerInfo();
                        listManagementBean = merInfo.getBody().getManagement();
                        listPrayerBean = merInfo.getBody().getItemPrayer();
                        listRateListBean = merInfo.getBody().getRateList();
                        listQuotaListBean = merInfo.getBody().getQuotaList();
                        // Shows the rejection cause; reqUpdateServerDetail fills the same view
                        // from getRemark instead.
                        txtDesorfail.setText(merInfo.getBody().getFialCause());
                        // Runs only after every list is assigned, because it reads all of them to
                        // colour the rows and set the buttons.
                        checkoutIsShowRed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.cancel_serverApply_url);
    }

    /**
     * 网络请求——获取商户某个服务的资料信息(更换通道)
     */
    private void reqUpdateServerDetail() {
        // Besides merchant and service id, this sends the device serial, scanned code, the JPush
        // registration id as dev_id and a fixed dev_type of "1".
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("bpId", bpId);
        params.put("sn", ksn);
        params.put("pasmNo", scanCode);
        params.put("dev_id", JPushInterface.getRegistrationID(mContext));
        params.put("dev_type", "1");
        // Any other mode sends no isUpgraded; only "apply" and "update" call this method.
        if ("apply".equals(type)) {//申请
            params.put("isUpgraded", "0");
        } else if ("update".equals(type)) {//更换通道
            params.put("isUpgraded", "1");
        }
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.queryServerDetail_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(final Request request, final Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(final String response) {
                LogUtils.d("reqServerDetail : onResponse = " + response);
                dismissProgressDialog();
                try {
                    ServerPhotoInfo merInfo = new Gson().fromJson(response, ServerPhotoInfo.class);
                    if (!merInfo.getHeader().isSucceed()) {
                        showToast(merInfo.getHeader().getErrMsg());
                    } else {
                        // Body status "0" means the data still has to be filled in, so the screen
                        // loads it; "1" means nothing is left to do and the screen leaves at once.
                        // Any other status only closes the dialog.
                        if ("0".equals(merInfo.getBody().getStatus())) {
                            listPhotoBean = merInfo.getBody().getItemPhoto();
                            merInfoBean = merInfo.getBody().getMerInfo();
                            // Writes the device serial from the extras onto the merchant info, so
                            // it travels in the "merinfo" extra when the basic-info editor opens.
                            merInfoBean.setSn(ksn);
                            listManagementBean = merInfo.getBody().getManagement();
                            listPrayerBean = merInfo.getBody().getItemPrayer();
                            listRateListBean = merInfo.getBody().getRateList();
                            listQuotaListBean = merInfo.getBody().getQuotaList();
                            txtDesorfail.setText(merInfo.getBody().getRemark());
                            checkoutIsShowRed();
                        } else if ("1".equals(merInfo.getBody().getStatus())) {
                            Intent intent = new Intent(mContext, CollectionServeActivity.class);
                            // 设置如果Activity1的实例存在于当前任务中，
                            // 那么它上面的所有Activity都会被清除出栈。
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            if ("apply".equals(type)) {
                                showToast("申请成功");
                            } else if ("update".equals(type)) {
                                showToast("更换成功");
                            }
                            // Finished explicitly because the request itself already succeeded and
                            // there is nothing left to show here.
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.cancel_serverApply_url);
    }

    /**
     * 网络请求——请求取消进件申请
     */
    private void reqCancelServerDetail() {
        // Cancels the application for this bpId on the server and returns to the service list when
        // the header reports success.
        showProgressDialog();
        Map<String, String> parms = ApiUtil.getParams();
        parms.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        parms.put("bpId", bpId);
        OkHttpClientManager.postAsyn(ApiUtil.cancel_serverApply_url, parms, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(final String response) {
                LogUtils.d("reqServerDetail : onResponse = " + response);
                dismissProgressDialog();
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {

                        Intent intent = new Intent(mContext, CollectionServeActivity.class);
                        // 设置如果Activity1的实例存在于当前任务中，
                        // 那么它上面的所有Activity都会被清除出栈。
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.cancel_serverApply_url);
    }

    /**
     * 网络请求——上传更换后的商户信息
     */
    private void reqUpdateMerInfo() {
        // Paths come only from photo items that have a local file path, so keys are numbered by
        // position in that list. Example: with three photos and the second one unchanged, the
        // files are the first and third, sent as "0.jpg" and "1.jpg".
        List<String> filePaths = getFilesPath();
        // 活体检测结果不随此接口上传
        livenessResult = null;
        // Because the field was cleared just above, tempLength is 0 here and both arrays hold
        // exactly the photo files.
        int tempLength = TextUtils.isEmpty(livenessResult) ? 0 : 1;

        File[] files = new File[filePaths.size() + tempLength];
        String[] keys = new String[filePaths.size() + tempLength];

        for (int i = 0; i < filePaths.size(); i++) {
            files[i] = new File(filePaths.get(i));
            keys[i] = i + ".jpg";
        }
        if (!TextUtils.isEmpty(livenessResult)) {
            files[filePaths.size()] = new File(livenessResult);
            keys[filePaths.size()] = "livenessResult";
        }
        // Order matters: base params first, then ids, then cardAccountNo, and updateparams last,
        // so any key in updateparams overwrites an earlier one with the same name.
        Map<String, String> map = ApiUtil.getParams();
        map.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        map.put("bpId", bpId);
        // Puts "cardAccountNo" into the map and may change the bankNo field.
        checkCardNo(map);
        map.putAll(updateparams);
        showProgressDialog();
        // The file overload of postAsyn can throw IOException before anything is sent; that case
        // shows exception_io instead of a network error.
        try {
            OkHttpClientManager.postAsyn(ApiUtil.upateServerMerInfo_url, files, keys, map,
                    new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(final Request request, final Exception e) {
                            dismissProgressDialog();
                            showToast(getString(R.string.network_err));
                        }

                        @Override
                        public void onResponse(final String response) {
                            LogUtils.d("reqUpdateMerInfo : onResponse = " + response);
                            dismissProgressDialog();
                            try {
                                JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                                if (!jsonHeader.getHeader().getSucceed()) {
                                    showToast(jsonHeader.getHeader().getErrMsg());
                                } else {
                                    // After a successful resubmit the merchant is told the data is
                                    // waiting for review, and the app returns to the service list.
                                    showToast(getString(R.string.server_waitting_check));
                                    Intent intent = new Intent(mContext, CollectionServeActivity.class);
                                    // 设置如果Activity1的实例存在于当前任务中，
                                    // 那么它上面的所有Activity都会被清除出栈。
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.exception_getdata));
                            }
                        }
                    }, ApiUtil.cancel_serverApply_url);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.exception_io));
        }
    }

    /**
     * 网络请求——上传商户信息第二套接口(第一次提交)
     */
    private void reqUpdateApplyMerInfo() {
        // First submission or channel change: sends every locally chosen photo plus the device
        // details, the auto-selected channel and the upgrade flag. No liveness slot is added here.
        showProgressDialog();
        List<String> filePaths = getFilesPath();
        File[] files = new File[filePaths.size()];
        String[] keys = new String[filePaths.size()];
        for (int i = 0; i < filePaths.size(); i++) {
            files[i] = new File(filePaths.get(i));
            keys[i] = i + ".jpg";
        }
        Map<String, String> map = ApiUtil.getParams();
        map.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        map.put("bpId", bpId);
        map.put("sn", ksn);
        map.put("pasmNo", scanCode);
        map.put("dev_id", JPushInterface.getRegistrationID(mContext));
        map.put("dev_type", "1");
        // Stays "" unless the photo editor was opened in this session, since only reqAutoChannel
        // sets it.
        map.put("autoMbpChannel", autoChannel);
        // Runs before isUpgraded and updateparams are added, so a same-named key from updateparams
        // would win over cardAccountNo.
        checkCardNo(map);
        if ("apply".equals(type)) {//申请
            map.put("isUpgraded", "0");
        } else if ("update".equals(type)) {//更换通道
            map.put("isUpgraded", "1");
        }
        map.putAll(updateparams);
        try {
            OkHttpClientManager.postAsyn(ApiUtil.upateServerMerInfoTwo_url, files, keys, map,
                    new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(final Request request, final Exception e) {
                            dismissProgressDialog();
                            showToast(getString(R.string.network_err));
                        }

                        @Override
                        public void onResponse(final String response) {
                            LogUtils.d("reqUpdateApplyMerInfo : onResponse = " + response);
                            dismissProgressDialog();
                            try {
                                JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                                if (!jsonHeader.getHeader().getSucceed()) {
                                    showToast(jsonHeader.getHeader().getErrMsg());
                                } else {
                                    // Toast text depends on the mode; both modes then go back to
                                    // the service list.
                                    if ("update".equals(type)) {
                                        showToast("更换成功");
                                    } else if ("apply".equals(type)) {
                                        showToast(getString(R.string.server_apply_success));
                                    }
                                    Intent intent = new Intent(mContext, CollectionServeActivity.class);
                                    // 设置如果Activity1的实例存在于当前任务中，
                                    // 那么它上面的所有Activity都会被清除出栈。
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.exception_getdata));
                            }
                        }
                    }, ApiUtil.upateServerMerInfoTwo_url);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.exception_io));
            LogUtils.d("-------IO异常");
        }
    }

    /**
     * 检测银行卡照片是否提交
     *
     * @param params
     */
    public void checkCardNo(Map<String, String> params) {
        // The scan only sets isCheck; the value sent as cardAccountNo depends on isFailed and
        // bankNo alone.
        if (listPhotoBean != null && listPhotoBean.size() > 0) {
            for (ServerPhotoInfo.BodyBean.ItemPhotoBean bean : listPhotoBean) {
                if ("16".equals(bean.getMri_id())) {// 商户影像中有银行卡，手动填写cardAccountNo
                    isCheck = true;
                    break;
                }
            }
        }
        // Example: with isFailed false and no bankNo returned from the photo editor, bankNo
        // becomes "1" and stays "1" for later calls. With isFailed true, "" is sent and stored,
        // whatever the editor returned.
        if (!isFailed) {
            if(TextUtils.isEmpty(bankNo)){
                bankNo="1";
            }

        } else {
            bankNo = "";
        }
        params.put("cardAccountNo", bankNo);
    }

    /**
     * 检测哪个版块的信息被打回,并做出提示(modify_status等于2未修改)
     */
    private void checkoutIsShowRed() {
        // 商户影像
        if (listPhotoBean != null) {
            // Status "2" marks an item the reviewer wants changed; the first such photo marks the
            // row red and isUpdate false, and the loop stops.
            for (ServerPhotoInfo.BodyBean.ItemPhotoBean bean : listPhotoBean) {
                if ("2".equals(bean.getStatus())) {// 未修改
                    isUpdate = false;
                    photoView.setLeftTextColor(getResources().getColor(R.color.red));
                    break;
                }
            }
        }
        // 经营信息
        if (listManagementBean != null) {
            // Same rule for the operating-info items: one item with status "2" is enough to mark
            // the row.
            for (ServerPhotoInfo.BodyBean.ManagementBean management : listManagementBean) {
                if ("2".equals(management.getStatus())) {// 未提交
                    isUpdate = false;
                    busView.setLeftTextColor(getResources().getColor(R.color.red));
                    break;
                }
            }
        }
        // 商户信息
        if (listPrayerBean != null) {
            // One list feeds two rows: the ID-card item (mri_id "6") marks the basic-info row,
            // legal name and account type are never marked, and any other item with status "2"
            // marks the settlement row.
            for (ServerPhotoInfo.BodyBean.ItemPrayerBean prayer : listPrayerBean) {
                if ("6".equals(prayer.getMri_id())) {// 法人身份证,
                    if ("2".equals(prayer.getStatus())) {// 未提交
                        isUpdate = false;
                        basicView.setLeftTextColor(getResources().getColor(R.color.red));
                    }
                } else if ("7".equals(prayer.getMri_id())) {// 法人姓名
                } else if ("1".equals(prayer.getMri_id())) {// 账户类型，只传“对公”或“对私”
                } else if ("2".equals(prayer.getStatus())) {// 未提交
                    isUpdate = false;
                    settleView.setLeftTextColor(getResources().getColor(R.color.red));
                }
            }
        }

        // Button state follows the mode: new applications and channel changes get a relabelled
        // confirm button only, rejected ones get confirm and cancel, and review states get
        // neither.
        if ("apply".equals(type)) {// 申请
            btnConfirm.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            btnConfirm.setText("提交申请");
        } else if ("fail".equals(type)) {// 打回
            btnConfirm.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        } else if ("update".equals(type)) {// 更换通道
            btnConfirm.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            btnConfirm.setText("提交申请");
        } else if ("checking".equals(type) || "success".equals(type)) {// 审核中，审核通过
            btnConfirm.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }
    }

    /**
     * 页面更换完成之后，判断是否可以提交
     *
     * @return
     */
    private boolean checkUpate() {
        // Any photo with status "2" must have a newly chosen local file; the first one without a
        // path stops submission and shows a toast with its name.
        if (listPhotoBean != null) {// 检测图片是否有重新选定
            for (ServerPhotoInfo.BodyBean.ItemPhotoBean bean : listPhotoBean) {
                if ("2".equals(bean.getStatus())) {
                    if (TextUtils.isEmpty(bean.getFilaPath())) {
                        showToast(bean.getItem_name() + "未修改或是未提交");
                        return false;
                    }
                }
            }
        }

        if (listPrayerBean != null) {// 检测商户信息
            for (ServerPhotoInfo.BodyBean.ItemPrayerBean bean : listPrayerBean) {

                // Legal name is never checked or sent, and account type is set to status "1" and
                // skipped, so neither one can block submission.
                if ("7".equals(bean.getMri_id())) {// 法人姓名
                    continue;
                } else if ("1".equals(bean.getMri_id())) {// 账户类型
                    bean.setStatus("1");
                    continue;
                }
                // Any other item with status "2" must be marked updated, or submission stops. An
                // updated item's content goes under a server key chosen by mri_id, for example "3"
                // becomes account_no. Updated items with other ids pass the check but add no
                // field.
                if ("2".equals(bean.getStatus())) {
                    if (bean.isUpdate()) {
                        if ("1".equals(bean.getMri_id())) {// 账户类型，只传“对公”或“对私”
                            if (!TextUtils.isEmpty(bean.getContent())) {
                                updateparams.put("account_type", bean.getContent());
                            } else {
                                updateparams.put("account_type", "对私");
                            }
                        } else if ("2".equals(bean.getMri_id())) {// 开户户名
                            updateparams.put("account_name", bean.getContent());
                        } else if ("3".equals(bean.getMri_id())) {// 结算账户
                            updateparams.put("account_no", bean.getContent());
                        } else if ("4".equals(bean.getMri_id())) {// 开户支行名称
                            updateparams.put("zh_name", bean.getContent());
                        } else if ("5".equals(bean.getMri_id())) {// 支行联行号
                            updateparams.put("cnaps_no", bean.getContent());
                        } else if ("6".equals(bean.getMri_id())) {// 法人身份证
                            updateparams.put("id_card_no", bean.getContent());
                        } else if ("15".equals(bean.getMri_id())) {// 支行地址
                            updateparams.put("zh_address", bean.getContent());
                        }
                    } else {
                        showToast(bean.getItem_name() + "未修改或是未提交");
                        return false;
                    }
                }
            }

        }
        // Every flagged operating item must be updated, but only the business address (mri_id "7")
        // is sent, as "address".
        if (listManagementBean != null) {//检测经营信息
            for (ServerPhotoInfo.BodyBean.ManagementBean bean : listManagementBean) {
                if ("2".equals(bean.getStatus())) {
                    if (bean.isUpdate()) {
                        if ("7".equals(bean.getMri_id())) {// 商户经营地址
                            updateparams.put("address", bean.getContent());
                        }
                    } else {
                        showToast(bean.getItem_name() + "未修改或是未提交");
                        return false;
                    }
                }
            }
        }
        // An early false return can leave updateparams partly filled; onClick creates a new map
        // before the next check.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or missing result data leaves all lists as they were.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 103) {
                // Clearing and refilling keeps the same list object. This needs a non-null list,
                // which holds because onClick opens each editor only when its list is non-null.
                listPhotoBean.clear();
                listPhotoBean.addAll((ArrayList<ServerPhotoInfo.BodyBean.ItemPhotoBean>) data.getSerializableExtra("photo"));
                // Only the photo editor returns these two values; checkCardNo reads them when the
                // next submission is built.
                bankNo = data.getStringExtra("bankNo");
                isFailed = data.getBooleanExtra("isFailed", false);
            } else if (requestCode == 104) {
                // The basic-info editor returns the whole prayer list under "merinfo" and replaces
                // every item, the settlement items included.
                listPrayerBean.clear();
                listPrayerBean.addAll((ArrayList<ServerPhotoInfo.BodyBean.ItemPrayerBean>) data.getSerializableExtra("merinfo"));
            } else if (requestCode == 105) {
                listManagementBean.clear();
                listManagementBean.addAll((ArrayList<ServerPhotoInfo.BodyBean.ManagementBean>) data.getSerializableExtra("opetate"));
            } else if (requestCode == 106) {
                listPrayerBean.clear();
                // The settlement editor replaces the same list under "account", so whichever
                // editor returns last sets its contents.
                listPrayerBean.addAll((ArrayList<ServerPhotoInfo.BodyBean.ItemPrayerBean>) data.getSerializableExtra("account"));
            }
        }
    }

    /**
     * Keeps list order and skips only null paths, so its indexes are the ones reqUpdateMerInfo and
     * reqUpdateApplyMerInfo use for the "i.jpg" keys. It also copies the liveness result from the
     * mri_id "16" item into the field.
     */
    private List<String> getFilesPath() {
        List<String> filePaths = new ArrayList<String>();
        if (listPhotoBean != null) {
            int size = listPhotoBean.size();
            for (int i = 0; i < size; i++) {
                photoinfo = listPhotoBean.get(i);
                if (photoinfo.getFilaPath() != null) {

                    if (TextUtils.equals("16", listPhotoBean.get(i).getMri_id())) {
                        livenessResult = photoinfo.getLivenessResult();
                    }
                    filePaths.add(photoinfo.getFilaPath());
                }
            }
        }
        return filePaths;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests by tag, one call for each of the five endpoint URLs this screen
        // uses.
        OkHttpClientManager.cancel(ApiUtil.serverDetail_url);
        OkHttpClientManager.cancel(ApiUtil.queryServerDetail_url);
        OkHttpClientManager.cancel(ApiUtil.upateServerMerInfo_url);
        OkHttpClientManager.cancel(ApiUtil.upateServerMerInfoTwo_url);
        OkHttpClientManager.cancel(ApiUtil.cancel_serverApply_url);
    }

}
