/*
 * Lets the user look up add-on services for a merchant, either by a card reader's device number or
 * by a scanned QR code, and shows them in a pull-to-refresh list. The device number comes from the
 * pay manager at start-up or from ConnectDeviceActivity (request 100). The code comes from
 * CaptureActivity (request 101), which opens after the permission check. Either identifier leads
 * to reSetListAdatper, which clears the list, resets currPage to 1 and calls reqProduct; that
 * method posts the query and fills or extends the adapter. The checked radio button decides
 * whether ksn or scanContent is sent, and currPage and lastPage carry paging between requests.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.CollectServeAdapter;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.albeza_shop.model.ServerApplyInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ("申请附加服务");<br>
 *     RadioGroup.OnCheckedChangeListener 设备申请和扫码申请选择<br>
 */

public class RequestServeActivity extends ABBaseRefreshActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    private RadioGroup radGroupApply;//设备申请和扫码申请选择
    private RadioButton rbtnDevice;//连接设备申请
    private RadioButton rbtnScan;//扫码申请
    private LeftRightText deviceTxt;//设备
    private LeftRightText scanTxt;//扫码
    private Button btnBindDevice;//关联设备
    private Button btnBindScan;//扫码绑定按钮
    private LinearLayout layoutDevice;//连接设备申请布局
    private LinearLayout layoutScan;//扫码申请连接布局

    private Spinner mSpinner ;
    private ArrayList<String> mList;

    private Drawable notFoundDraw;

    private List<ContentBean> contentBeans;
    /**
     * Set from the server's isLastPage flag; once true, onMyRefresh stops requesting and only ends
     * the refresh animation.
     */
    boolean lastPage = false;
    /**
     * Next page number to request: it starts at 1, reqProduct sends it as "p", and it goes up by
     * one only after a non-empty page is shown.
     */
    int currPage = 1;
    private PayManger payManger;

    private Drawable noConnectDraw;



    /**
     * An empty string means no device is known; every load path checks it with TextUtils.isEmpty
     * before calling reqProduct.
     */
    private String ksn = "";//设备机具号返回
    private String scanContent = "";//扫码申请的二维码返回

    /**
     * Sent as the bpType parameter of each product request.
     */
    private String bpType = "0";//0全部 1个体 2实体

    /**
     * Requested before the scanner opens, because the camera is needed to read the QR code.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,//允许程序读取外部存储设备内容
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//允许程序写外部存储设备
            Manifest.permission.CAMERA//程序可以使用摄像头权限
    };

    private View noConnectRl;
    private TextView tipsTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_serve;
    }

    @Override
    protected void initView() {
        super.initView();
        radGroupApply = (RadioGroup)getViewById(R.id.rgp_into_reg);
        rbtnDevice = (RadioButton)getViewById(R.id.rbtn_reg_dev);
        rbtnScan = (RadioButton)getViewById(R.id.rbtn_reg_code);

        deviceTxt = (LeftRightText)getViewById(R.id.lrt_into_sno);
        scanTxt = (LeftRightText)getViewById(R.id.lrt_into_code);
        btnBindDevice = (Button)getViewById(R.id.btn_conn_device);
        btnBindScan = (Button)getViewById(R.id.btn_scan_code);
        layoutDevice = (LinearLayout)getViewById(R.id.ll_device_apply);
        layoutScan = (LinearLayout)getViewById(R.id.ll_code_apply);

        noConnectRl = getViewById(R.id.rl_no_connect);
        tipsTv = (TextView) getViewById(R.id.tv_failed_tips);

        mList = new ArrayList<String>();
        //设置默认
        radGroupApply.getChildAt(0).performClick();

        noConnectDraw = getResDrawable(R.drawable.no_connect_img);
        // 这一步必须要做,否则不会显示.
        noConnectDraw.setBounds(0, 0, noConnectDraw.getMinimumWidth(), noConnectDraw.getMinimumHeight());

        notFoundDraw = getResDrawable(R.drawable.not_found_img);
        // 这一步必须要做,否则不会显示.
        notFoundDraw.setBounds(0, 0, notFoundDraw.getMinimumWidth(), notFoundDraw.getMinimumHeight());

        payManger = PayMangerUtil.getInstance().getPayManger();
        // ksn is read only when a pay manager exists and reports a connected device; otherwise it
        // stays empty and no list is loaded at start-up.
        if(payManger!=null&&payManger.isDeviceConnected()) {
            ksn = PayMangerUtil.getInstance().getPayManger().getKsn();
            deviceTxt.setRightText(ksn);
        }

        // With an already connected device, the list loads right away without any user action.
        if(!TextUtils.isEmpty(ksn)){
            reSetListAdatper();
        }
    }

    private void setData(){
        mList.add("全部");
        mList.add("个体商户");
        mList.add("实体商户");
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        // Only pull-from-start is enabled, and onMyRefresh uses that gesture to load the next
        // page.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        radGroupApply.setOnCheckedChangeListener(this);
        btnBindDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bundle = new Bundle();
                bundle.putString("intent_flag", "connect_into");
                // Request code 100 brings the device number back in the "_ksn" extra, which
                // onActivityResult reads.
                ScreenSwitch.switchActivity(mContext, ConnectDeviceActivity.class, bundle,100);
            }
        });

        btnBindScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPermission();
            }
        });

    }

    /**
     * The static listener must be assigned before checkPermission runs, since the result is
     * delivered through it; on success the scanner opens with request code 101.
     */
    private void setPermission(){
        try {
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    startActivityForResult(intent, 101);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            };

            // Code 100 here tags the permission request, and onRequestPermissionsResult matches
            // it; it is a separate channel from activity result code 100.
            CheckPermissionUtil.checkPermission(this, PERMISSIONS, null, 100);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Switching modes reloads only when the new mode already has an identifier; otherwise the
        // list from the previous mode stays as it is.
        switch (checkedId){
            case R.id.rbtn_reg_dev:
                layoutDevice.setVisibility(View.VISIBLE);
                layoutScan.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(ksn)){
                    reSetListAdatper();
                }
                break;

            case R.id.rbtn_reg_code:
                layoutDevice.setVisibility(View.GONE);
                layoutScan.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(scanContent)){
                    reSetListAdatper();
                }
                break;
        }
    }

    /**
     * Starts a fresh query: old rows are dropped and paging restarts at page 1, so the response
     * counts as a first page.
     */
    private void reSetListAdatper(){
        listAdapter.removeAll();
        currPage = 1;
        reqProduct();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so any result that carries data is handled.
        if( data!=null) {
            switch (requestCode) {
                case 100:
                    ksn = data.getStringExtra("_ksn");
                    if (!TextUtils.isEmpty(ksn)) {
                        deviceTxt.setRightText(ksn);
                        reSetListAdatper();
                    } else {
                        showToast("返回机具号为空");
                    }
                    break;

                case 101:// 二维码返回
                    String tempScanContent = data.getStringExtra("codedContent");
                    if (!TextUtils.isEmpty(tempScanContent)) {
                        // 取最后一个"="之后的内容作为二维码编号
                        if(tempScanContent.contains("=")){
                            // Example: "abc?id=X1=77" gives lastIndexOf at the second "=", so
                            // scanContent becomes "77".
                            int index = tempScanContent.lastIndexOf("=");
                            scanContent = tempScanContent.substring(index+1);
                            scanTxt.setRightText(scanContent);
                            reSetListAdatper();
                        }else
                            showToast("二维码有误");
                    } else {
                        showToast("返回内容为空");
                    }
                    break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code used in setPermission is forwarded to the helper.
        if (requestCode == 100) {
            CheckPermissionUtil.verifyPermissions(grantResults);
        }
    }

    /**
     * Posts the merchant number, phone, bpType, page and one identifier, which is sn in device
     * mode and pasmNo otherwise, and shows a progress dialog until the reply or error arrives.
     */
    private void reqProduct() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("mobilephone", UserData.getUserDataInSP().getPhone());
        if (rbtnDevice.isChecked()) {
            params.put("sn", ksn);
        } else {
            params.put("pasmNo", scanContent);
        }
        params.put("bpType",bpType);
        params.put("p", ""+currPage);
        showProgressDialog();
        // The URL passed at the end is also the request tag, which onDestroy uses to cancel the
        // call.
        OkHttpClientManager.postAsyn(ApiUtil.server_getMerProduct_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                showToast(getString(R.string.network_err));
            }
            @Override
            public void onResponse(String response) {
                LogUtils.d("reqServerDetail : onResponse = " + response);
                dismissProgressDialog();
                checkoutRefreshIsOver();
                try {
                    Gson gson = new Gson();
                    ServerApplyInfo merInfo = gson.fromJson(response, ServerApplyInfo.class);
                    // When the server reports failure, the not-found view appears only if the
                    // current mode has an identifier; the error message is shown either way.
                    if (!merInfo.getHeader().isSucceed()) {
                        showToast(merInfo.getHeader().getErrMsg());
                        if(!TextUtils.isEmpty(rbtnDevice.isChecked() ? ksn : scanContent))
                            showNotFound();
                    } else {
                        contentBeans = merInfo.getBody().getRes().getContent();
                        lastPage = merInfo.getBody().getRes().isLastPage();
                        boolean isFirst = merInfo.getBody().getRes().isFirstPage();
                        // A first page replaces the adapter contents and a later page is appended.
                        // Example: after a reset, currPage 1 comes back as first, setList runs and
                        // currPage becomes 2; the next pull sends p=2 and its rows go through
                        // addAll.
                        if(isFirst) {
                            if(contentBeans == null || contentBeans.size()==0)
                                showNotFound();
                            else {
                                if(rbtnDevice.isChecked()){
                                    // Each row is stamped with the identifier it was found by, so
                                    // the adapter has it locally.
                                    for(ContentBean contentBean : contentBeans){
                                        contentBean.setLocalKsn(ksn);
                                    }
                                }else {
                                    for(ContentBean contentBean : contentBeans){
                                        contentBean.setLocalScanCode(scanContent);
                                    }
                                }
                                listAdapter.setList(contentBeans);
                                currPage++;
                                mSwipeLayout.setVisibility(View.VISIBLE);
                                noConnectRl.setVisibility(View.GONE);
                            }
                        }else {
                            // An empty later page also hides the list and shows not-found, even
                            // though earlier pages are in the adapter.
                            if(contentBeans == null || contentBeans.size()==0)
                                showNotFound();
                            else {
                                if(rbtnDevice.isChecked()){
                                    for(ContentBean contentBean : contentBeans){
                                        contentBean.setLocalKsn(ksn);
                                    }
                                }else {
                                    for(ContentBean contentBean : contentBeans){
                                        contentBean.setLocalScanCode(scanContent);
                                    }
                                }
                                listAdapter.addAll(contentBeans);
                                currPage++;
                                mSwipeLayout.setVisibility(View.VISIBLE);
                                noConnectRl.setVisibility(View.GONE);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.server_getMerProduct_url);
    }

    /**
     * Hides the list and reuses the no-connect area with the not-found image and text.
     */
    public void showNotFound(){
        mSwipeLayout.setVisibility(View.GONE);
        noConnectRl.setVisibility(View.VISIBLE);
        tipsTv.setCompoundDrawables(null, notFoundDraw, null, null);
        tipsTv.setText(getString(R.string.service_not_found));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public ABBaseAdapter getListAdapter() {
        return new CollectServeAdapter(this,Constans.REQUEST_SERVE);
    }

    @Override
    public String getTitleString() {
        return getResources().getString(R.string.serve_request);
    }

    /**
     * A pull loads the next page instead of reloading, and does so only while the server has not
     * marked the last page.
     */
    @Override
    public void onMyRefresh() {
        if(lastPage){
            checkoutRefreshIsOver();
        }else {
            reqProduct();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read back from the adapter by position, so it is a ContentBean set by
        // reqProduct.
        ContentBean contentBean = (ContentBean)listAdapter.getItem(position);
        bundle = new Bundle();
        bundle.putString("url", contentBean.getLink());
        bundle.putString("title", contentBean.getBp_name());
        // Opens the item's link in a web view titled with its name; -1 means no result is
        // expected.
        ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending product request by its tag, so no callback touches views after the
        // activity is gone.
        OkHttpClientManager.cancel(ApiUtil.server_getMerProduct_url);
    }
}
