/*
 * Static helpers for the shop app. They turn device names and server status codes into display
 * text, keep a stack of open activities, and build confirmation, promo and progress dialogs. They
 * also run a chain of asynchronous requests for the merchant application, encrypt request strings,
 * and handle small file path and time formatting tasks. The dialogs are held in static fields, so
 * each new dialog replaces the last one stored. The request chain moves its results through static
 * fields and SPUtils storage before it opens IntoStep2Activity. A single progress dialog, created
 * once and then reused, stays visible across all steps of that chain.
 */
package com.albeza.albeza_shop.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ApplyDeviceActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.IntoRegActivity;
import com.albeza.albeza_shop.activity.IntoStep2Activity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.enc.Base64;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.FinanceInfo;
import com.albeza.albeza_shop.model.IntoInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.MerStatusModel;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.view.HappyDialog;
import com.albeza.albeza_shop.view.HappyRetuanDialog;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the dialog, stack and request-result fields below are shared by all
 * callers in the process, and each call overwrites what the previous call left there.
 */
public class AllUtils {

    /**
     * Kept between calls so that showHappySendDialog can tell whether a promo dialog is already on
     * screen and reuse it instead of stacking a second one.
     */
    public static HappyDialog dialog;
    /**
     * Plays the same role as dialog, but for showHappyRetuanDialog.
     */
    public static HappyRetuanDialog happyRetuanDialog;

    /**
     * 根据型号和Ksn 得到要显示的设备名称
     *
     * @param ksn
     * @return
     */
    public static String getShowDeviceName(String deviceName, String ksn) {
        // Appends the last ten characters of ksn to the model name, then runs the result through
        // the single-argument overload. For example, ksn "ABCDEFGHIJKLMNOP" (16 characters)
        // contributes "GHIJKLMNOP". A ksn shorter than ten characters makes substring throw
        // StringIndexOutOfBoundsException.
        String tempName = deviceName + ksn.substring(ksn.length() - 10, ksn.length());
        return getShowDeviceName(tempName);
    }

    /**
     * 根据蓝牙名称 得到要显示的设备名称
     *
     * @param tempBlueName
     * @return
     */
    public static String getShowDeviceName(String tempBlueName) {
        String tempName = tempBlueName;
        // Only the first matching branch applies, so the order of checks matters: "TY63250" is
        // tested before the shorter "TY633". The first three codes must start the name, while the
        // last three may appear anywhere in it. String.replace swaps every occurrence of the code
        // for the app_old_name resource plus a suffix. For example, "M188ABC" becomes app_old_name
        // followed by "ABC", and "TY633XYZ" gets the suffix "T-NFC". A name that matches none of
        // the codes is returned unchanged.
        if (tempName.startsWith("M188")) {
            tempName = tempName.replace("M188", MyApplication.getInstance().getResources().getString(R.string.app_old_name));
        } else if (tempName.startsWith("TY63250")) {
            tempName = tempName.replace("TY63250", MyApplication.getInstance().getResources().getString(R.string.app_old_name) + "T");
        } else if (tempName.startsWith("TY633")) {
            tempName = tempName.replace("TY633", MyApplication.getInstance().getResources().getString(R.string.app_old_name) + "T" + "-NFC");
        } else if (tempName.contains("ME15")) {
            tempName = tempName.replace("ME15", MyApplication.getInstance().getResources().getString(R.string.app_old_name) + "X");
        } else if (tempName.contains("P27")) {
            tempName = tempName.replace("P27", MyApplication.getInstance().getResources().getString(R.string.app_old_name)+"D");
        }else if(tempName.contains("M198")){
            tempName = tempName.replace("M198", MyApplication.getInstance().getResources().getString(R.string.app_old_name)+"B");
        }
        return tempName;
    }

    /**
     * 根据id进行排序
     *
     * @param finance
     * @return
     */
    public static List<FinanceInfo> orderByFinanceDESC(List<FinanceInfo> finance) {
        // A null list is returned as null. An empty list or a one-element list skips both loops,
        // because size - 1 is then zero or less.
        if (finance != null) {
            int size = finance.size();
            for (int i = 0; i < size - 1; i++) {
                // This is a bubble sort done in place on the list the caller passed in. Each pass
                // moves the larger id one position toward the end, so the returned list, which is
                // the same object, ends up in ascending id order. A swap is a remove followed by
                // an add at j + 1. For example, ids [3, 1, 2] become [1, 2, 3] after two swaps in
                // the first pass.
                for (int j = 0; j < size - i - 1; j++) {
                    if (finance.get(j).getId() > (finance.get(j + 1).getId())) {
                        FinanceInfo temp = finance.get(j);
                        finance.remove(j);
                        finance.add(j + 1, temp);
                    }
                }
            }
        }
        return finance;
    }

