/*
 * Loads a paged list of service packages that the merchant can upgrade to, for either a
 * card-reader terminal or a scan-code gun, and shows them in the list adapter supplied by the
 * refresh base class. initView reads the "tag" extra to pick the mode and gets the terminal
 * identifier, either from the connected pay device or from the "text" extra, then sends the first
 * request. Each successful page stamps that identifier onto every returned item. It replaces the
 * list when the server marks the page as first, otherwise appends, and then advances currPage.
 * onLoadMore repeats the request until the server reports the last page, and pull-to-refresh is
 * disabled, so the list only grows through load-more.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.AdapterView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.CollectServeAdapter;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.albeza_shop.model.ServerProductInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * 升级服务包
 */
public class UpdateServeActivity extends ABBaseRefreshActivity implements
        View.OnClickListener {

    public static final String SCANCODE = "scanCode";
    public static final String DEVICE = "device";
    /**
     * Holds the "tag" extra, which is compared against DEVICE and SCANCODE; with any other value
     * initView sends no request and the list starts empty.
     */
    private String intentFlag; // 更新服务包所要传递的参数

    /**
     * Copied from each successful response body; onLoadMore reads it to decide whether another
     * request is worth sending.
     */
    boolean lastPage = false;
    /**
     * Page number sent as "p", starting at 1. It is incremented only when a non-empty page
     * arrives, so an error, a failed header or an empty page leaves it unchanged and the next
     * load-more asks for the same page again.
     */
    int currPage = 1;
    private List<ContentBean> contentBeans;

    private PayManger payManger;
    /**
     * Terminal identifier sent as terminalNo and stamped onto each item; it stays empty when
     * device mode finds no connected reader.
     */
    String ksn = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_serve;
    }

    @Override
    protected void initView() {
        super.initView();

        intentFlag = bundle.getString("tag");
        if (DEVICE.equals(intentFlag)) { // 升级刷卡器
            payManger = PayMangerUtil.getInstance().getPayManger();
            // Only a non-null, connected device yields an identifier; otherwise the user is told
            // to check the device and no request is made.
            if (payManger != null
                    && payManger.isDeviceConnected()) {
                ksn = PayMangerUtil.getInstance().getPayManger().getKsn();
                reqUpGradeProduct();
            } else {
                showToast("检查机具是否连接");
            }
        } else if (SCANCODE.equals(intentFlag)) { // 升级扫码枪
            // Scan-gun mode takes the identifier straight from the extras, with no device check.
            ksn = bundle.getString("text");
            reqUpGradeProduct();
        }

        // 禁用下拉刷新功能
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.DISABLED);
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
    }

    // 获取商户可升级的服务包信息
    private void reqUpGradeProduct() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("terminalNo", ksn);
        params.put("p", currPage + "");
        // Both callbacks dismiss this dialog and call checkoutRefreshIsOver, so a pending
        // load-more indicator ends whether the call succeeds or fails.
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.server_upgradeProduct_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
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
                            // A response without a header or body makes the getters below throw;
                            // the catch turns that into the generic data-error toast.
                            ServerProductInfo merInfo = gson.fromJson(response,
                                    ServerProductInfo.class);
                            if (!merInfo.getHeader().isSucceed()) {
                                showToast(merInfo.getHeader().getErrMsg());
                            } else {
                                // 显示可升级的服务包
                                contentBeans = merInfo.getBody().getContent();
                                lastPage = merInfo.getBody().isLastPage();
                                boolean isFirstPage = merInfo.getBody().isFirstPage();
                                // The server's first-page flag, not currPage, decides between
                                // replacing and appending. For example, the first reply with two
                                // items and lastPage false calls setList and moves currPage to 2.
                                if (isFirstPage) {
                                    if (contentBeans == null
                                            || contentBeans.size() == 0) {
                                        // 没有数据时不做处理
                                    } else {
                                        // Device mode stores the identifier as the item's local
                                        // ksn; every other mode stores it as the local scan code.
                                        if (DEVICE.equals(intentFlag)) {
                                            for (ContentBean contentBean : contentBeans) {
                                                contentBean.setLocalKsn(ksn);
                                            }
                                        } else {
                                            for (ContentBean contentBean : contentBeans) {
                                                contentBean.setLocalScanCode(ksn);
                                            }
                                        }

                                        // setList replaces whatever the adapter held, so a first
                                        // page never mixes with older rows.
                                        listAdapter.setList(contentBeans);
                                        currPage++;
                                    }
                                } else {
                                    if (contentBeans == null
                                            || contentBeans.size() == 0) {
                                        // 没有更多数据时不做处理
                                    } else {
                                        if (DEVICE.equals(intentFlag)) {
                                            for (ContentBean contentBean : contentBeans) {
                                                contentBean.setLocalKsn(ksn);
                                            }
                                        } else {
                                            for (ContentBean contentBean : contentBeans) {
                                                contentBean.setLocalScanCode(ksn);
                                            }
                                        }

                                        // Later pages are appended after the rows already shown.
                                        listAdapter.addAll(contentBeans);
                                        currPage++;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.exception_getdata));
                        }
                    }
                }, ApiUtil.server_upgradeProduct_url);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }


    @Override
    public ABBaseAdapter getListAdapter() {
        // The UPDATE_SERVE constant is passed to the shared adapter as its mode for this screen.
        return new CollectServeAdapter(this, Constans.UPDATE_SERVE);
    }

    @Override
    public String getTitleString() {
        return null;
    }

    @Override
    public void onMyRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Once the last page has arrived, only the loading indicator is stopped. Otherwise the
        // current currPage is requested: after a first page with lastPage false, this sends p=2.
        if (lastPage) {
            checkoutRefreshIsOver();
        } else {
            reqUpGradeProduct();
        }
    }
}
