/*
 * Collects the merchant's required photos in a grid and then sends them on one of two paths. The
 * stored item list is filtered and put in a fixed id order, and each tap opens
 * ChooseImageActivity; the path it returns is written back into the tapped item through the shared
 * index field. Next requires every item to have a path. When the stored list contained item id 16,
 * the registration info is updated with the bank number and an auto-channel request leads on to
 * HumanVerActivity; otherwise commitApi uploads the photos and form fields together. onDestroy
 * cancels that upload by its request tag.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.PhotoAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.IntoInfo;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.albeza_shop.view.ScrollGridView;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.view.TitleBar;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntoPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TitleBar titleBar;
    private ScrollGridView photoSgv;
    private Button nextBtn;
    private CheckBox failedCb;
    /**
     * Set only from a picker result for item id 11, and only while isCheck is true and isFailed is
     * false.
     */
    private String bankNo = null;
    private PhotoAdapter adapter;
    private List<PhotoInfo.Body> datas;
    private LinearLayout failedLayout;
    private Intent scanIntent;
    /**
     * Becomes true in setDataSort when the stored list holds item id 16; it selects the
     * auto-channel path in onClick and gates bankNo capture.
     */
    private boolean isCheck = false;
    /**
     * Holds the inverse of the checkbox once it has changed, so an unchecked box means the bank
     * number is sent as an empty string.
     */
    private boolean isFailed = false;
    CustomDialog dialog;
    Bitmap bitmap = null;
    String nowPath = "";
    public int width = 0;
    public int height = 0;
    private int scanRectOffset = 0;
    File file;
    File fileCamera;
    private File[] files;//上传文件的集合
    private String[] keys;
    /**
     * Paths in list order, rebuilt on every Next press and consumed by either reqAutoChannel or
     * commitApi.
     */
    private List<String> filePaths;

    /**
     * Parallel to paiXu: the item whose id equals paiXu[i] gets defaultImage[i] as its example
     * picture, so both arrays must keep the same length and order.
     */
    private int[] defaultImage = {R.drawable.sfzzm, R.drawable.sfzfm, R.drawable.scsfz,
            R.drawable.yhkzm, R.drawable.yyzz, R.drawable.mtz, R.drawable.dnz};

    /**
     * Also fixes the display and upload order as 9, 10, 8, 11, 12, 13, 14; setDataSort drops items
     * whose id is not listed here.
     */
    private int[] paiXu = {9, 10, 8, 11, 12, 13, 14};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_photos;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        photoSgv = (ScrollGridView) getViewById(R.id.sgv_into_photos);
        nextBtn = (Button) getViewById(R.id.btn_into_next);
        failedCb = (CheckBox) getViewById(R.id.cb_scan_failed);
        adapter = new PhotoAdapter(this);
        failedLayout = (LinearLayout) getViewById(R.id.layout_scan_failed);
        photoSgv.setAdapter(adapter);
        // When the stored list is null or empty the grid stays empty; Next then finds no missing
        // photo and, with isCheck false, commitApi returns at its empty check.
        datas = SPUtils.getList("ariList");
        if (datas!=null && datas.size()>0) {
            // Sorting must come before setList because setDataSort swaps datas for a new list.
            setDataSort();
            adapter.setList(datas);
        }
        // The result of mkdirs is not checked.
        fileCamera = new File(ABFileUtil.SD_CARD_PATH, "albeza");
        if (!fileCamera.exists()) {
            fileCamera.mkdirs();
        }
    }

    @Override
    protected void eventOnClick() {
        photoSgv.setOnItemClickListener(this);
        nextBtn.setOnClickListener(this);
        failedCb.setOnCheckedChangeListener(this);
    }

    private PhotoInfo.Body photo;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bundle = new Bundle();
        // onActivityResult writes the returned path into this position, since it does not look at
        // the request code.
        index = position;
        String filepath = datas.get(position).getFilaPath();
        if (!TextUtils.isEmpty(filepath)) {
            bundle.putString("filePath", filepath);
        }
        bundle.putInt("itemId", datas.get(position).getItem_id());
        bundle.putString("itemName", datas.get(position).getItem_name());
        bundle.putString("photo", datas.get(position).getPhoto());
        bundle.putString("remark", datas.get(position).getRemark());
        bundle.putBoolean("isCheck", isCheck);
        bundle.putBoolean("isFailed", isFailed);
        // The tapped cell's size is handed to the picker along with the item's fields.
        bundle.putInt("width", view.getWidth());
        bundle.putInt("height", view.getHeight());
        goActivityForResult(ChooseImageActivity.class, bundle, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reply with data is taken as a reply for the last tapped item; a reply
        // without "filePath" sets the path to null, so the item counts as missing again.
        if (data != null && resultCode == RESULT_OK) {
            String imgFile = data.getStringExtra("filePath");
            photo = datas.get(index);
            photo.setFilaPath(imgFile);
            adapter.notifyDataSetChanged();
            if (data.getIntExtra("itemId", 0) == 11 && isCheck && !isFailed) {
                bankNo = data.getStringExtra("bankNo");
            }
        }
    }

    /**
     * Example: ids [11, 9, 16] give the new list [9 with R.drawable.sfzzm, 11 with
     * R.drawable.yhkzm], while 16 sets isCheck and shows failedLayout. An id repeated in the input
     * is kept once per occurrence.
     */
    private void setDataSort() {
        List<PhotoInfo.Body> datatemp = new ArrayList<>();
        int toatlSize = paiXu.length;
        int dataSize = datas.size();

        for (int i = 0; i < toatlSize; i++) {
            for (int j = 0; j < dataSize; j++) {
                if (datas.get(j).getItem_id() == paiXu[i]) {
                    datas.get(j).setExample_photo(defaultImage[i]);
                    datatemp.add(datas.get(j));
                } else if (datas.get(j).getItem_id() == 16) {
                    isCheck = true;
                    if (datas!=null && datas.size()>0) {
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Clears the list object that was loaded from SPUtils before datas is pointed at the
        // sorted copy.
        datas.clear();
        datas = datatemp;
    }

    Bundle bundle = null;
    private int index;

    @Override
    public void onClick(View v) {
        filePaths = new ArrayList();
        for (PhotoInfo.Body body : datas) {
            // Only null counts as missing; an empty string passes. The first missing item stops
            // the press, so filePaths may hold only some of the paths.
            if (body.getFilaPath() == null) {
                showToast("请添加" + body.getItem_name());
                return;
            }
            filePaths.add(body.getFilaPath());
        }
        if (isCheck) {
            // On the auto-channel path a bank number is required unless the user unchecked auto
            // recognition.
            if (isFailed || !TextUtils.isEmpty(bankNo)) {
                IntoInfo intoInfo = SPUtils.getIntoInfo();
                if (intoInfo != null) {
                    if (isFailed) {
                        // With recognition turned off, the stored card number is blanked rather
                        // than left as before.
                        intoInfo.setCardAccountNo("");
                    } else {
                        intoInfo.setCardAccountNo(bankNo);
                    }
                    SPUtils.saveIntoInfo(intoInfo);
                }
                reqAutoChannel();
            } else {
                showToast("银行卡号获取异常,请取消自动识别按钮");
            }
        } else {
            commitApi();
        }
    }

    /**
     * Asks the server for an automatic channel with empty merchantNo and bpId. On success the
     * collected paths and the returned channel go to HumanVerActivity, and any other outcome shows
     * a toast.
     */
    private void reqAutoChannel() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", "");
        params.put("bpId", "");
        NetUtil.getInstance().getAutoChannel(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String msg, Exception error) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("response  : " + response);
                dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");
                    boolean succeed = header.getBoolean("succeed");
                    String errMsg = header.getString("errMsg");
                    if (succeed) {
                        JSONObject body = object.getJSONObject("body");
                        if (body.has("autoMbpChannel")) {
                            Bundle bundle = new Bundle();
                            // Registered so it can be closed later through AllUtils; this activity
                            // stays open while verification runs.
                            AllUtils.addActivity(IntoPhotoActivity.this);
                            // filePaths is an ArrayList, so the cast to Serializable holds.
                            bundle.putSerializable("PaperFile", (Serializable) filePaths);
                            bundle.putString("tag", body.getString("autoMbpChannel"));
                            goActivity(HumanVerActivity.class, bundle);
                        } else {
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

    private void commitApi() {
        // Disabled first to block repeat presses; the network callbacks turn it back on.
        nextBtn.setEnabled(false);
        if (datas == null || datas.size() == 0) {
            return;
        }
        // files and keys are parallel: for three paths the parts are named "0.jpg", "1.jpg",
        // "2.jpg" in paiXu order.
        this.files = new File[filePaths.size()];
        keys = new String[filePaths.size()];
        for (int i = 0; i < filePaths.size(); i++) {
            files[i] = new File(filePaths.get(i));
            keys[i] = i + ".jpg";
        }

        IntoInfo intoInfo = SPUtils.getIntoInfo();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantName", intoInfo.getMerchantName());
        params.put("address", intoInfo.getArea() + "-" + intoInfo.getAddress());
        // Merchant type falls back to "1" when none is stored.
        if (!TextUtils.isEmpty(intoInfo.getMerchantType())) {
            params.put("merchantType", intoInfo.getMerchantType());
        } else {
            params.put("merchantType", "1");
        }
        params.put("id_card_no", intoInfo.getId_card_no());
        params.put("account_no", intoInfo.getAccoun_no());
        params.put("bank_name", intoInfo.getBank_name());
        params.put("account_name", intoInfo.getAccount_name());
        params.put("account_type", "对私");
        params.put("zh_name", intoInfo.getZh_name());
        params.put("zh_address", intoInfo.getZh_address());
        params.put("business_type", intoInfo.getBusiness_type());
        params.put("industryType", intoInfo.getIndustryType());
        params.put("bpId", intoInfo.getBpId());
        params.put("cnaps_no", intoInfo.getCnaps_no());
        // Registration type 0 sends the sn field, 1 sends pasmNo, and any other value sends
        // neither.
        switch (intoInfo.getRegType()) {
            case 0:
                params.put("sn", intoInfo.getSn());
                break;
            case 1:
                params.put("pasmNo", intoInfo.getPasmNo());
                break;
            default:
                break;
        }
        params.put("agentNo", intoInfo.getAgentNo());
        params.put("parentNode", intoInfo.getParentNode());
        params.put("merchantNo", "");

        params.put("mobilephone", UserData.getUserDataInSP().getPhone());
        params.put("userId", UserData.getUserDataInSP().getUserId());
        params.put("dev_id", JPushInterface.getRegistrationID(mContext));
        params.put("dev_type", "1");
        // The three agent fields are added only when perAgent is exactly "1".
        if (TextUtils.equals(UserData.getUserDataInSP().getPerAgent(), "1")) {
            params.put("perAgent", UserData.getUserDataInSP().getPerAgent());
            params.put("hpId", UserData.getUserDataInSP().getHpId());
            params.put("userCode", UserData.getUserDataInSP().getUserCode());
        }

        Log.d("commit", " datas >>> " + intoInfo.toString());
        showProgressDialog("提交数据中，请稍等");
        // The progress dialog cannot be dismissed, so the user waits for onError or onResponse.
        setCancelable(false);
        try {
            // The trailing tag is the same key that onDestroy cancels.
            OkHttpClientManager.postAsyn(ApiUtil.save_into_info, files, keys,
                    params, new OkHttpClientManager.ResultCallback<String>() {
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
                                    String errMsg = header.getString("errMsg");
                                    // The server message is shown whenever present, on success as
                                    // well as failure.
                                    if (errMsg != null) {
                                        showToast(errMsg);
                                    }
                                    nextBtn.setEnabled(true);
                                    if (succeed) {
                                        JSONObject body = object.getJSONObject("body");
                                        String merchantNo = body.getString("merchantNo");
                                        if (merchantNo != null) {
                                            UserData.getUserDataInSP().setMerchantNo(merchantNo);
                                            UserData.getUserDataInSP().saveUserInfo();
                                        }

                                        // The next screen is started first, then the stored photo
                                        // list and intoInfo are removed, the activities held in
                                        // AllUtils are closed and this one finishes.
                                        goActivity(IntoCommitActivity.class);
                                        AllUtils.addActivity(IntoPhotoActivity.this);
                                        SPUtils.removeList(filePaths.size(), "PhotoList");
                                        SPUtils.removeHistory("intoInfo");
                                        AllUtils.finishActivity();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    nextBtn.setEnabled(true);
                                    showToast(getString(R.string.network_err));
                                }
                            }
                        }
                    }, ApiUtil.save_into_info);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means auto recognition stays on; unchecking only sets the flag and shows a
        // one-button notice.
        isFailed = !isChecked;
        if (!isChecked) {
            dialog = new CustomDialog(IntoPhotoActivity.this);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an upload still in flight so its callbacks do not reach this closed screen.
        OkHttpClientManager.cancel(ApiUtil.save_into_info);
    }
}
