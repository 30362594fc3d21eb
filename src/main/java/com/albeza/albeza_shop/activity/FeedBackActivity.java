/*
 * Collects a user feedback report made of a problem type, text and an optional image, and posts it
 * to the server. When the view is built, the screen asks the server for the available feedback
 * types and keeps the result in bodyBeans. Tapping the type row builds a popup from that list, and
 * the chosen entry sets both problemType and the visible label. A picked photo sets path and a
 * thumbnail. Submit checks the label and the content, then uploads them with zero or one file.
 * Success closes the screen, and both requests are tagged with their URL so that onDestroy can
 * cancel them.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.FeedBackTypeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.PopupItemInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.WechatPopupWindow;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABPixelUtil;
import com.albeza.shop_library.utils.Bimp;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends ABPhotoActivity implements View.OnClickListener {
    ImageView iv_result_photo;// 选择的图像
    TextView tv_type; // 选择的反馈类型
    EditText etxtContent;
    Button btnNext;
    /**
     * Stays null until the type query succeeds; showPopup refuses to open while it is null and
     * shows an error toast instead.
     */
    List<FeedBackTypeInfo.BodyBean> bodyBeans;
    RelativeLayout relativeLayout;
    /**
     * Set only by the popup's item listener and sent unchanged as the "problemType" parameter.
     */
    String problemType;
    /**
     * Absolute path of the picked image; when it is empty or null, the upload carries no file.
     */
    String path;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        iv_result_photo = getViewById(R.id.iv_result_photo);
        tv_type = getViewById(R.id.tv_type);
        etxtContent = getViewById(R.id.et_feedback_content);
        relativeLayout = getViewById(R.id.relativeLayout);
        getViewById(R.id.btn_next).setOnClickListener(this);
        // Fired as soon as the view is built, so the type list is normally loaded before the user
        // taps the type row.
        reqFeedBackTypeQuery();// 反馈可选类型查询
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.iv_photo).setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
    }

    @Override
    protected String getPhotoPath() {
        return "albeza";
    }

    @Override
    protected void selectPhotoPathResult(File imgFile) {
        // Only the on-screen preview is shrunk through Bimp.compressBitmap with 100, 100; the
        // upload uses the full file at path.
        iv_result_photo.setImageBitmap(Bimp.compressBitmap(imgFile.getPath(), 100, 100));
        path = imgFile.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:// 点击提交
                // Validation tests the visible label, not problemType; the popup listener sets
                // both together, so a non-empty label means a type was chosen. Content is tested
                // here before trimming, while reqFeedBackUpLoad sends the trimmed text.
                if (TextUtils.isEmpty(tv_type.getText().toString().trim())) {
                    showToast("请选择问题反馈类型");
                } else if (TextUtils.isEmpty(etxtContent.getText().toString())) {
                    showToast("请输入反馈内容");
                } else {
                    reqFeedBackUpLoad();// 请求提交
                }
                break;
            case R.id.iv_photo:// 截图
                setNowPath("feedBackPhoto");
                selectAlbum();
                break;
            case R.id.relativeLayout:  // 选择反馈问题类型
                showPopup(bodyBeans);
                break;
        }
    }

    /**
     * Copies each BodyBean's type_name and problem_type into a PopupItemInfo, so the popup shows
     * names but hands back the code that is sent to the server.
     */
    private void showPopup(List<FeedBackTypeInfo.BodyBean> bodyBeans) {
        if (bodyBeans == null) {
            showToast("获取反馈问题类型错误");
            return;
        }
        List<PopupItemInfo> popupItemInfos = new ArrayList<PopupItemInfo>();
        for (FeedBackTypeInfo.BodyBean bodyBean : bodyBeans) {
            PopupItemInfo popupItemInfo = new PopupItemInfo();
            popupItemInfo.setName(bodyBean.getType_name());
            popupItemInfo.setProblem_type(bodyBean.getProblem_type());
            popupItemInfos.add(popupItemInfo);
        }
        final WechatPopupWindow pop = new WechatPopupWindow(mContext, popupItemInfos);
        pop.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                pop.dismiss();
                // The clicked item is read back from the popup's adapter at the clicked position,
                // which gives both the code and the label to store.
                PopupItemInfo popupItemInfo = (PopupItemInfo) arg0.getItemAtPosition(arg2);
                problemType = popupItemInfo.getProblem_type();
                tv_type.setText(popupItemInfo.getName());
            }
        });
        pop.setOff(ABPixelUtil.dp2px(0f, mContext), 0);
        pop.show(relativeLayout, 40);
    }

    private void reqFeedBackTypeQuery() {
        Map<String, String> params = ApiUtil.getParams();
        // The URL is also passed as the request tag, which onDestroy uses to cancel the call. The
        // header is parsed first, and the full FeedBackTypeInfo is parsed only when the header
        // reports success; any parse exception ends in the data-error toast.
        OkHttpClientManager.postAsyn(ApiUtil.feedback_type_qurey_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("reqFeedBackTypeQuery : onResponse = " + response);
                dismissProgressDialog();
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        FeedBackTypeInfo feedBackTypeInfo =
                                new Gson().fromJson(response, FeedBackTypeInfo.class);
                        bodyBeans = feedBackTypeInfo.getBody();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.feedback_type_qurey_url);
    }

    /**
     * Builds parallel arrays of files and form keys, each of length one when an image was picked
     * and zero otherwise. Empty arrays are passed instead of null, so the multipart call always
     * gets arrays.
     */
    private void reqFeedBackUpLoad() {
        File[] files = null;
        String[] fileKeys = null;
        if (!TextUtils.isEmpty(path)) {
            // 上传所选的一张图片
            files = new File[1];
            fileKeys = new String[1];
            files[0] = new File(path);
            fileKeys[0] = "feedback";
        } else {
            files = new File[0];
            fileKeys = new String[0];
        }

        Map<String, String> params = ApiUtil.getParams();
        params.put("userId", UserData.getInstance().getUserId());
        params.put("problemType", problemType);
        params.put("content", etxtContent.getText().toString().trim());
        // Shown before the post; each callback path dismisses it, and a server-side failure keeps
        // the screen and the input so the user can resubmit.
        showProgressDialog();
        try {
            OkHttpClientManager.postAsyn(ApiUtil.feedback_url, files, fileKeys, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    showToast(getString(R.string.network_err));
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.d("login : onResponse = " + response);
                    dismissProgressDialog();
                    try {
                        JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                        if (!jsonHeader.getHeader().getSucceed()) {
                            showToast(jsonHeader.getHeader().getErrMsg());
                        } else {
                            showToast("提交成功，我们将尽快处理您反馈的问题");
                            // The screen closes only after the server confirms success.
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, ApiUtil.feedback_url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending type query or upload by its URL tag, so callbacks do not touch views
        // after the activity is gone.
        OkHttpClientManager.cancel(ApiUtil.feedback_type_qurey_url);
        OkHttpClientManager.cancel(ApiUtil.feedback_url);
    }
}
