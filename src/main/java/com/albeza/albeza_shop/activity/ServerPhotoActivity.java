/*
 * Shows a grid of the review photo items from the launch bundle, reordered into a fixed id order,
 * and lets the user retake each item whose status is "2". Tapping such an item opens a photo
 * picker or, for item id 16, a liveness screen. The list position is used as the request code, so
 * the result can be written back to that item. A liveness result passes through two chained
 * requests, a switch query and then a liveness check, and the photo is kept only if these accept
 * it. Otherwise the item's photo is cleared and a failure screen opens. The confirm button hands
 * the updated list, the bank card number and the auto-recognition-failed flag back to the caller.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.PhotoServerAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.ScrollGridView;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务商审核,上传照片界面
 */

public class ServerPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ScrollGridView scrollGridView;
    private Button btnConfirm;
    private PhotoServerAdapter adapter;
    private List<ServerPhotoInfo.BodyBean.ItemPhotoBean> datas;
    private ServerPhotoInfo.BodyBean.ItemPhotoBean info;
    private CheckBox failedCb;
    private LinearLayout failedLayout;

    private String bankNo = "";//银行卡卡号

    /**
     * Example images matched by index to paiXu: the item whose id is paiXu[i] gets defaultImage[i]
     * as its example photo, so both arrays must keep the same length and order.
     */
    private int[] defaultImage = {R.drawable.sfzzm, R.drawable.sfzfm, R.drawable.scsfz,
            R.drawable.yhkzm, R.drawable.yyzz, R.drawable.mtz, R.drawable.dnz,
            R.drawable.icon_auth_shoushi0};

    /**
     * Display order of item ids; setDataSort drops any item whose id is not listed here. Id 16 is
     * the liveness item and sits last, which eventOnClick relies on.
     */
    private String[] paiXu = {"9", "10", "8", "11", "12", "13", "14", "16"};

    private String type = "";
    private boolean isCheck = false;//判断是否开通了自动识别
    /**
     * Starts from the launch extra and is flipped by the checkbox, where checked means false. It
     * is passed to the capture screens and returned to the caller on confirm.
     */
    private boolean isFailed = false;//判断自动识别是否失败

    /**
     * Set from the "livenessfilePath" extra of every result; a non-empty value marks a liveness
     * result, and reqHackHttp uploads that file.
     */
    private String livenessResult = "";
    private boolean checkSuccess = false;
    /**
     * List position of the liveness item under verification, taken from the request code; reset to
     * -1 after a failed or timed-out check.
     */
    private int livenessPosition = -1;
    private String livenessImagePath = "";
    private String autoChannel = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_photo;
    }

    @Override
    protected void initView() {
        // The list arrives as a serializable extra. setDataSort then clears this list object and
        // points the field at a sorted copy, so only the copy is used afterwards.
        datas = (ArrayList<ServerPhotoInfo.BodyBean.ItemPhotoBean>)
                bundle.getSerializable("photo");
        autoChannel = bundle.getString("autoChannel", "");
        isFailed = bundle.getBoolean("isFailed", false);

        type = bundle.getString("tag");

        scrollGridView = getViewById(R.id.sgv_into_photos);
        btnConfirm = getViewById(R.id.btn_into_next);
        failedCb = getViewById(R.id.cb_scan_failed);
        failedLayout = getViewById(R.id.layout_scan_failed);

        // Checked means auto recognition has not failed. The listener for onCheckedChanged must
        // not be attached yet, or this initial state would raise the cancel dialog.
        failedCb.setChecked(!isFailed);

        adapter = new PhotoServerAdapter(mContext, type);
        scrollGridView.setAdapter(adapter);
        // Sorting must come before setList so the adapter receives the reordered list with its
        // example images already set.
        setDataSort();
        adapter.setList(datas);

        checkIsShowBtn();
    }

    @Override
    protected void eventOnClick() {
        scrollGridView.setOnItemClickListener(this);
        btnConfirm.setOnClickListener(this);
        // 排序后活体项（16）位于最后，由最后一项决定
        for (ServerPhotoInfo.BodyBean.ItemPhotoBean info : datas) {
            isCheck = "16".equals(info.getMri_id());
        }

        // The panel for marking auto recognition as failed is shown only when the sorted list is
        // non-empty and ends with the liveness item.
        if (datas == null || datas.size() == 0 || !isCheck) {
            failedLayout.setVisibility(View.GONE);
        }

        failedCb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_into_next:

                // Passes only when every item with status "2" has a file path; the list itself is
                // returned so the caller gets the new paths.
                if (checkTakePhoto()) {
                    Intent intent = new Intent();
                    intent.putExtra("photo", (Serializable) datas);
                    intent.putExtra("bankNo", bankNo);
                    intent.putExtra("isFailed", isFailed);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if ("fail".equals(type)) {
                        showToast(getString(R.string.server_no_update));
                    } else {
                        showToast(getString(R.string.server_no_write));
                    }

                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only items with status "2" open a capture screen; taps on any other item are ignored.
        if ("2".equals(datas.get(position).getStatus())) {
//未上传照片或审核不通过
            Bundle bundle = new Bundle();

            String filepath = datas.get(position).getFilaPath();

            if (!TextUtils.isEmpty(filepath)) {
                bundle.putString("filePath", filepath);
            }

            // The item id must be numeric, since Integer.parseInt throws on anything else.
            bundle.putInt("itemId", Integer.parseInt(datas.get(position).getMri_id()));
            bundle.putString("itemName", datas.get(position).getItem_name());
            bundle.putString("photo", datas.get(position).getPhoto());

            bundle.putBoolean("isCheck", isCheck);
            bundle.putBoolean("isFailed", isFailed);

            if ("16".equals(datas.get(position).getMri_id())) {
                bundle.putString("tag", autoChannel);
                // The list position is the request code, which onActivityResult uses as an index
                // back into datas.
                goActivityForResult(HumanVerActivity.class, bundle, position);
            } else {
                goActivityForResult(ChooseImageActivity.class, bundle, position);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {

            // A non-empty liveness path marks a result from the liveness screen; any other result
            // is applied to its item at once.
            livenessResult = data.getStringExtra("livenessfilePath");
            if (TextUtils.isEmpty(livenessResult)) {
                //刷新状态
                info = datas.get(requestCode);
                info.setLivenessResult(livenessResult);
                info.setFilaPath(data.getStringExtra("filePath"));
                adapter.notifyDataSetChanged();
                // The bank card number is kept only for item 11 when auto recognition is on and
                // has not been marked failed; other results leave the previous value.
                if (data.getIntExtra("itemId", 0) == 11 && isCheck && !isFailed) {
                    bankNo = data.getStringExtra("bankNo");
                }

            } else {
                // The liveness result is held in fields until the server checks finish, so the
                // item is not updated yet.
                livenessPosition = requestCode;
                livenessImagePath = data.getStringExtra("filePath");
                // The progress dialog stays non-cancelable across both chained requests; every
                // path through reqCheckActivitySwitch and reqHackHttp dismisses it.
                this.setCancelable(false);
                showProgressDialog();
                reqCheckActivitySwitch();
            }

        }


    }

    /**
     * 设置排序
     */
    private void setDataSort() {

        // Example: incoming ids 16, 9, 11 become 9, 11, 16, with example images from indexes 0, 3
        // and 7 of defaultImage. Items sharing an id all stay, in their original relative order.
        List<ServerPhotoInfo.BodyBean.ItemPhotoBean> tempDatas = new ArrayList<>();
        int toatlSize = paiXu.length;
        int dataSize = datas.size();
        for (int i = 0; i < toatlSize; i++) {
            for (int j = 0; j < dataSize; j++) {
                if (datas.get(j).getMri_id().equals(paiXu[i])) {
                    datas.get(j).setExample_photo(defaultImage[i]);
                    tempDatas.add(datas.get(j));
                }
            }
        }
        datas.clear();
        datas = tempDatas;
    }

    /**
     * 设置按钮是否可点击
     */
    private void checkIsShowBtn() {
        // The button starts disabled and is enabled, with the green background, only if at least
        // one item still has status "2".
        btnConfirm.setEnabled(false);
        if ("fail".equals(type)) {
            btnConfirm.setText("提交修改");
        } else {
            btnConfirm.setText("提交");
        }

        if (datas != null) {
            for (ServerPhotoInfo.BodyBean.ItemPhotoBean photoInfo : datas) {
                if ("2".equals(photoInfo.getStatus())) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.drawable.btn_lvse_select_bg);
                    break;
                }
            }
        }
    }

    /**
     * 判断审核失败的照片是否都已拍照
     */
    private boolean checkTakePhoto() {
        // A null list fails, while an empty list passes because no item is pending.
        if (datas != null) {
            for (ServerPhotoInfo.BodyBean.ItemPhotoBean photoInfo : datas) {
                if ("2".equals(photoInfo.getStatus()) && TextUtils.isEmpty(photoInfo.getFilaPath())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取照片地址列表
     *
     * @return
     */
    private List<String> getFilesPath() {
        List<String> filePaths = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // The loop reuses the shared info field, leaving it pointing at the last item.
            info = datas.get(i);
            // Only null is filtered, so an item reset to an empty path by the liveness failure
            // handlers still adds an empty string.
            if (info.getFilaPath() != null) {
                filePaths.add(info.getFilaPath());
            }
        }

        return filePaths;

    }

    CustomDialog dialog;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking marks auto recognition as failed and shows a notice. Re-checking only clears
        // the flag, without a dialog.
        isFailed = !isChecked;
        if (isFailed) {
            dialog = new CustomDialog(this);
            dialog.setTitles("温馨提示");
            dialog.setMessage(getString(R.string.dialog_cancel_auto_rec));
            dialog.setOneButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    //活体检测验证开关查询---------------------------------------------------------------------------------
    private void reqCheckActivitySwitch() {

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The switch value returned for this activity number decides whether reqHackHttp runs.
        params.put("activityNo", "018");

        OkHttpClientManager.postAsyn(ApiUtil.checkActivitySwitch_url,
                params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();

                        // A network error opens the failure screen with tag "1"; the rejected and
                        // unparsable responses below use tag "0".
                        timeOutLivenessAction();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                            if (header.getHeader().getSucceed()) {

                                JSONObject body = new JSONObject(response).getJSONObject("body");
                                String strSwitch = null;

                                // A missing switch stays null and counts as off, so the liveness
                                // image is accepted without the second request.
                                if (body.has("switch")) {
                                    strSwitch = body.getString("switch");
                                }

                                // In the "1" case the progress dialog stays up, because
                                // reqHackHttp's callbacks dismiss it.
                                if (TextUtils.equals("1", strSwitch)) {
                                    //执行活体操作
                                    reqHackHttp();
                                } else {
                                    dismissProgressDialog();
                                    //不执行活体，直接成功
                                    checkSuccess = true;
                                    info = datas.get(livenessPosition);
                                    info.setLivenessResult(livenessResult);
                                    info.setFilaPath(livenessImagePath);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                dismissProgressDialog();
                                //跳失败
                                failLivenessAction();
                            }
                        } catch (Exception e) {
                            // Any parse failure, including a missing body, is treated as a failed
                            // check.
                            e.printStackTrace();
                            dismissProgressDialog();
                            failLivenessAction();

                        }
                    }
                }, ApiUtil.checkActivitySwitch_url);


    }
    //活体检测验证开关查询---------------------------------------------------------------------------------

    //执行活体--------------------------------------------------------------------------------------------
    private void reqHackHttp() {

        Map<String, String> params = ApiUtil.getParams();

        params.put("mobilephone", UserData.getUserDataInSP().getPhone());
        params.put("autoMbpChannel", autoChannel);

        File[] files = new File[1];
        String[] keys = new String[1];

        // livenessResult is non-empty here because onActivityResult only reaches this path with a
        // non-empty liveness path. The file goes up under the key "livenessResult" together with
        // the phone number and channel.
        if (!TextUtils.isEmpty(livenessResult)) {
            files[0] = new File(livenessResult);
            keys[0] = "livenessResult";
        }

        try {
            OkHttpClientManager.postAsyn(ApiUtil.hack_url, files, keys, params,
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            //隐藏加载
                            dismissProgressDialog();
                            timeOutLivenessAction();
                        }

                        @Override
                        public void onResponse(String response) {
                            // Dismissed before parsing, so every outcome below runs with the
                            // dialog gone.
                            dismissProgressDialog();
                            try {
                                JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                                if (header.getHeader().getSucceed()) {
                                    JSONObject body = new JSONObject(response).getJSONObject("body");
                                    String hackFalg = null;

                                    if (body.has("hackFalg")) {
                                        hackFalg = body.getString("hackFalg");
                                    }

                                    // Only a hackFalg of "1" accepts the liveness image; a missing
                                    // value stays null and leads to the failure screen.
                                    if (TextUtils.equals("1", hackFalg)) {
                                        checkSuccess = true;
                                        info = datas.get(livenessPosition);
                                        info.setLivenessResult(livenessResult);
                                        info.setFilaPath(livenessImagePath);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        //跳失败页面
                                        failLivenessAction();
                                    }
                                } else {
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
            // An IOException from postAsyn itself gets the same reset and failure screen as a
            // rejected check.
            e.printStackTrace();
            LogUtils.d(getString(R.string.exception_getdata));
            dismissProgressDialog();
            failLivenessAction();
        }

    }
    //执行活体--------------------------------------------------------------------------------------------

    //重置活体照片
    private void timeOutLivenessAction() {
        // Clearing the item's path makes checkTakePhoto fail again until the liveness step is
        // redone.
        checkSuccess = false;
        info = datas.get(livenessPosition);
        info.setLivenessResult("");
        info.setFilaPath("");
        adapter.notifyDataSetChanged();

        livenessPosition = -1;
        livenessImagePath = "";
        // Reuses the inherited bundle field for the new extras, replacing the one read in
        // initView.
        bundle = new Bundle();
        bundle.putString("tag", "1");
        goActivity(IntoLivenessFailActivity.class, bundle);
    }

    private void failLivenessAction() {
        // Same reset as timeOutLivenessAction, but the failure screen gets tag "0". Both handlers
        // need livenessPosition to still hold the pending item's index when called.
        checkSuccess = false;
        info = datas.get(livenessPosition);
        info.setLivenessResult("");
        info.setFilaPath("");
        adapter.notifyDataSetChanged();

        livenessPosition = -1;
        livenessImagePath = "";
        bundle = new Bundle();
        bundle.putString("tag", "0");
        goActivity(IntoLivenessFailActivity.class, bundle);
    }
}
