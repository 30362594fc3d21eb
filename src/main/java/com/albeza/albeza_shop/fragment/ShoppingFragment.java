/*
 * Shows the shop list screen: a grid of shops and a banner, both filled from one server call,
 * behind a check of the stored merchant status. initView finds the views, and eventOnClick, which
 * relies on those views, wires the clicks and then calls initGirdView. initGirdView builds the
 * grid adapter and, unless the status check stops it, calls shopShowApi. The reply fills the
 * adapter that the grid click handler later reads by position, and its banner list goes to
 * initBanner. The merchantNo and merStatus fields are read from UserData and shared between the
 * gate in initGirdView and the grid click handler.
 */
package com.albeza.albeza_shop.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.SearchDetailActivity;
import com.albeza.albeza_shop.activity.ShopIndexActivity;
import com.albeza.albeza_shop.adapter.SaleAdvAdapter;
import com.albeza.albeza_shop.adapter.TradeShopAdapter;
import com.albeza.albeza_shop.model.BannerInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TradeShop;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.CustomDisplayView;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends BaseFragment {
    private TitleBar titleBar;

    private EditText tv_search;

    private GridView shopGridView;
    private TradeShopAdapter tradeShopAdapter;

    private String merchantNo;
    private String merStatus;
    private SaleAdvAdapter adapter;
    private RelativeLayout rl_banner;


    private CustomDisplayView displayView;

    private RelativeLayout rl_lookFor;



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shopping;
    }

    @Override
    protected void initView() {
        // initGirdView reads this value again and overwrites it, so the grid click handler uses
        // whichever read came last.
        this.merchantNo = UserData.getUserDataInSP().getMerchantNo();
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        tv_search = (EditText)getViewById(R.id.et_search);
        // With focus turned off, a tap does not open the keyboard; it reaches the click listener
        // set in eventOnClick, which opens the search screen instead.
        tv_search.setFocusable(false);
        tv_search.setFocusableInTouchMode(false);
        shopGridView = (GridView) getViewById(R.id.shopping_gv);
        rl_banner = (RelativeLayout) getViewById(R.id.shopping_rl_banner);

        rl_lookFor = (RelativeLayout) getViewById(R.id.rl_look_for);





    }
    /**
     * The adapter is replaced before the status check, so the grid is emptied even when no request
     * follows. A status of "4" loads shops at once. Any other status with an empty merchant number
     * shows a dialog and returns with no request. A non-empty merchant number shows the exam
     * dialog and still goes on to shopShowApi.
     */
    private void initGirdView() {
        tradeShopAdapter = new TradeShopAdapter(mContext);
        shopGridView.setAdapter(tradeShopAdapter);

        merchantNo = UserData.getUserDataInSP().getMerchantNo();
         merStatus = UserData.getUserDataInSP().getMerStatus();

        if (!"4".equals(merStatus)){//判断是否认证同悦惠 未认证跳转认证
            if (TextUtils.isEmpty(merchantNo)){
                AllUtils.showDialog(getActivity());
                return;
            }else {
                //判断是否没有提交资料1.资料被驳回2.没有认证3.是否是审核中
                AllUtils.showExamDialog(mContext,merStatus);
            }
        }
        shopShowApi();
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(MessageActivity.class);
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(SearchDetailActivity.class);
            }
        });
        shopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The status is re-read on every tap, so a change saved since the screen opened
                // takes effect here, but merchantNo is still the field value from the last read.
                merStatus = UserData.getUserDataInSP().getMerStatus();
                if (!"4".equals(merStatus)){
                    if (TextUtils.isEmpty(merchantNo)){
                        AllUtils.showDialog(getActivity());
                    }else {
                        //判断是否没有提交资料1.资料被驳回2.没有认证3.是否是审核中
                        AllUtils.showExamDialog(mContext,merStatus);
                    }
                }else {
                    // The position is used as an index straight into the adapter's data list, so
                    // this relies on the grid rows matching that list one to one.
                    TradeShop tradeShop = tradeShopAdapter.getDatas().get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("id",tradeShop.getId()+"");
                    bundle.putString("phone",tradeShop.getPhone());
                    bundle.putString("name",tradeShop.getShopkeeper());
                    bundle.putString("address",tradeShop.getShop_address());
                    goActivity(ShopIndexActivity.class,bundle);
                }

            }
        });
        // Called only after the grid listener is set, because it needs shopGridView from initView;
        // each call replaces the adapter and starts a new request.
        initGirdView();//进入时刷新gridView 刷新认证状态
        rl_lookFor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch on this layout, so neither its own touch
                // handling nor the views behind it act on those events.
                return true;
            }
        });
    }


    /**
     * Posts the app number, user id and merchant number; the progress dialog shown here is
     * dismissed on both the success and the error path.
     */
    private void shopShowApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        params.put("userId", UserData.getUserDataInSP().getUserId());
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.shop_show_url,
                params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.d("TAG","shopShowApi : response = " + response);
                        Gson gson = new Gson();
                        JsonHeader header = gson.fromJson(response, JsonHeader.class);
                        // A reply whose header reports failure only shows its error message; the
                        // grid and banner stay as they were.
                        if (!header.getHeader().getSucceed()) {
                            showToast(header.getHeader().getErrMsg());
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // getJSONArray throws JSONException when the key is missing or is
                                // not an array, which skips every step after it. Shops are added
                                // before the banner list is read, so a missing bannerList still
                                // leaves the shops in the grid.
                                String shoplist = jsonObject.getJSONArray("shoplist").toString();

                                Type type = new TypeToken<ArrayList<TradeShop>>() {}.getType();
                                ArrayList<TradeShop> all_list = gson.fromJson(shoplist, type);
                                tradeShopAdapter.addAll(all_list);

                                //banner
                                String bannerList = jsonObject.getJSONArray("bannerList").toString();
                                Type bannerType = new TypeToken<ArrayList<BannerInfo>>(){}.getType();
                                List<BannerInfo> bannerDatas = gson.fromJson(bannerList,bannerType);
                                initBanner(bannerDatas);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0);
    }

    /**
     * Each call builds a new scrolling view and adds it to rl_banner; this method removes nothing
     * that was added before.
     */
    private void initBanner(List<BannerInfo> bannerDatas) {
        adapter = new SaleAdvAdapter(getContext());//app首界面滚动
        adapter.setDatas(bannerDatas);
        displayView = new CustomDisplayView(getContext());//自定义的滚动控件
        displayView.setAdapter(adapter);

        rl_banner.addView(displayView);
    }


}
