/*
 * Builds the life tab: a title bar without its left button, a banner carousel, and two grid
 * sections filled from one service request. initView creates both grid adapters and the empty
 * lists, then calls getServiceInfo. Its success callback sorts each returned service into the life
 * list or the finance list by its sys key, and gives it an icon from the matching drawable array.
 * It then orders each list and hands it to its adapter, and finally builds the banner from the
 * same response.
 */
package com.albeza.albeza_shop.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.FinanceAdapter;
import com.albeza.albeza_shop.adapter.SaleAdvAdapter;
import com.albeza.albeza_shop.model.BannerInfo;
import com.albeza.albeza_shop.model.FinanceInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.CustomDisplayView;
import com.albeza.albeza_shop.view.FinancelGridView;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LifeFragment extends BaseFragment {

    private SaleAdvAdapter adapter;
    private CustomDisplayView displayView;
    private FinancelGridView financelGridView;
    private FinancelGridView lifeGridView;
    //金融
    private FinanceAdapter financeAdapter;
    //生活
    private FinanceAdapter lifeAdapter;
    private TitleBar titleBar;

    /**
     * Indexed by a service's order_no minus one, so order numbers 1 to 4 map to these four finance
     * icons.
     */
    private static final int [] finResIDs = {R.drawable.life_topspeed_select,R.drawable.life_creditcard_apply_select, R.drawable.life_insurance_select,R.drawable.life_investment_select};
    /**
     * Uses the same indexing for life services, covering order numbers 1 to 8. The fifth and sixth
     * entries share one drawable.
     */
    private static final int [] lifeResIDs = {R.drawable.life_onehao_select, R.drawable.life_creditcard_select, R.drawable.life_pay_btn_bg_select, R.drawable.life_violation_select,R.drawable.life_plane_select, R.drawable.life_plane_select,R.drawable.life_phone_select, R.drawable.life_jd_select};

    private List<BannerInfo> listBannerInfos;
    private List<FinanceInfo> listFinanceInfos;
    private List<FinanceInfo> listLifeInfos;
    private RelativeLayout rl_banner;
    //一号愿机
    private String one_yuan_url = "http://m.oneyuan.example/index.html?publicKey=YOUR_PUBLIC_KEY";
    //极速贷款
    private String topspeed_url = "http://www.fastloan.example/h5/project/fast-loan/fast150.html?s=10000";
    //平安车险
    private String pingan_url = " http://www.shoppay.example/pabx_h5/index.html";
    //信用卡申请
    private String creditcard_apply_url = "http://lkwap1.cardapply.example/wybk.php?prov=44&city=3&bankid=105944200000083";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_life;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        titleBar.setShowLeft(View.GONE);

        rl_banner = (RelativeLayout) getViewById(R.id.rl_banner);
        financelGridView = (FinancelGridView) getViewById(R.id.jr_gridview);
        lifeGridView = (FinancelGridView) getViewById(R.id.life_gridview);

        financeAdapter = new FinanceAdapter(mContext);
        lifeAdapter = new FinanceAdapter(mContext);

        financelGridView.setAdapter(financeAdapter);
        lifeGridView.setAdapter(lifeAdapter);

        listFinanceInfos = new ArrayList();
        listLifeInfos = new ArrayList();

        // The lists and adapters above must exist before this call, because its callback fills
        // them.
        getServiceInfo();
    }

    @Override
    protected void eventOnClick() {

    }

    /**
     * Each call creates a new carousel and adds it to rl_banner, so a second call would stack a
     * second view.
     */
    private void initBanner(List<BannerInfo> bannerDatas) {
        adapter = new SaleAdvAdapter(getContext());
        adapter.setDatas(bannerDatas);
        displayView = new CustomDisplayView(getContext());//自定义轮播图的资源
        displayView.setAdapter(adapter);
        rl_banner.addView(displayView);
    }

    /**
     * 获取通道信息
     */
    private void getServiceInfo() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("name", "SERVICE_URL");
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        params.put("position", "3");
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.service_info_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("getServiceInfo  onError : ");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getServiceInfo : response = " + response);
                try {
                    JsonHeader jsonh = new Gson().fromJson(response, JsonHeader.class);
                    // The header is parsed with Gson first. Only when it reports success is the
                    // same text parsed again with JSONObject to reach body.services and
                    // body.banners.
                    if (jsonh.getHeader().getSucceed()) {
                        JSONObject jsonObject = new JSONObject(response);

                        //获取服务列表
                        String groupListStr = jsonObject.getJSONObject("body").getJSONArray("services").toString();
                        Type listType = new TypeToken<ArrayList<FinanceInfo>>() {
                        }.getType();
                        ArrayList<FinanceInfo> services = new Gson().fromJson(groupListStr, listType);

                        // Services whose sys key matches neither value are dropped. Example: sys
                        // key "FIN_SERVICE_URL" with order_no 2 gets finResIDs[1] and joins the
                        // finance list. An order_no of 0, or one past the array length, throws.
                        // The catch below logs it, and neither the adapters nor the banner are
                        // set.
                        for (FinanceInfo s : services) {
                            if ("CITY_SERVICE_URL".equals(s.getSys_key())) {
                                //生活
                                s.setResID(lifeResIDs[s.getOrder_no() - 1]);
                                listLifeInfos.add(s);
                            } else if ("FIN_SERVICE_URL".equals(s.getSys_key())) {
                                //金融
                                s.setResID(finResIDs[s.getOrder_no() - 1]);
                                listFinanceInfos.add(s);
                            }
                        }
                        // The list returned by AllUtils.orderByFinanceDESC replaces the field, so
                        // later reads of listFinanceInfos see that version.
                        listFinanceInfos = AllUtils.orderByFinanceDESC(listFinanceInfos);
                        financeAdapter.setList(listFinanceInfos);
                        listLifeInfos = AllUtils.orderByFinanceDESC(listLifeInfos);
                        lifeAdapter.setList(listLifeInfos);
                        //获取广告条列表
                        String bannerListStr = jsonObject.getJSONObject("body").getJSONArray("banners").toString();
                        Type listType2 = new TypeToken<ArrayList<BannerInfo>>() {
                        }.getType();
                        List<BannerInfo> bannerDatas = new Gson().fromJson(bannerListStr, listType2);
                        initBanner(bannerDatas);
                    } else {
                        dismissProgressDialog();
                        showToast(jsonh.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs on success, on a false header and after a caught
                    // exception, so the dialog closes whenever a response arrives. onError closes
                    // it separately.
                    dismissProgressDialog();
                }
            }
        }, ApiUtil.get_pub_data);

    }
}