    /**
     * Holds every activity registered through addActivity, until finishActivity empties it.
     */
    private static Stack<Activity> stack;

    // 获取Activity栈，不存在时创建
    public static Stack<Activity> getStack() {
        // Double-checked creation under the class lock, so concurrent first calls end up sharing
        // one Stack.
        if (stack == null) {
            synchronized (AllUtils.class) {
                if (stack == null) {
                    stack = new Stack<Activity>();
                }
            }
        }
        return stack;
    }

    // 添加Activity到容器中
    public static void addActivity(Activity activity) {
        // Goes through getStack so that the first push also creates the stack.
        stack = getStack();
        stack.push(activity);
    }

    // 遍历所有Activity并finish
    public static void finishActivity() {
        stack = getStack();
        // Pops before each finish, so activities close in reverse order of registration and the
        // stack is empty afterwards. A second call then finds nothing to finish.
        while (!stack.isEmpty()) {
            Activity act = stack.pop();
            act.finish();
        }
    }

    /**
     * Shared by showDialog, showDialogApplyDevice and showExamDialog. Each of them replaces it
     * with a new dialog, and callbacks read the field when they run, so they act on whichever
     * dialog was stored last.
     */
    public static CustomDialog mCustonDialog;

    /**
     * Chooses between two paths based on saved user data. With no recommended source and a
     * perAgent value other than "1", confirming opens registration. Otherwise confirming starts
     * the stored superpush application.
     */
    public static void showDialog(final Context mContext) {
        String defaultMessage = "您还未完善资料，请先完善资料";
        mCustonDialog = new CustomDialog(mContext);
        mCustonDialog.setCancelable(true);
        mCustonDialog.setCanceledOnTouchOutside(false);
        mCustonDialog.setTitles("温馨提示");
        mCustonDialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        String isRecommend = UserData.getUserDataInSP().getRecommendedSource();
        // TextUtils.isEmpty treats null the same as "", so a missing perAgent counts as not being
        // "1" and leads to the registration branch.
        if (TextUtils.isEmpty(isRecommend) && (TextUtils.isEmpty(UserData.getUserDataInSP().getPerAgent()) || !TextUtils.equals(UserData.getUserDataInSP().getPerAgent(), "1"))) {
            mCustonDialog.setMessage("您还未完善资料，请先完善资料");
            mCustonDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenSwitch.switchActivity(mContext, IntoRegActivity.class, null, -1);
                }
            });
        } else {
            // Falls back to the default prompt when the server-supplied superpush message is null
            // or empty.
            String superPushMsg = TextUtils.isEmpty(UserData.getUserDataInSP().getSuperPushMsg()) ? defaultMessage : UserData.getUserDataInSP().getSuperPushMsg();
            mCustonDialog.setMessage(superPushMsg);
            mCustonDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the holder-code and product-id requests and goes straight to the
                    // required-items request, using the ids already saved in user data.
                    getSuperPushSnNew(mContext);
                }
            });
        }

        if (mCustonDialog != null) {
            mCustonDialog.show();
        }
    }


    /**
     * 使用保存的superpush产品编号进件
     *
     * @param mContext
     */
    public static void getSuperPushSnNew(final Context mContext) {
        String agentNo = UserData.getUserDataInSP().getAgentNo();
        String parentNode = UserData.getUserDataInSP().getParentNode();
        String spBpid = UserData.getUserDataInSP().getSuperPushBpId();
        // "-1" is passed through unchanged and later stored in IntoInfo as the pasmNo for this
        // path, because no holder code is fetched here.
        String pasmNo = "-1";
        getRequireItemNew(agentNo, parentNode, spBpid, pasmNo, mContext);
    }

    /**
     * 申请机具对话框
     *
     * @param mContext
     */
    public static void showDialogApplyDevice(final Context mContext, String Message) {
        mCustonDialog = new CustomDialog(mContext);
        mCustonDialog.setCancelable(true);
        mCustonDialog.setCanceledOnTouchOutside(false);
        // The title and message calls here take an extra numeric argument that the other dialogs
        // in this class do not pass; its meaning is defined inside CustomDialog.
        mCustonDialog.setTitles("尊敬的用户您好：", 3);
        mCustonDialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        mCustonDialog.setMessage(3, "" + Message);
        mCustonDialog.setPositiveButton("申请机具", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenSwitch.switchActivity(mContext, ApplyDeviceActivity.class, null, -1);
            }
        });

        if (mCustonDialog != null) {
            mCustonDialog.show();
        }
    }

    /**
     * Dialog behaviour depends on merStatus. With "3", the user can go fix their data in
     * CollectionServeActivity. With "-1", the single button opens the same screen and dismisses
     * the dialog. Any other value means the review is pending, and the button asks the server for
     * the current status.
     */
    public static void showExamDialog(final Context mContext, final String merStatus) {
        mCustonDialog = new CustomDialog(mContext);
        mCustonDialog.setCancelable(true);
        // Unlike showDialog, a tap outside this dialog closes it.
        mCustonDialog.setCanceledOnTouchOutside(true);

        if ("3".equals(merStatus)) {
            mCustonDialog.setMessage("进件失败，请重新修改资料!");
            mCustonDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("3".equals(merStatus)) {
                        ScreenSwitch.switchActivity(mContext, CollectionServeActivity.class, null, -1);
                    }
                }
            });
            mCustonDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if ("-1".equals(merStatus)) {
            mCustonDialog.setMessage("商户没有收款服务，请申请");
            mCustonDialog.setOneButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenSwitch.switchActivity(mContext, CollectionServeActivity.class, null, -1);
                    mCustonDialog.dismiss();

                }
            });
        } else {
            mCustonDialog.setMessage("您的进件资料还未审核通过，请等待");
            mCustonDialog.setOneButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts from the common parameter map and adds only the saved merchant
                    // number.
                    Map<String, String> params = ApiUtil.getParams();

                    params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
                    OkHttpClientManager.postAsyn(ApiUtil.get_mer_status_url,
                            params, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    // A network failure closes the dialog without a message, so
                                    // the saved status stays as it was.
                                    mCustonDialog.dismiss();
                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtils.d("getMerStatusApi ：response = " + response);
                                    // A response without a header makes getHeader() return null,
                                    // and the chained call then throws inside this callback.
                                    MerStatusModel statusModel = new com.google.gson.Gson().fromJson(response, MerStatusModel.class);
                                    // When the server reports failure, only its error text is
                                    // shown and the dialog stays open, so the user can press the
                                    // button again to retry.
                                    if (!statusModel.getHeader().getSucceed()) {
                                        Toast.makeText(mContext, statusModel.getHeader().getErrMsg(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        UserData data = UserData.getUserDataInSP();
                                        // The new status is written to user data and saved before
                                        // the dialog closes, so later reads of merStatus see the
                                        // refreshed value.
                                        data.setMerStatus(statusModel.getBody().getStatus());
                                        data.saveUserInfo();
                                        mCustonDialog.dismiss();
                                    }
                                }
                            });
                }
            });
        }
        mCustonDialog.show();

    }

    public static void showHappySendDialog(final Context mContext, final String froMoney, String content) {
        // The dialog is built again on every call unless it is still showing, so each call shows
        // its own context, amount and content.
        if (dialog == null || !dialog.isShowing()) {
            // The context, the amount and the content are captured only when the dialog is built.
            // A call made while the dialog is showing just calls show() again on the existing
            // dialog and ignores its own arguments.
            dialog = new HappyDialog(mContext);

            dialog.setCancelable(true);
            dialog.setContent(content);

            dialog.setClicklistener(new HappyDialog.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    // The confirm path passes the frozen amount and the "connect_happy_send" flag
                    // to ConnectDeviceActivity, then closes the dialog.
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_flag", "connect_happy_send");
                    bundle.putString("frozen_money", froMoney);
                    ScreenSwitch.switchActivity(mContext, ConnectDeviceActivity.class, bundle, -1);
                    dialog.dismiss();
                }

                @Override
                public void doCancel() {
                    dialog.dismiss();
                }

                @Override
                public void doAgree() {
                    // Opening the agreement page leaves the dialog in place, so the user returns
                    // to it afterwards.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", ApiUtil.happy_send_agreement);
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
                }
            });
        }

        dialog.show();

    }

    /**
     * 显示HappyRetuanDialog对话框
     *
     * @param mContext
     * @param froMoney
     * @param content
     */
    public static void showHappyRetuanDialog(final Context mContext, final String froMoney, String content) {
        // As with HappyDialog, a dialog that is not showing is built again with this call's
        // context, amount and content.
        if (happyRetuanDialog == null || !happyRetuanDialog.isShowing()) {
            happyRetuanDialog = new HappyRetuanDialog(mContext);

            happyRetuanDialog.setCancelable(true);
            happyRetuanDialog.setContent(content);

            happyRetuanDialog.setClicklistener(new HappyRetuanDialog.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    Bundle bundle = new Bundle();
                    // Differs from showHappySendDialog only in the flag, "connect_happy_returns",
                    // and in the agreement URL further down.
                    bundle.putString("intent_flag", "connect_happy_returns");
                    bundle.putString("frozen_money", froMoney);
                    ScreenSwitch.switchActivity(mContext, ConnectDeviceActivity.class, bundle, -1);
                    happyRetuanDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    happyRetuanDialog.dismiss();
                }

                @Override
                public void doAgree() {
                    // As in the send dialog, the agreement page opens without dismissing this
                    // dialog.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", ApiUtil.happy_returns_agreement);
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
                }
            });
        }

        happyRetuanDialog.show();

    }

    /**
     * Created on first use and reused after that, so the Context it was built with is the one
     * passed to the first showProgressDialog call after creation or after clearProgressDialog.
     */
    protected static CustomDialog progressDialog;

    public static void showProgressDialog(final Context mContext) {
        // Skipping creation when an instance already exists is what lets the superpush steps call
        // this method again without building a second dialog.
        if (progressDialog == null) {
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext);
            progressDialog.setCancelable(false);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void showProgressDialog(final Context mContext, String string) {
        if (progressDialog == null) {
            // The text is used only when the dialog is created. If a dialog already exists, this
            // argument is ignored and the earlier text remains.
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext, string);
            progressDialog.setCancelable(false);
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    public static void clearProgressDialog() {
        // Only drops the reference and does not dismiss. The next showProgressDialog call then
        // builds a fresh dialog with its own context and text.
        progressDialog = null;
    }

    public static void dismissProgressDialog() {
        // Hides the dialog but keeps the instance, so it can be shown again with the same context
        // and text.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 获取superpush的持有码
     *
     * @param mContext
     */
    public static void getSuperPushSn(final Context mContext) {
        // This is the first step of a chain: holder code, then the product id in getSuperBpId,
        // then the required items in getRequireItem, which opens IntoStep2Activity. The progress
        // dialog stays up between steps, because showProgressDialog does nothing while it is
        // showing. It is dismissed in getRequireItem, on a network error or when a step fails.
        showProgressDialog(mContext, "获取数据中,请稍等");
        // Only the user id is added, and the holder code comes back in body.pasmNo.
        Map<String, String> params = ApiUtil.getParams();
        params.put("userId", UserData.getUserDataInSP().getUserId());
        OkHttpClientManager.postAsyn(ApiUtil.super_jh_code, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_err),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        // Gson reads only the header here. The body is parsed separately below
                        // with JSONObject, because only pasmNo is needed from it.
                        JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                        if (!jsonHeader.getHeader().getSucceed()) {
                            dismissProgressDialog();
                            Toast.makeText(mContext, jsonHeader.getHeader().getErrMsg(), Toast.LENGTH_SHORT).show();

                        } else {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                // A missing body or pasmNo raises JSONException. That case closes
                                // the progress dialog and shows the network error text, so the
                                // chain stops at this step.
                                String pasmNo = jsonObject.getJSONObject("body").getString("pasmNo");
                                getSuperBpId(pasmNo, mContext);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_err),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 得到superpush的bpid
     *
     * @param mContext
     */
    private static void getSuperBpId(final String pasmNo, final Context mContext) {
        showProgressDialog(mContext);
        Map<String, String> params = ApiUtil.getParams();
        // Asks for page 1 of type-0 products tied to this holder code. The reply must list exactly
        // one product for the chain to continue.
        params.put("bpType", "0");
        params.put("p", "1");
        params.put("pasmNo", pasmNo);
        OkHttpClientManager.postAsyn(ApiUtil.get_mer_pro_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_err),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // A null response matches no branch: no toast is shown and the progress
                        // dialog stays up.
                        if (response != null) {
                            try {
                                Log.d("simple", " simple: " + response);
                                System.out.println(" simple: " + response);
                                JSONObject job = new JSONObject(response);
                                JSONObject jobHeader = job.getJSONObject("header");
                                boolean statues = jobHeader.getBoolean("succeed");
                                if (statues) {
                                    JSONObject jobBoy = job.getJSONObject("body");
                                    String agentNo = jobBoy.getString("agentNo");
                                    String parentNode = jobBoy.getString("parentNode");
                                    JSONObject jobRes = jobBoy.getJSONObject("res");
                                    JSONArray jarr = jobRes.getJSONArray("content");
                                    // An empty list and a list with several products are handled
                                    // alike: the dialog closes, get_bpId_error is shown, and the
                                    // chain stops without choosing a product.
                                    if (jarr.length() != 1) {
                                        dismissProgressDialog();
                                        Toast.makeText(mContext,
                                                mContext.getResources().getString(R.string.get_bpId_error),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONObject bpjob = jarr.getJSONObject(0);
                                        int bpId = bpjob.getInt("bp_id");
                                        // The numeric bp_id becomes a string for the next request.
                                        // The pasmNo from the first step is carried forward so it
                                        // can be saved with the application data.
                                        getRequireItem(agentNo, parentNode, bpId + "", pasmNo, mContext);
                                    }
                                } else {
                                    String errorMsg = jobHeader.getString("errMsg");
                                    dismissProgressDialog();

                                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                                Toast.makeText(mContext,
                                        mContext.getResources().getString(R.string.get_bpId_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Results of the required-items request, shared by getRequireItem and getRequireItemNew. Each
     * successful reply overwrites them.
     */
    private static List<PhotoInfo.Body> ariList;
    private static List<PhotoInfo.Body> prayerList;
    /**
     * Passed to IntoStep2Activity. It is null when the server returns no prayer items.
     */
    private static Bundle mBundle;
    private static IntoInfo intoInfo;

    /**
     * 得到超级推广的进件资料项
     *
     * @param agentNo
     * @param parentNode
     * @param bp_id
     * @param mContext
     */
    private static void getRequireItem(String agentNo, String parentNode, String bp_id, final String pasmNo, final Context mContext) {
        // This is the last step of the chain. Each outcome closes the progress dialog, since
        // onResponse dismisses it before parsing and onError dismisses it too.
        showProgressDialog(mContext);
        Map<String, String> params = ApiUtil.getParams();
        params.put("agentNo", agentNo);// 机构编号
        params.put("bpId", bp_id);// 产品编号
        OkHttpClientManager.postAsyn(ApiUtil.get_require_item, params,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_err),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        try {
                            LogUtils.d("response = " + response);
                            if (response != null) {
                                JSONObject mJsonObject = new JSONObject(response);
                                JSONObject header = mJsonObject.getJSONObject("header");
                                // Reads the body before checking succeed, so a failure reply that
                                // has no body throws JSONException. It then goes to the catch
                                // below, and no error toast is shown.
                                JSONObject body = mJsonObject.getJSONObject("body");
                                boolean statues = header.getBoolean("succeed");
                                if (!statues) {
                                    Toast.makeText(mContext, header.getString("errMsg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONArray ariArray = body.getJSONArray("ariList");
                                    ariArray.length();
                                    // 先清除已保存的ariList
                                    List<PhotoInfo.Body> tempAriList = SPUtils.getList("ariList");
                                    if (tempAriList != null && tempAriList.size() > 0) {
                                        SPUtils.removeList(tempAriList.size(), "ariList");
                                    }
                                    if (ariArray != null && ariArray.length() != 0) {
                                        TypeToken<List<PhotoInfo.Body>> type = new TypeToken<List<PhotoInfo.Body>>() {
                                        };
                                        Gson mGson = new Gson();
                                        ariList = mGson.fromJson(ariArray.toString(), type.getType());
                                        SPUtils.saveList("ariList", ariList);
                                    }

                                    JSONArray prayerArray = body.getJSONArray("prayerList");
                                    // The bundle is cleared first and rebuilt only when prayerList is non-empty.
                                    mBundle = null;
                                    if (prayerArray != null && prayerArray.length() != 0) {
                                        TypeToken<List<PhotoInfo.Body>> ptype = new TypeToken<List<PhotoInfo.Body>>() {
                                        };
                                        Gson pGson = new Gson();
                                        // The prayer list is deserialized with the same item type
                                        // as ariList and handed over through the bundle rather
                                        // than through SPUtils.
                                        prayerList = pGson.fromJson(prayerArray.toString(), ptype.getType());

                                        Log.d("prayer", "prayerList1 --> " + prayerList.size());

                                        mBundle = new Bundle();
                                        mBundle.putSerializable("prayerList", (Serializable) prayerList);
                                    }
                                    // An IntoInfo already saved is updated, so any fields this
                                    // step does not set keep their earlier values. A new IntoInfo
                                    // is created only when none is stored.
                                    intoInfo = SPUtils.getIntoInfo();
                                    if (null == intoInfo) {
                                        intoInfo = new IntoInfo();
                                    }
                                    intoInfo.setAgentNo(agentNo);
                                    intoInfo.setParentNode(parentNode);
                                    intoInfo.setBpId(bp_id);
                                    intoInfo.setSnOrPasmNo(1, pasmNo);

                                    // Saved before the activity switch, so the stored record
                                    // already holds the agent, node, product and pasmNo when
                                    // IntoStep2Activity starts.
                                    SPUtils.saveIntoInfo(intoInfo);

                                    ScreenSwitch.switchActivity(mContext, IntoStep2Activity.class, mBundle, -1);

                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure here only prints the stack trace. The progress
                            // dialog is already closed, so the user sees no message and stays on
                            // the current screen.
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 通过superpush方式进件
     *
     * @param agentNo
     * @param parentNode
     * @param bp_id
     * @param mContext
     */
    private static void getRequireItemNew(String agentNo, String parentNode, String bp_id, final String pasmNo, final Context mContext) {
        // Same request and handling as getRequireItem. This entry point is reached directly from
        // getSuperPushSnNew, so it opens the progress dialog itself instead of finding it already
        // showing.
        showProgressDialog(mContext);
        Map<String, String> params = ApiUtil.getParams();
        params.put("agentNo", agentNo);// 机构编号
        params.put("bpId", bp_id);// 产品编号
        OkHttpClientManager.postAsyn(ApiUtil.get_require_item, params,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_err),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        try {
                            LogUtils.d("response = " + response);
                            if (response != null) {
                                JSONObject mJsonObject = new JSONObject(response);
                                JSONObject header = mJsonObject.getJSONObject("header");
                                JSONObject body = mJsonObject.getJSONObject("body");
                                boolean statues = header.getBoolean("succeed");
                                if (!statues) {
                                    Toast.makeText(mContext, header.getString("errMsg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONArray ariArray = body.getJSONArray("ariList");
                                    ariArray.length();
                                    // 先清除已保存的ariList
                                    List<PhotoInfo.Body> tempAriList = SPUtils.getList("ariList");
                                    if (tempAriList != null && tempAriList.size() > 0) {
                                        SPUtils.removeList(tempAriList.size(), "ariList");
                                    }
                                    if (ariArray != null && ariArray.length() != 0) {
                                        TypeToken<List<PhotoInfo.Body>> type = new TypeToken<List<PhotoInfo.Body>>() {
                                        };
                                        Gson mGson = new Gson();
                                        ariList = mGson.fromJson(ariArray.toString(), type.getType());
                                        SPUtils.saveList("ariList", ariList);
                                    }

                                    JSONArray prayerArray = body.getJSONArray("prayerList");
                                    mBundle = null;
                                    if (prayerArray != null && prayerArray.length() != 0) {
                                        TypeToken<List<PhotoInfo.Body>> ptype = new TypeToken<List<PhotoInfo.Body>>() {
                                        };
                                        Gson pGson = new Gson();
                                        prayerList = pGson.fromJson(prayerArray.toString(), ptype.getType());

                                        Log.d("prayer", "prayerList1 --> " + prayerList.size());

                                        mBundle = new Bundle();
                                        mBundle.putSerializable("prayerList", (Serializable) prayerList);
                                    }
                                    intoInfo = SPUtils.getIntoInfo();
                                    if (null == intoInfo) {
                                        intoInfo = new IntoInfo();
                                    }
                                    intoInfo.setAgentNo(agentNo);
                                    intoInfo.setParentNode(parentNode);
                                    intoInfo.setBpId(bp_id);
                                    // On this path pasmNo is the "-1" supplied by
                                    // getSuperPushSnNew, so that value is what gets stored.
                                    intoInfo.setSnOrPasmNo(1, pasmNo);

                                    SPUtils.saveIntoInfo(intoInfo);

                                    ScreenSwitch.switchActivity(mContext, IntoStep2Activity.class, mBundle, -1);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 得到结算方式string
     *
     * @param settleType ：1:T0,2:提现,3:T1
     * @param method     ：0实时，1普通
     * @return
     */
    public static String payMethod(String settleType, String method) {
        // Stays null when settleType matches no case. A null settleType makes the String switch
        // throw NullPointerException.
        String s = null;
        switch (settleType) {
            case "1":
                // Only settle type "1" looks at method. For example, ("1", "0") gives 实时出款, and
                // ("1", "7") gives 其他出款.
                if ("0".equals(method)) {
                    s = "实时出款";
                } else if ("1".equals(method)) {
                    s = "普通出款";
                } else {
                    s = "其他出款";
                }
                break;
            case "3":
                s = "T1结算";
                break;
            // "4" maps to the same label as "3".
            case "4":
                s = "T1结算";
                break;
            case "2":
                // Has no break of its own: it falls into default, whose break ends the switch with
                // this value kept.
                s = "手工提现";
            default:
                break;
        }
        return s;
    }

    /**
     * 得到结算状态的String
     *
     * @param status ：1:已结算,2:结算中,0:未结算,3:结算失败
     * @return
     */
    public static String settleStatus(String status) {
        String s = null;
        if ("1".equals(status)) {
            s = "已结算";
        } else if ("0".equals(status) || TextUtils.isEmpty(status)) {
            s = "未结算";
        } else if ("2".equals(status)) {
            s = "结算中";
        } else if ("3".equals(status)) {
            s = "结算失败";
        } else {
            s = "其他";
        }
        return s;
    }

    /**
     * 得到收款类型的string
     *
     * @param settleType ：1:T0,2:提现,3:T1
     * @param method     ：0实时，1普通
     * @return
     */
    public static String collectionMethod(String settleType, String paymethod, String method) {
        // Takes the same settle-type branches as payMethod, but for type "1" the label starts with
        // the payment channel. For example, ("1", "3", "0") gives 微信即时收款. Types "2", "3" and "4"
        // ignore paymethod, and unknown types return null.
        String s = null;
        switch (settleType) {
            case "1":
                if ("0".equals(method)) {
                    s = collectionPayMethod(paymethod) + "即时收款";
                } else if ("1".equals(method)) {
                    s = collectionPayMethod(paymethod) + "普通收款";
                } else {
                    s = collectionPayMethod(paymethod) + "收款";
                }
                break;
            case "3":
                s = "T1结算";
                break;
            case "4":
                s = "T1结算";
                break;
            case "2":
                s = "手工提现";
            default:
                break;
        }
        return s;
    }

    /**
     * 得到收款类型的string
     *
     * @param paymethod 1=刷卡；2=支付宝；3=微信；4：快捷
     * @param method    ：0实时，1普通
     * @return
     */
    public static String collectionMethod(String paymethod, String method) {
        // An unknown paymethod adds an empty prefix, so ("9", "1") gives just 普通收款.
        if ("0".equals(method)) {
            return collectionPayMethod(paymethod) + "即时收款";
        } else if ("1".equals(method)) {
            return collectionPayMethod(paymethod) + "普通收款";
        } else {
            return collectionPayMethod(paymethod) + "收款";
        }
    }

    /**
     * payStyle: 1=刷卡；2=支付宝；3=微信；4：快捷
     */
    private static String collectionPayMethod(String paymethod) {
        if ("1".equals(paymethod)) {
            return "刷卡";
        } else if ("2".equals(paymethod)) {
            return "支付宝";
        } else if ("3".equals(paymethod)) {
            return "微信";
        } else if ("4".equals(paymethod)) {
            return "快捷";
        } else {
            // Callers append their own suffix, so an unknown code contributes nothing rather than
            // null.
            return "";
        }
    }

    /**
     * 得到收款状态的string
     *
     * @param status
     * @return
     */
    public static String collectionStatus(String status) {
        // Matching is exact and case-sensitive, so "success" or null falls through to 其他.
        if ("SUCCESS".equals(status)) {
            return "交易成功";
        } else if ("FAILED".equals(status)) {
            return "交易失败";
        } else if ("INIT".equals(status)) {
            return "初始化";
        } else if ("REVERSED".equals(status)) {
            return "已冲正";
        } else if ("REVOKED".equals(status)) {
            return "已撤销";
        } else if ("SETTLE".equals(status)) {
            return "已结算";
        } else if ("OVERLIMIT".equals(status)) {
            return "超额";
        } else if ("REFUND".equals(status)) {
            return "已退款";
        } else if ("COMPLETE".equals(status)) {
            return "已完成";
        } else if ("CLOSED".equals(status)) {
            return "关闭";
        }
        return "其他";
    }

    /**
     * 判斷sD卡是否存在
     */
    public static boolean sdCardIsExit() {
        // True only in the fully mounted state. Read-only and removed states both count as absent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取SDCard根目录
     */
    public static String getSDCardPath() {
        if (sdCardIsExit()) {
            // Ends in "/" so callers can append a relative path directly.
            return Environment.getExternalStorageDirectory().toString() + "/";
        }
        return null;
    }

    /**
     * 在指定位置创建文件夹
     *
     * @param dirPath //存指定文件夹的路径
     * @return
     */
    public static String creatDir2SDCard(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            // The result of mkdirs is not checked, so the same path is returned whether or not the
            // folder exists afterwards.
            file.mkdirs();
        }
        return dirPath;
    }

    /**
     * 判断是否全是空格
     *
     * @param str
     * @return
     */
    public static boolean isBlank(String str) {
        int strLen;
        // Null or empty counts as blank. Otherwise every character must be whitespace, so " \t" is
        // blank and " a" is not.
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 创建文件
     *
     * @param filePath (这个不一定是在sd卡下)
     * @return
     * @throws IOException
     */
    public static String creatFile2SDCard(String filePath) throws IOException {
        // Splits the path into a folder and a file name, creates the folder, then the file. For
        // example, "app/log/a.txt" under a mounted root R becomes R + "app/log/a.txt". A path
        // whose last segment has no dot gets an empty file name, so only the folder is created and
        // its path is returned.
        String filedir = creatDir2SDCard(getFileDir(filePath));
        String fileFinalPath = filedir + getFileName(filePath);
        File file = new File(fileFinalPath);
        if (!file.exists()) {
            file.createNewFile();
        }
        return fileFinalPath;
    }

    private static String getFileDir(String filePath) {
        // Needs external storage to be mounted: otherwise getSDCardPath returns null and
        // startsWith(null) throws NullPointerException. A path that is not already under the root
        // is treated as relative to it.
        if (filePath.startsWith(getSDCardPath())) {
            // replace removes every occurrence of the file name in the path, not just the trailing
            // one.
            return filePath.replace(getFileName(filePath), "");
        } else {
            return getSDCardPath() + filePath.replace(getFileName(filePath), "");
        }
    }

    private static String getFileName(String filePath) {
        String tempName = "";
        int indexOf = filePath.lastIndexOf("/");
        if (indexOf != -1) {
            tempName = filePath.substring(indexOf + 1);
        }
        // Only a last segment containing a dot counts as a file name. With no "/" at all, the name
        // is "", so the whole input is treated as a folder.
        if (!tempName.contains(".")) {
            tempName = "";
        }
        return tempName;
    }

    /**
     * 发布时间显示
     *
     * @param time
     * @return
     */
    public static String getFormatTime(String time) {
        String reTime = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Moves the calendar back two days for the day before yesterday, then forward one day for
        // yesterday. All three are formatted as yyyy-MM-dd so they can be compared with the date
        // part of time.
        calendar.add(Calendar.DAY_OF_YEAR, -2);
        String beforeTwo = df.format(calendar.getTime());// 前天

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String yesterDay = df.format(calendar.getTime());// 昨天

        String toDay = df.format(Calendar.getInstance().getTime());// 今天

        String strYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // Strings of 16 characters or fewer, and null, give "". Longer ones must start with
        // yyyy-MM-dd HH:mm, because the fixed offsets below assume that layout.
        if (time != null && time.length() > 16) {
            reTime = time.substring(0, 16);

            String pubTime = time.substring(0, 10);
            String yearTime = time.substring(0, 4);
            // A date equal to today, yesterday or the day before becomes a word, two spaces and
            // HH:mm. Other dates in the current year keep the date and the space after it (11
            // characters). Dates in other years keep the first 16 characters, meaning date and
            // time to the minute.
            if (toDay.equals(pubTime)) {
                reTime = "今天" + "  " + time.substring(11, 16);
            } else if (yesterDay.equals(pubTime)) {
                reTime = "昨天" + "  " + time.substring(11, 16);
            } else if (beforeTwo.equals(pubTime)) {
                reTime = "前天" + "  " + time.substring(11, 16);
            } else if (strYear.equals(yearTime)) {
                reTime = time.substring(0, 11);
            }
        }

        return reTime;
    }

    /**
     * 发送请求做加密操作
     *
     * @param temp    ，sign=之前的请求值
     * @param reqaram ，要传递的参数值
     * @return 分段加密并以"&data="拼接的结果, 加密失败时为 null
     */
    public static String setReqParam(String temp, Map<String, String> reqaram) {

        ArrayList<String> mReqaram = new ArrayList<String>();
        // Drops the last character of temp before hashing, while the full temp is kept in allData.
        // temp must be non-empty, or substring(0, -1) throws.
        String temps = temp.substring(0, temp.length() - 1);
        String md5 = Md5.encode(temps);
        String allData = temp + "sign=" + md5;


        int allDataSize = allData.length();
        // Counts 117-character chunks and adds one for any remainder. For example, a length of 250
        // gives 250 / 117 = 2 with remainder 16, so three chunks: [0,117), [117,234) and
        // [234,250).
        int forSize = allDataSize / 117;
        LogUtils.d("forSize=" + forSize);
        LogUtils.d("allDataSize % 117=" + allDataSize % 117);
        if (allDataSize % 117 > 0) {
            forSize = allDataSize / 117 + 1;
        }
        LogUtils.d("forSize2=" + forSize);
        String[] allDatas = new String[forSize];
        String[] md5base64Datas = new String[forSize];
        String tempResult = "";
        // 按117字符分段做RSA加密，再以"&data="拼接
        for (int i = 0; i < forSize; i++) {
            if (i == forSize - 1) {
                // The last chunk runs to the end of the string, so it may be shorter than 117
                // characters.
                allDatas[i] = allData.substring(i * 117, allDataSize);
            } else {
                allDatas[i] = allData.substring(i * 117, (i + 1) * 117);
            }
            try {
                // Each chunk is encrypted on its own and then Base64-encoded. If any chunk fails,
                // the whole method returns null and the chunks already done are discarded.
                md5base64Datas[i] = Base64.encode(EncRSA.EncPass(allDatas[i]));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (i == 0) {
                tempResult = md5base64Datas[0];
            } else {
                // The first chunk has no prefix, and each later chunk is joined with "&data=", so
                // three chunks give c0&data=c1&data=c2.
                tempResult = tempResult + "&data=" + md5base64Datas[i];
            }
            mReqaram.add(md5base64Datas[i]);
        }
        LogUtils.d("tempResult=" + tempResult);
        return tempResult;

    }

    /**
     * 是否有密码键盘
     *
     * @return
     */
    public static boolean isHavePwdKey(String diviDevice) {
        // Exact, case-sensitive matching against a fixed list of model codes. Null or any other
        // code returns false.
        if ("TY".equals(diviDevice)
                || "ME30".equals(diviDevice)
                || "M368".equals(diviDevice)
                || "P84".equals(diviDevice)
                || "G30".equals(diviDevice)
                || "AF60".equals(diviDevice)
                || "K205".equals(diviDevice)
                || "M7".equals(diviDevice)
                || "WM31".equals(diviDevice)
                || "M35".equals(diviDevice)
                || "ME32".equals(diviDevice)) {
            return true;
        } else {
            return false;
        }
    }
}
