/*
 * Registers a merchant against a service product: it takes a device serial from the card-reader
 * connection screen, a terminal number from a scanned code or one returned by a
 * simple-registration request, and loads paged service products for it. A radio group picks the
 * mode, and each mode switch clears the list and reloads it through getMerPro. getMerPro uses the
 * shared fields regType, merchantType and currPage, and a non-empty page selects its first row
 * through onItemClick, which sets bp_id and bp_type. When the next button is pressed, saveData
 * checks those fields and fills an IntoInfo. getRequireItem then fetches the sample-photo lists,
 * stores the IntoInfo and opens IntoStep2Activity.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.IntoSerAdapter;
import com.albeza.albeza_shop.model.IntoInfo;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.albeza.albeza_shop.model.ServiceInfo;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntoRegActivity extends ABBaseRefreshActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadListener {
    /**
     * Parsed from the getRequireItem response; this list goes to the next screen in a Bundle when
     * it is non-empty.
     */
    private List<PhotoInfo.Body> prayerList;
    /**
     * Parsed from the getRequireItem response and kept through SPUtils under the key "ariList"
     * instead of being passed in the Bundle.
     */
    private List<PhotoInfo.Body> ariList;

    /**
     * Content of the latest getMerPro response, either appended to the adapter or replacing its
     * rows.
     */
    private List<ServiceInfo.Body.Res.Content> intoSerList;
    /**
     * Copied from each product response; while it is true, onLoadMore stops requesting further
     * pages.
     */
    boolean lastPage = false;
    boolean isFirst = true;

    private ServiceInfo.Body.Res.Content content;
    private SwipeRefreshLayout refreshLayout;

    private RadioGroup intoRegRgp;
    private Button devBnt, scanBtn, nextBtn;
    private LinearLayout devLayout, scanLayout;
    private LeftRightText snoLrt, codeLrt;
    private TextView simpleTv;
    private List<String> typeList;
    private ArrayAdapter<String> typeAdapter;

    private View noConnectRl;
    private TextView tipsTv;
    private Drawable noConnectDraw, notFoundDraw;

    /**
     * ksn comes from the device connection result or the device field, and psn from a scanned
     * code, the code field or simpleRegister. agentNo and parentNode come from the product
     * response, and bp_id and bp_type come from the selected product row.
     */
    private String ksn, psn, agentNo, parentNode, bp_id, bp_type, address, area;

    /**
     * "0" means no bp type filter; lastMerchantType holds the filter of the last applied response.
     */
    private String merchantType = "0";
    private String lastMerchantType = "0";
    /**
     * Filled by saveData and written to SPUtils only after getRequireItem succeeds.
     */
    private IntoInfo info;

    /**
     * Also decides which serial getMerPro sends and which checks saveData runs; simpleRegister
     * sets it to 1 once it receives a terminal number.
     */
    private int regType = 0;//0 : Dev , 1 : Code

    @Override
    protected int getLayoutId() {
        return R.layout.activity_into_register;
    }

    @Override
    protected void initView() {
        super.initView();
        // Called with the same "intoInfo" key as onDestroy, so both entering and leaving this
        // screen remove that history entry.
        SPUtils.removeHistory("intoInfo");

        devBnt = (Button) getViewById(R.id.btn_conn_device);
        scanBtn = (Button) getViewById(R.id.btn_scan_code);
        nextBtn = (Button) getViewById(R.id.btn_into_next);
        intoRegRgp = (RadioGroup) getViewById(R.id.rgp_into_reg);
        // Simulates a click on the first child of the mode group, so the first mode option starts
        // out checked.
        intoRegRgp.getChildAt(0).performClick();
        devLayout = (LinearLayout) getViewById(R.id.ll_device_reg);
        scanLayout = (LinearLayout) getViewById(R.id.ll_code_reg);
        snoLrt = (LeftRightText) getViewById(R.id.lrt_into_sno);
        codeLrt = (LeftRightText) getViewById(R.id.lrt_into_code);
        simpleTv = (TextView) getViewById(R.id.tv_simple_reg);
        noConnectRl = getViewById(R.id.rl_no_connect);
        tipsTv = (TextView) getViewById(R.id.tv_failed_tips);
        noConnectDraw = getResDrawable(R.drawable.no_connect_img);
        // setCompoundDrawables, used when the not-found tip is shown, draws a drawable by its
        // bounds, so the bounds are set here to the minimum size once.
        noConnectDraw.setBounds(0, 0, noConnectDraw.getMinimumWidth(), noConnectDraw.getMinimumHeight());
        notFoundDraw = getResDrawable(R.drawable.not_found_img);
        notFoundDraw.setBounds(0, 0, notFoundDraw.getMinimumWidth(), notFoundDraw.getMinimumHeight());

    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();

        devBnt.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        intoRegRgp.setOnCheckedChangeListener(this);

        // The labels must match the strings onItemSelected switches on, which map them to the bp
        // type codes "0", "1" and "2".
        typeList = new ArrayList<>();
        typeList.add("全部");
        typeList.add("个体");
        typeList.add("实体");
        typeAdapter = new ArrayAdapter<String>(IntoRegActivity.this, android.R.layout.simple_list_item_1, typeList);
    }

    /**
     * Also reached from getMerPro through performItemClick(null, 0, 0), so each non-empty load
     * applies row 0 and sets bp_id and bp_type for saveData.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        ServiceInfo.Body.Res.Content content = (ServiceInfo.Body.Res.Content) item;
        bp_id = content.getBp_id();
        LogUtils.d("bp_id : response = " + bp_id);
        content.setIsApply(true);
        bp_type = content.getBp_type();
        // Clears the flag only on rows whose bp_id differs, so rows that share the clicked bp_id
        // keep their flag.
        for (int i = 0; i < parent.getAdapter().getCount(); i++) {
            ServiceInfo.Body.Res.Content bpInfo = (ServiceInfo.Body.Res.Content) parent.getAdapter().getItem(i);
            if (!bpInfo.getBp_id().equals(content.getBp_id())) {
                bpInfo.setIsApply(false);
            }
        }

        // listAdapter comes from the base class and is built by getListAdapter, so its rows are
        // the ServiceInfo contents cast above.
        listAdapter.notifyDataSetChanged();

    }

    /**
     * Reused for two jobs: the extras sent to the connection screen, and the extras getRequireItem
     * builds for the next step.
     */
    Bundle mBundle = null;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_conn_device:
                mBundle = new Bundle();
                mBundle.putString("intent_flag", "connect_into");
                // Request code 100 is handled in onActivityResult, which reads the serial from the
                // "_ksn" extra.
                ScreenSwitch.switchActivity(this, ConnectDeviceActivity.class, mBundle, 100);
                break;
            case R.id.btn_scan_code:
                // Request code 0x66 is handled in onActivityResult, which reads the "codedContent"
                // extra.
                goActivityForResult(CaptureActivity.class, 0x66);
                break;
            case R.id.btn_into_next:
                // saveData does nothing beyond a toast until a serial and a product are present.
                saveData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A result without an Intent is ignored whatever its resultCode, and resultCode is never
        // checked.
        if (data != null) {
            switch (requestCode) {
                // 返回扫描结果
                case 0x66:
                    String tempScanContent = data.getStringExtra("codedContent");
                    if (!TextUtils.isEmpty(tempScanContent)) {
                        if (tempScanContent.contains("=")) {
                            // Keeps only the text after the last '=': for example, "a=b=XY12"
                            // yields "XY12". Content with no '=' gets the error toast instead.
                            int index = tempScanContent.lastIndexOf("=");
                            this.psn = tempScanContent.substring(index + 1);
                            codeLrt.setRightText(psn);
                            // A new terminal number invalidates the old product list, so the
                            // filter and page are reset and page 1 is loaded.
                            listAdapter.removeAll();
                            merchantType = "0";
                            currPage = 1;
                            getMerPro ();
                        } else {
                            showToast("二维码有误");
                        }
                    } else {
                        showToast("返回内容为空");
                    }
                    break;
                case 100:// 100:刷卡器连接所请求的代码
                    ksn = data.getStringExtra("_ksn");
                    // A result without "_ksn" leaves the previous serial and list in place.
                    if (ksn != null) {
                        snoLrt.setRightText(ksn);
                        listAdapter.removeAll();
                        merchantType = "0";
                        currPage = 1;
                        getMerPro();
                    }
                    break;
                case 101:
                    // These values replace the product picked by onItemClick, and saveData uses
                    // them.
                    bp_id = data.getStringExtra("bpid");
                    bp_type = data.getStringExtra("type");
                    // Reapplies a product chosen on another screen to every row that getMerPro
                    // loaded.
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        ServiceInfo.Body.Res.Content bpInfo = (ServiceInfo.Body.Res.Content) listAdapter.getItem(i);
                        if (bpInfo.getBp_id().equals(bp_id)) {
                            bpInfo.setIsApply(true);
                        } else {
                            bpInfo.setIsApply(false);
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    break;

            }

        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Every branch clears bp_id, so a product chosen in one mode can never be submitted in
        // another.
        switch (checkedId) {
            case R.id.rbtn_reg_dev:
                devLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.GONE);
                simpleTv.setVisibility(View.GONE);
                regType = 0;
                // The serial is read back from the field text, so switching back to a mode reloads
                // products for the serial shown there.
                ksn = snoLrt.getRighText();
                listAdapter.removeAll();
                merchantType = "0";
                currPage = 1;
                bp_id = "";
                getMerPro();

                break;
            case R.id.rbtn_reg_code:
                scanLayout.setVisibility(View.VISIBLE);
                devLayout.setVisibility(View.GONE);
                simpleTv.setVisibility(View.GONE);
                regType = 1;
                // The field may still hold its not-connected text; getMerPro treats that string as
                // no terminal number and sends no request.
                psn = codeLrt.getRighText();
                listAdapter.removeAll();
                merchantType = "0";
                currPage = 1;
                getMerPro();
                bp_id = "";
                break;
            case R.id.rbtn_reg_simple:
                scanLayout.setVisibility(View.GONE);
                devLayout.setVisibility(View.GONE);
                simpleTv.setVisibility(View.VISIBLE);
                bp_id = "";
                listAdapter.removeAll();
                // Simple mode loads no list by itself; simpleRegister fetches a terminal number
                // first and then loads products in code mode.
                simpleRegister();

                break;
        }
    }

    /**
     * 获取服务信息
     */
    private void getMerPro() {
        Map<String, String> params = ApiUtil.getParams();

        // Without a usable serial for the current mode, the method returns before showing the
        // progress dialog or sending anything.
        switch (regType) {
            case 0:
                if (!TextUtils.isEmpty(ksn)) {
                    params.put("sn", ksn);
                } else {
                    return;
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(psn) && !getResources ().getString (R.string.not_connected).equals(psn) ) {
                    params.put("pasmNo", psn);
                } else {
                    return;
                }
                break;
        }


        showProgressDialog("获取服务产品中，请稍等");
        // The bp type filter is "0" for all types, and the page is 1 after any reset or is
        // advanced by onLoadMore.
        params.put("bpType", merchantType);
        params.put("p", currPage + "");

        OkHttpClientManager.postAsyn(ApiUtil.get_mer_pro_url, params,
                new OkHttpClientManager.ResultCallback<ServiceInfo>() {

                    @Override
                    public void onResponse(ServiceInfo response) {
                        dismissProgressDialog();
                        if (response.getHeader().getSucceed()) {
                            if (response.getBody() != null) {
                                intoSerList = Arrays.asList(response.getBody().getRes().getContent());
                                lastPage = response.getBody().getRes().getLastPage();
                                boolean firstPage = response.getBody().getRes().getFirstPage();
                                // The server's firstPage flag decides whether the adapter is
                                // replaced, not the local currPage.
                                if (firstPage) {
                                    listAdapter.setList(intoSerList);
                                } else {
                                    // A later page is appended only while the bp type filter
                                    // matches the one of the previous response (lastMerchantType); after a
                                    // filter change it replaces the list, so pages from two
                                    // filters never mix.
                                    if (lastMerchantType.equals(merchantType)) {
                                        listAdapter.addAll(intoSerList);
                                    } else {
                                        listAdapter.setList(intoSerList);
                                    }
                                }
                                // A non-empty response clicks row 0 of the whole adapter, so after
                                // a later page is appended the first row of page 1 is selected
                                // again.
                                if (intoSerList != null && intoSerList.size() > 0) {
                                    listView.performItemClick(null, 0, 0);
                                    mSwipeLayout.setVisibility(View.VISIBLE);
                                    noConnectRl.setVisibility(View.GONE);
                                } else {
                                    mSwipeLayout.setVisibility(View.GONE);
                                    noConnectRl.setVisibility(View.VISIBLE);
                                    tipsTv.setCompoundDrawables(null, notFoundDraw, null, null);
                                    tipsTv.setText(getString(R.string.service_not_found));
                                }
                                // Records the filter this response was fetched with; the next page
                                // compares against it.
                                lastMerchantType = merchantType;
                                // Kept for saveData and getRequireItem, which sends agentNo as a
                                // request parameter.
                                agentNo = response.getBody().getAgentNo();
                                parentNode = response.getBody().getParentNode();
                            }
                        } else {
                            showToast(response.getHeader().getErrMsg());
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        // Undoes the increment from onLoadMore so that the next load-more asks for
                        // the same page again; for example, a failed load of page 3 leaves
                        // currPage at 2. Page 1 is never lowered.
                        if (currPage > 1) {
                            currPage--;
                        }
                        showToast(getString(R.string.network_err));
                    }
                });

    }

    /**
     * 简单注册
     */
    private void simpleRegister() {
        Map<String, String> params = ApiUtil.getParams();
        // Sends the "simpleInlet" flag instead of a serial, and reads the reply as raw JSON rather
        // than through ServiceInfo.
        params.put("simpleInlet", "simpleInlet");

        showProgressDialog ();

        OkHttpClientManager.postAsyn(ApiUtil.get_mer_pro_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        if (response != null) {
                            Log.d("simple", " simple: " + response);
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONObject header = object.getJSONObject("header");
                                boolean status = header.getBoolean("succeed");
                                if (status) {
                                    JSONObject body = object.getJSONObject("body");
                                     // The returned terminal number becomes psn, but the code
                                     // field keeps its old text.
                                     psn  = body.getString("pasmNo");

                                    // Switching to code mode lets getMerPro send psn as "pasmNo"
                                    // and start again at page 1 with no filter.
                                    regType = 1;
                                    merchantType = "0";
                                    currPage = 1;
                                    getMerPro();
                                } else {
                                    String errMsg = header.getString("errMsg");
                                    showToast(errMsg);
                                }

                            } catch (JSONException e) {
                                // A malformed reply only prints the stack trace; the progress
                                // dialog was already dismissed above.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }
                });

    }

    /**
     * 保存当前界面的数据
     */
    private void saveData() {

        // In device mode the product is checked before the device. In code mode the scan is
        // checked first, and the shared product check below then runs; for example, a scanned code
        // with no product gives "请申请收款服务".
        switch (regType) {
            case 0:
                if (TextUtils.isEmpty(bp_id)) {
                    showToast("请先获取并选择业务产品");
                    return;
                }
                if (TextUtils.isEmpty(ksn)) {
                    showToast("请先连接机具");
                    return;
                }
                break;
            case 1:
                if (TextUtils.isEmpty(psn)) {
                    showToast("请先扫码");
                    return;
                }
                break;
        }
        if (TextUtils.isEmpty (bp_id)) {
            showToast ("请申请收款服务");
            return ;
        }

        // Builds on any IntoInfo already stored and creates a new one only when none is found.
        info = SPUtils.getIntoInfo();

        if (info == null) {
            info = new IntoInfo();
        }
        switch (regType) {
            case 0:
                // The first argument carries the same 0 or 1 as regType, alongside the matching
                // serial.
                info.setSnOrPasmNo(0, ksn);
                break;
            case 1:
                info.setSnOrPasmNo(1, psn);
                break;
        }
        info.setMerchantType(bp_type);
        info.setBpId(bp_id);
        info.setAgentNo(agentNo);
        info.setParentNode(parentNode);

        // info is not persisted here; it is saved only after getRequireItem succeeds, so a failed
        // request leaves the stored data unchanged.
        getRequireItem ();
    }

    /**
     * 获取进件所需的实例图片，然后进入下一步
     */
    private void getRequireItem (){
        showProgressDialog("获取实例图片，请稍等");
        Map<String, String> params = ApiUtil.getParams();
        // agentNo comes from the latest product response, and bp_id from the selected row.
        params.put("agentNo", agentNo);
        params.put("bpId", bp_id);
        OkHttpClientManager.postAsyn(ApiUtil.get_require_item, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtils.d ("response = " + response);
                            if (response == null) {
                                return;
                            }
                            // getJSONObject throws JSONException when "header" or "body" is
                            // missing, which leads to the catch block and its failure toast.
                            JSONObject object = new JSONObject(response);

                            JSONObject header = object.getJSONObject("header");
                            JSONObject body = object.getJSONObject("body");

                            boolean status = header.getBoolean("succeed");
                            if (status) {
                                JSONArray ariArray = body.getJSONArray("ariList");

                                ariArray.length();
                                // Stored ariList entries are removed by their count before saving,
                                // so an empty new array leaves nothing stored rather than stale
                                // items from an earlier product.
                                List<PhotoInfo.Body> tempAriList = SPUtils.getList ("ariList");
                                if (tempAriList != null && tempAriList.size () > 0) {
                                    SPUtils.removeList(tempAriList.size(),"ariList");
                                }

                                if (ariArray != null && ariArray.length() != 0) {
                                    TypeToken<List<PhotoInfo.Body>> ariTt = new TypeToken<List<PhotoInfo.Body>>() {
                                    };
                                    ariList = (List<PhotoInfo.Body>) new Gson().fromJson(ariArray.toString(), ariTt.getType());
                                    SPUtils.saveList("ariList", ariList);
                                }
                                // Reset so that the next screen gets null extras unless a
                                // non-empty prayerList arrives; this also drops the bundle built
                                // for the device connection screen.
                                mBundle = null;
                                JSONArray prayerArray = body.getJSONArray("prayerList");
                                if (prayerArray != null && prayerArray.length() != 0) {
                                    TypeToken<List<PhotoInfo.Body>> praTt = new TypeToken<List<PhotoInfo.Body>>() {
                                    };
                                    prayerList = (List<PhotoInfo.Body>) new Gson().fromJson(prayerArray.toString(), praTt.getType());
                                    Log.d("prayer", "prayerList1 --> " + prayerList.size());

                                    mBundle = new Bundle ();
                                    // Gson builds an ArrayList for a List type, and ArrayList
                                    // implements Serializable, so the cast holds.
                                    mBundle.putSerializable("prayerList", (Serializable) prayerList);

                                }
                                // The IntoInfo is stored only on success, just before moving on to
                                // the next step.
                                SPUtils.saveIntoInfo(info);
                                AllUtils.addActivity(IntoRegActivity.this);
                                goActivity(IntoStep2Activity.class, mBundle);

                            } else {
                                showToast(header.getString("errMsg"));
                            }

                        } catch (JSONException e) {
                            // Any missing key or malformed JSON gives the failure toast; the
                            // dialog is still dismissed below.
                            e.printStackTrace();
                            showToast("获取实例图片失败");
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }
                });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);

        // The cast needs an adapter of strings; unmatched labels keep the current filter but still
        // trigger a reload.
        switch ((String) item) {
            case "全部":
                // Clearing bp_id and bp_type forces a new selection, which the reload makes by
                // clicking row 0.
                merchantType = "0";
                currPage = 1;
                bp_id = "";
                bp_type = "";
                break;
            case "个体":
                merchantType = "1";
                currPage = 1;
                bp_id = "";
                bp_type = "";
                break;
            case "实体":
                merchantType = "2";
                currPage = 1;
                bp_id = "";
                bp_type = "";
                break;
        }


        // Because merchantType now differs from lastMerchantType, even a later-page response
        // replaces the list rather than appending to it.
        getMerPro();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public ABBaseAdapter getListAdapter() {
        // The rows of this adapter are ServiceInfo contents, as onItemClick and onActivityResult
        // assume when they cast items.
        return new IntoSerAdapter(this);
    }

    @Override
    public String getTitleString() {
        return mContext.getResources().getString(R.string.serve_request);
    }

    /**
     * Pull-to-refresh starts no request; the list changes only through mode switches, results,
     * filter changes or load-more.
     */
    @Override
    public void onMyRefresh() {

    }

    @Override
    public void onLoadMore() {
        // On the last page no request is sent; only the refresh indicator is closed.
        if (lastPage)
            checkoutRefreshIsOver();
        else {
            currPage++;
            getMerPro();
            // The indicator is closed right after the asynchronous request starts, without waiting
            // for its response.
            checkoutRefreshIsOver();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the same "intoInfo" entry as initView before the base class finishes its own
        // teardown.
        SPUtils.removeHistory("intoInfo");
        super.onDestroy();
    }
}
