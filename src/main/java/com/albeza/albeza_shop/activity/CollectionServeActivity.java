/*
 * Shows the merchant's collection service products as a paged list with pull-to-refresh and
 * load-more. Every onStart resets to page 1 and requests products. It also refreshes the stored
 * merchant status unless that status is already "4". A response whose body reports the first page
 * replaces the rows, and any other page is appended. Either way currPage then advances, so
 * load-more asks for the next page until the server reports lastPage. Tapping a row opens
 * ServeDetailActivity with a tag chosen by the product's status.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.CollectServeAdapter;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.albeza_shop.model.MerStatusModel;
import com.albeza.albeza_shop.model.ServerProductInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.List;
import java.util.Map;

public class CollectionServeActivity extends ABBaseRefreshActivity implements View.OnClickListener {
    private RelativeLayout layout_noLinkDevice;
    /**
     * Set from each successful response. While true, onLoadMore sends no request.
     */
    boolean lastPage = false;
    /**
     * Page number to send next. It is reset to 1 on start and on refresh, and incremented after
     * each successful response.
     */
    int currPage = 1;
    private TextView tvKsn;
    private TextView tvConnect;
    private Button btnConfirm;
    private Button btnLinKDevice;
    private View noServerRl;

    private List<ContentBean> contentBeans;
    String bp_id = "-1";
    /**
     * Sent as terminalNo. It starts empty and is set back to empty on pull-to-refresh.
     */
    String ksn = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collection_serve;
    }

    @Override
    protected void initView() {
        super.initView();
        layout_noLinkDevice = getViewById(R.id.collection_serve_r2);
        tvKsn = getViewById(R.id.collection_serve_machine_number);
        tvConnect = getViewById(R.id.collection_serve_connect);
        btnConfirm = getViewById(R.id.collection_serve_apply_btn);
        btnLinKDevice = getViewById(R.id.btn_conn_device);
        noServerRl = getViewById(R.id.rl_no_settle);
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        btnConfirm.setOnClickListener(this);
        btnLinKDevice.setOnClickListener(this);
        // Sets the swipe layout to Mode.BOTH, so pulling down calls onMyRefresh and pulling up
        // calls onLoadMore.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_conn_device:
                bundle=new Bundle();
                // ConnectDeviceActivity is told through "intent_flag" = "connect_into" how it was
                // entered.
                bundle.putString("intent_flag", "connect_into");
                ScreenSwitch.switchActivity(mContext,ConnectDeviceActivity.class,bundle,100);
                break;
            case R.id.collection_serve_apply_btn:
                goActivity(RequestServeActivity.class);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting the page here means coming back to this screen always reloads from page 1 and
        // replaces the list.
        currPage=1;
        reqProduct();
        // A stored status of "4" skips the status request. Once a response stores "4", later
        // starts no longer ask.
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
            reqMerStatus();
        }
    }

    private void reqProduct() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("terminalNo", ksn);
        // The page is read when the request is sent, so it is the value left by the previous
        // successful response.
        params.put("p", ""+currPage);
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.server_getproduct_url, params, new OkHttpClientManager.ResultCallback<String>()
        {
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
                // Both callbacks call checkoutRefreshIsOver, so a pull gesture is ended whether
                // the request fails or succeeds.
                checkoutRefreshIsOver();
                // Any parse failure lands in the catch and shows the exception_getdata toast
                // instead of crashing. This covers a null response or a missing header or body.
                try {
                    Gson gson = new Gson();
                    ServerProductInfo merInfo = gson.fromJson(response, ServerProductInfo.class);
                    if (!merInfo.getHeader().isSucceed()) {
                        showToast(merInfo.getHeader().getErrMsg());
                    } else {
                        contentBeans = merInfo.getBody().getContent();
                        lastPage = merInfo.getBody().isLastPage();
                        boolean isFirstPage = merInfo.getBody().isFirstPage();
                        bp_id = merInfo.getHeader().getError();
                        // Whether to replace or append follows the server's isFirstPage flag, not
                        // currPage. Example: start sends p=1, the first page replaces the rows and
                        // currPage becomes 2. Load-more then sends p=2, those rows are appended
                        // and currPage becomes 3.
                        if(isFirstPage){
                            listAdapter.setList(contentBeans);
                        }else{
                            listAdapter.addAll(contentBeans);
                        }
                        // The increment happens even when the page is empty, so the next load-more
                        // asks for the page after it.
                        currPage++;

                        // Only an empty first page hides the list; an empty later page keeps
                        // what is already shown.
                        if(isFirstPage&&(contentBeans==null||contentBeans.size()==0)){
                            mSwipeLayout.setVisibility(View.GONE);
                            noServerRl.setVisibility(View.VISIBLE);
                        }else{
                            mSwipeLayout.setVisibility(View.VISIBLE);
                            noServerRl.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        },ApiUtil.server_getproduct_url);
    }

	/**
     * 请求商户状态
     */
    private void reqMerStatus() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // No tag argument is passed here, unlike the product request. Errors are ignored, so a
        // failure leaves the stored status as it was.
        OkHttpClientManager.postAsyn(ApiUtil.get_mer_status_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }
            @Override
            public void onResponse(String response) {
                LogUtils.d("getMerStatusApi ：response = " + response);
                Gson gson = new Gson();
                MerStatusModel model = gson.fromJson(response, MerStatusModel.class);
                // Only a successful header writes the new status into the stored user data and
                // saves it.
                if (model.getHeader().getSucceed()) {
                    UserData data = UserData.getUserDataInSP();
                    data.setMerStatus(model.getBody().getStatus());
                    data.saveUserInfo();
                }
            }
        });
    }

    private void sortContent(List<ContentBean> contentBeans,String bp_id){
        if(contentBeans!=null&&!TextUtils.isEmpty(bp_id)){
            for (int i = 0,size=contentBeans.size(); i < size; i++) {
                if(bp_id.equals(contentBeans.get(i).getBp_id()+"")){
                    if("4".equals(contentBeans.get(i).getStatus())){
                        ContentBean wait = contentBeans.get(i);
                        wait.setUse_ing(true);
                        contentBeans.remove(i);
                        contentBeans.add(0,wait);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public ABBaseAdapter getListAdapter() {
        return new CollectServeAdapter(mContext,Constans.COLLECTION_SERVE);
    }

    @Override
    public String getTitleString() {
        return getResources().getString(R.string.collection_serve);
    }

    @Override
    public void onMyRefresh() {
        // Pull-to-refresh clears terminalNo and restarts from page 1. The first-page response then
        // replaces the whole list.
        currPage=1;
        ksn="";
        reqProduct();
    }

    @Override
    public void onLoadMore() {
        // On the last page only a tip is shown, and the refresh state is still ended so the
        // pull-up gesture doesn't hang.
        if(lastPage){
            showToast(getString(R.string.last_page_tips));
            checkoutRefreshIsOver();
        }else{
            reqProduct();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentBean contentBean= (ContentBean) listAdapter.getItem(position);
        // "1" and "2" both map to tag "checking", "3" to "fail" and "4" to "success". Any other
        // status does nothing on tap. bp_id is turned into a string by appending it to "".
        if("1".equals(contentBean.getStatus())||"2".equals(contentBean.getStatus())){
            bundle=new Bundle();
            bundle.putString("tag","checking");
            bundle.putString("bpid",contentBean.getBp_id()+"");
            goActivity(ServeDetailActivity.class,bundle);
        }else if("3".equals(contentBean.getStatus())){
            bundle=new Bundle();
            bundle.putString("tag","fail");
            bundle.putString("bpid",contentBean.getBp_id()+"");
            goActivity(ServeDetailActivity.class,bundle);
        }else if("4".equals(contentBean.getStatus())){
            bundle=new Bundle();
            bundle.putString("tag","success");
            bundle.putString("bpid",contentBean.getBp_id()+"");
            goActivity(ServeDetailActivity.class,bundle);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The product request was posted with its URL as the tag argument, and this call cancels
        // by that same URL.
        OkHttpClientManager.cancel(ApiUtil.server_getproduct_url);
    }

}
