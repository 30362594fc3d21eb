/*
 * Runs a merchant's shop tab: it builds a grid of service entries from stored user flags, shows
 * pending-settlement and today's-receipt totals with a banner carousel, and sends taps on
 * collection buttons and grid cells to other screens. On each resume that passes the merchant
 * status check, it fetches the index data and starts a chain: the sign-in reward request is
 * followed by the bonus balance, then the points balance, and a refresh of the happySend status.
 * Most collection actions first go through getHappyStatus, which may show a promotion dialog and
 * stop, or else dispatch by operation code to device connection or to getGatherCodeApi and
 * goReceiverActivity. Response values such as popUp, activityNo, status and payManger live in
 * fields shared by these asynchronous callbacks, and a local broadcast receiver updates the
 * message icon and the bonus balance.
 */
package com.albeza.albeza_shop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import cn.jpush.android.api.JPushInterface;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.HappyStarActivity;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.RechargeActivity;
import com.albeza.albeza_shop.activity.RecordActivity;
import com.albeza.albeza_shop.activity.SetPayPwd1Activity;
import com.albeza.albeza_shop.activity.SuperRebateActivity;
import com.albeza.albeza_shop.activity.WalletActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.adapter.SaleAdvAdapter;
import com.albeza.albeza_shop.adapter.ShopGirdAdapter;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.BannerInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShopIndexModel;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.sign.SignDialogUtil;
import com.albeza.albeza_shop.utils.AboutOEMUtils;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.CustomDisplayView;
import com.albeza.albeza_shop.view.GuideView;
import com.albeza.albeza_shop.view.ScrollGridView;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 店铺页面
 */
public class ShopFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Operation codes passed to getHappyStatus to pick what runs after the status check.
     * getSuperRebate passes 0, which matches none of them, so that call only refreshes the grid
     * entry and any promotion dialog.
     */
    private static final int OPERATE_SWPIE = 1;
    private static final int OPERATE_SWEEP = 2;
    private static final int OPERATE_QUICK = 3;
    private static final int OPERATE_HAPPY_SEND = 4;
    private static final int OPERATE_CONNECTION_MACHINE_TV_2 = 5;
    private static final int OPERATE_VIP = 6;
    /**
     * 消息标题栏
     */
    private TitleBar titleBar;
    /**
     * 待入账金额，今日收款
     */
    private TextView tv_noSttle, tv_todayReceive;
    /**
     * 传统扫码，即时收款，一键收款
     */
    private TextView shop_sweep_collection_tv, txtForthwith_collection_tv, txtQuick_collection_tv;
    private RelativeLayout tv_vip;
    private ScrollGridView gridView;
    /**
     * Backing list for the grid. Entries are added in initView and happySend is added or removed
     * by getHappyStatus, and each change is pushed to gridAdapter so the grid matches this list.
     */
    private List<ShopInfo> datas;
    private ShopGirdAdapter gridAdapter;
    private RelativeLayout rl_superRebate, rl_superIntegral;
    /**
     * 鼓励金金额
     */
    private TextView tv_superRebateAmount;
    /**
     * 超级积分
     */
    private TextView tv_superIntegralAmount;
    /**
     * 本地广播接收者
     */
    private LocalReceiver localReceiver;
    /**
     * 本地广播
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * 轮播图
     */
    private RelativeLayout rl_banner;
    /**
     * 轮播图适配器
     */
    private SaleAdvAdapter adapter;
    /**
     * 横幅广告
     */
    private CustomDisplayView displayView;
    /**
     * 是否显示欢乐送
     */
    private String showHappySend;
    /**
     * 欢乐送入口
     */
    private ShopInfo happySend;
    /**
     * 超级返现
     */
    private ShopInfo superRebate;
    private ShopInfo happyRebate;
    private PayMangerUtil payMangerUtil;
    /**
     * 机具管理
     */
    private PayManger payManger = null;
    /**
     * 弹窗显示的金额
     */
    private String froMoney;
    /**
     * 弹窗显示的活动文案
     */
    private String activitiesText;
    /**
     * popUp, activityNo and status are overwritten from each happy-status response. activityNo and
     * status change only when the response carries those keys, so a response without them reuses
     * the values from the previous call.
     */
    private String popUp = "0";
    private String activityNo = "";
    /**
     * 活动状态
     */
    private String status = "";
    /**
     * 是否是第一次进店铺页
     */
    private boolean isFirst = true;

    /**
     * The layout resource inflated for this fragment.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_super;
    }

    /**
     * Registers the local receiver, binds the views, builds the grid entries from the user data
     * stored in preferences, and sets the title. It then asks the server which collection buttons
     * to show.
     */
    @Override
    protected void initView() {
        // This shared device-manager holder is read later by goReceive to find out whether a card
        // device is connected.
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();

        // The receiver registered here is unregistered in onDestroy. Until then it can update
        // titleBar and the bonus text from broadcasts sent inside the app.
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.albeza.albeza_shop.activity.MessageActivity");//检查推送信息是否是已读状态
        intentFilter.addAction("com.cn.albeza.sign.succ");//签到成功
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        titleBar = (TitleBar) getViewById(R.id.title_bar);
        tv_noSttle = (TextView) getViewById(R.id.tv_no_settle);
        tv_todayReceive = (TextView) getViewById(R.id.tv_today_receive);
        shop_sweep_collection_tv = (TextView) getViewById(R.id.shop_sweep_collection_tv);
        txtForthwith_collection_tv = (TextView) getViewById(R.id.shop_forthwith_collection_tv);
        txtQuick_collection_tv = (TextView) getViewById(R.id.shop_quick_collection_tv);
        gridView = (ScrollGridView) getViewById(R.id.gv_shop);
        tv_vip = (RelativeLayout) getViewById(R.id.shop_vip_collection_tv);

        rl_superRebate = (RelativeLayout) getViewById(R.id.rl_super_rebate);
        tv_superRebateAmount = (TextView) getViewById(R.id.tv_super_rebate_amount);
        rl_superIntegral = (RelativeLayout) getViewById(R.id.rl_super_integral);
        tv_superIntegralAmount = (TextView) getViewById(R.id.tv_super_integral_amount);

        rl_banner = (RelativeLayout) getViewById(R.id.shop_rl_banner);

        // The first two grid cells are always present. The credit-card cell and the ally cell
        // depend on flags in the stored user data, so the grid holds from two to four entries
        // before happySend is added.
        datas = new ArrayList<>();
        datas.add(new ShopInfo(getString(R.string.collection_serve), R.drawable.collection_serve_selector, false));
        datas.add(new ShopInfo(getString(R.string.conn_device), R.drawable.conn_machine_selector, false));

        // The credit-card cell appears only when agentControl is "1". newFlag "1" only sets the
        // third constructor argument to true. isCjk picks which of the two labels is shown, and
        // both use the same icon.
        if (TextUtils.equals("1", UserData.getUserDataInSP().getAgentControl())) {
            if (TextUtils.equals("1", UserData.getUserDataInSP().getNewFlag())) {
                if(AboutOEMUtils.isCjk(getActivity())){
                    datas.add(new ShopInfo(getString(R.string.rrm_msg), R.drawable.credit_card_mrg_selector, true));
                }else {
                    datas.add(new ShopInfo(getString(R.string.credit_card_mrg), R.drawable.credit_card_mrg_selector, true));
                }
            } else {
                if (AboutOEMUtils.isCjk(getActivity())) {
                    datas.add(new ShopInfo(getString(R.string.rrm_msg), R.drawable.credit_card_mrg_selector, false));
                } else {
                    datas.add(new ShopInfo(getString(R.string.credit_card_mrg), R.drawable.credit_card_mrg_selector, false));
                }
            }
        }
        // The ally entry is added only when the stored ally flag is "1". It is matched by its
        // label in onItemClick.
        if (TextUtils.equals("1", UserData.getUserDataInSP().getAlly())) {
            datas.add(new ShopInfo(getString(R.string.rrdl_mengzhu), R.drawable.ally_btn_selector, false));
        }
        gridAdapter = new ShopGirdAdapter(getContext());
        gridAdapter.addAll(datas);
        gridView.setAdapter(gridAdapter);
        // The stored merchant name is used as the title when it is present. Otherwise the fixed
        // shop label is shown.
        if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantName())) {
            titleBar.setTitleText("店铺");
        } else {
            titleBar.setTitleText(UserData.getUserDataInSP().getMerchantName());
        }
        // Marks message display as allowed for this phone number. onResume writes false to the
        // same key whenever the merchant status check fails.
        PreferenceUtils.saveParam("is_show_msg" + UserData.getUserDataInSP().getPhone(), true);
        // Runs once per view setup. It toggles the four collection buttons according to the
        // server's flags.
        reqGatherUserable();
    }

    /**
     * Attaches the click handlers and sets up the title bar. The left online-support button is
     * shown only when the "customerkey" preference is true.
     */
    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.shop_sweep_collection_tv, this);
        setViewOnclickListener(R.id.shop_forthwith_collection_tv, this);
        setViewOnclickListener(R.id.shop_quick_collection_tv, this);
        setViewOnclickListener(R.id.shop_vip_collection_tv, this);
        setViewOnclickListener(R.id.rl_no_settle, this);

        setViewOnclickListener(R.id.rl_today_receive, this);

        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                // The message screen opens only for a merchant whose status is "4". Any other
                // status shows a dialog instead of opening it.
                if (!isStatusNormal()) return;
                goActivity(MessageActivity.class);
            }
        });

        if(PreferenceUtils.getBooleanParam("customerkey")){
            titleBar.setShowLeft(View.VISIBLE);
        }else {
            titleBar.setShowLeft(View.GONE);
        }
        titleBar.setLeftTextView("在线客服");
        titleBar.setLeftNullResource();

        // Opens the chat session screen. The merchant number is the customer id when it exists,
        // and the phone number is the fallback. The phone number is always used as the nickname.
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = UserData.getUserDataInSP().getPhone();
                String merchantno = UserData.getUserDataInSP().getMerchantNo();
                Intent it = new Intent(getContext(), SessionDetailsActivity.class);
                // This runs from a view click, and the flags let the chat activity start as a new
                // task or reuse an existing instance on top.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("hostNum", getContext().getString(R.string.app_hostNum));
                if (TextUtils.isEmpty(merchantno)) {
                    it.putExtra("custId", phone);
                } else {
                    it.putExtra("custId", merchantno);
                }
                it.putExtra("imUserNick", phone);
                getContext().startActivity(it);
            }
        });
        // Grid cells, the bonus panel and the points panel all share the guarded dispatch in
        // onItemClick and onClick.
        gridView.setOnItemClickListener(this);
        rl_superRebate.setOnClickListener(this);
        rl_superIntegral.setOnClickListener(this);
    }

    /**
     * 初始化轮播图
     *
     * @param bannerDats 轮播图数据
     */
    private void initBanner(List<BannerInfo> bannerDats) {
        // Each call builds a new adapter and a new display view from the given list. Repeated
        // index loads therefore always show the newest banners.
        adapter = new SaleAdvAdapter(getContext());
        adapter.setDatas(bannerDats);
        // 替换上一次加载的轮播图，避免重复叠加
        if (displayView != null) {
            // Without this removal, every resume would stack another carousel inside rl_banner.
            rl_banner.removeView(displayView);
        }
        displayView = new CustomDisplayView(getContext());
        displayView.setAdapter(adapter);
        rl_banner.addView(displayView);
    }

    /**
     * 引导页
     */
    private GuideView guideView;

    /**
     * Builds a one-time tip overlay pointing at a grid cell. Its confirm button hides the overlay
     * through the guideView field, which is assigned before the button can be pressed.
     */
    private void setGuideView() {
        View view = View.inflate(mContext, R.layout.item_super_rebate_tips, null);
        Button button = (Button) view.findViewById(R.id.btn_tips_confirm);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.hide();
            }
        });

        // Targets the grid child at index 3, the fourth cell currently laid out. getChildAt
        // returns null when the grid has fewer children than that.
        guideView = GuideView.Builder
                .newInstance(getActivity())
                .setTargetView(gridView.getChildAt(3))
                .setCustomGuideView(view)
                .setRadius(100)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .build();
        // The overlay appears as soon as it is built. The only shown way to close it is the
        // confirm button wired above.
        guideView.show();
    }

    /**
     * 首页接口请求
     */
    private void shopIndexApi() {
        // Sends the fixed literal account parameters that the index endpoint expects. userId and
        // merchantNo both carry the stored merchant number.
        Map<String, String> params = ApiUtil.getParams();
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        params.put("userId", UserData.getUserDataInSP().getMerchantNo());
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("accountType", "M");
        params.put("selectType", "2");
        params.put("accountNo", "");
        params.put("accountOwner", "000001");
        params.put("cardNo", "");
        params.put("subjectNo", "224101001");
        params.put("currencyNo", "1");
        // A failed request only shows a network-error toast, and the totals and banner keep their
        // previous values.
        OkHttpClientManager.postAsyn(ApiUtil.shop_index_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("shopIndexApi response = " + response);
                try {
                    Gson gson = new Gson();
                    ShopIndexModel model = gson.fromJson(response, ShopIndexModel.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    // Both totals are formatted with MathUtil.twoNumber before display. They are
                    // set before the banner is parsed, so a missing bannerList key still leaves
                    // the totals updated; the exception is logged and the old banner stays.
                    if (header.getSucceed()) {
                        ShopIndexModel.BodyEntity body = model.getBody();
                        tv_noSttle.setText(MathUtil.twoNumber(body.getServiceNum()));
                        tv_todayReceive.setText(MathUtil.twoNumber(body.getMoney()));
                        // The banner list is read from the raw JSON and then deserialized into a
                        // typed list through a TypeToken. This gives Gson the generic element
                        // type, which a plain class literal cannot carry.
                        JSONObject jo = new JSONObject(response);
                        String array = jo.getJSONObject("body").getJSONArray("bannerList").toString();
                        Type type = new TypeToken<ArrayList<BannerInfo>>() {
                        }.getType();
                        List<BannerInfo> bannerDatas = gson.fromJson(array, type);
                        initBanner(bannerDatas);
                    } else {
                        // A server-side failure shows the header's error message and leaves the
                        // previous display unchanged.
                        showToast(header.getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("shopIndexApi() " + getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * 获取欢乐送活动状态，之后按操作类型继续
     *
     * @param opeFlag 操作类型
     */
    public void getHappyStatus(final int opeFlag) {
        // The progress dialog opened here is closed by every exit path: onError, the early
        // returns, and the finally block.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.show_happy_send, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(" happySend : onResponse = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader module = gson.fromJson(response, JsonHeader.class);
                    // A failed header stops the whole flow, so the requested operation does not
                    // run.
                    if (!module.getHeader().getSucceed()) {
                        dismissProgressDialog();
                        showToast(module.getHeader().getErrMsg());
                        return;
                    }
                    // showHappySend and popUp are read with getString, so a response without
                    // either key throws. The catch then logs it, the requested operation is
                    // skipped, and finally closes the dialog.
                    JSONObject jb = new JSONObject(response).getJSONObject("body");
                    showHappySend = jb.getString("showHappySend");
                    popUp = jb.getString("popUp");
                    if (jb.has("activityNo")) {
                        activityNo = jb.getString("activityNo");
                    }
                    if (jb.has("status")) {
                        status = jb.getString("status");
                    }

                    // When showHappySend is "1", the happySend entry is added only if it is not
                    // already in the list. The field keeps the added instance so later calls can
                    // find it.
                    if ("1".equals(showHappySend)) {
                        if (!datas.contains(happySend)) {
                            happySend = new ShopInfo(getString(R.string.happy_star), R.drawable.happy_send_selector, false);
                            datas.add(happySend);
                            gridAdapter.setList(datas);
                        }
                        // A popUp of "0" shows the promotion dialog with price and activitiesText,
                        // then returns. The tapped operation does not run on this call; the user
                        // must tap again.
                        if ("0".equals(popUp)) {
                            froMoney = jb.getString("price");
                            activitiesText = jb.getString("activitiesText");
                            dismissProgressDialog();
                            AllUtils.showHappySendDialog(mContext, froMoney, activitiesText);
                            return;
                        }
                    } else {
                        // When showHappySend is not "1", the entry added earlier is removed and
                        // the adapter is refreshed. If it was never added, nothing changes.
                        if (datas.contains(happySend)) {
                            datas.remove(happySend);
                            gridAdapter.setList(datas);
                        }
                    }

                    // activityNo "008" or "009" together with status "1" shows the
                    // return-promotion dialog and ends the call without running the operation.
                    // Because the fields persist, an earlier response can still trigger this
                    // branch.
                    if (activityNo.equals("008") || activityNo.equals("009")) {
                        if (status.equals("1")) {
                            froMoney = jb.getString("targetAmout");
                            activitiesText = jb.getString("happyReturnsText");
                            dismissProgressDialog();
                            AllUtils.showHappyRetuanDialog(mContext, froMoney, activitiesText);
                            return;
                        }
                    }

                    // Sources sent downstream per operation: swipe uses "1" through goReceive,
                    // sweep uses "3" and quick uses "2" directly through getGatherCodeApi, VIP
                    // uses "5" through goReceive. The receive type is always "0".
                    switch (opeFlag) {
                        case OPERATE_SWPIE:
                            goReceive("1", "0");
                            break;
                        case OPERATE_SWEEP:
                            getGatherCodeApi("3", "0");
                            break;
                        case OPERATE_QUICK:
                            getGatherCodeApi("2", "0");
                            break;
                        case OPERATE_HAPPY_SEND://欢乐送
                            goActivity(HappyStarActivity.class);
                            break;
                        // Connecting a device skips goReceive and opens the device screen with a
                        // "connect_swipe" flag and pay source "5".
                        case OPERATE_CONNECTION_MACHINE_TV_2://连接机具  即时收款
                            Bundle bundle = new Bundle();
                            bundle.putString("intent_flag", "connect_swipe");
                            bundle.putString("pay_source", "5");
                            goActivity(ConnectDeviceActivity.class, bundle);
                            break;
                        case OPERATE_VIP://VIP收款
                            goReceive("5", "0");
                            break;
                        default:
                            dismissProgressDialog();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getHappyStatus() " + getString(R.string.exception_getdata));
                } finally {
                    // This runs even after the early returns above, so the progress dialog never
                    // stays open after a response arrives.
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * 收款服务列表信息
     */
    private void reqGatherUserable() {
        // The response holds one boolean per collection button: zfpos for VIP, pos for forthwith,
        // fast for quick, qr for sweep. A missing key leaves that button's visibility as it is.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        OkHttpClientManager.postAsyn(ApiUtil.gatherUserable_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("gatherUserable_url response = " + response);
                // No progress dialog is opened for this request, so this dismiss only closes one
                // left open by another call.
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader model = gson.fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    if (header.getSucceed()) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject body = jsonObject.getJSONObject("body");
                        if (body.has("zfpos")) {
                            boolean zfpos = body.getBoolean("zfpos");
                            if (zfpos) {
                                tv_vip.setVisibility(View.VISIBLE);
                            } else {
                                tv_vip.setVisibility(View.GONE);
                            }
                        }
                        if (body.has("pos")) {
                            boolean pos = body.getBoolean("pos");
                            if (pos) {
                                txtForthwith_collection_tv.setVisibility(View.VISIBLE);
                            } else {
                                txtForthwith_collection_tv.setVisibility(View.GONE);
                            }
                        }
                        if (body.has("fast")) {
                            boolean fast = body.getBoolean("fast");
                            if (fast) {
                                txtQuick_collection_tv.setVisibility(View.VISIBLE);
                            } else {
                                txtQuick_collection_tv.setVisibility(View.GONE);
                            }
                        }
                        if (body.has("qr")) {
                            boolean qr = body.getBoolean("qr");
                            if (qr) {
                                shop_sweep_collection_tv.setVisibility(View.VISIBLE);
                            } else {
                                shop_sweep_collection_tv.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("gatherUserable_url" + getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * Chooses four columns when the grid has more than three entries, and three columns otherwise.
     * For example, two fixed cells plus the credit-card and ally cells make four entries, giving
     * four columns.
     */
    public void checkNumColumns() {
        if (datas.size() > 3) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(3);
        }
    }

    /**
     * 获取超级返现签到信息
     */
    public void getSuperRebate() {
        // The progress dialog is closed first thing in both callbacks. The follow-up requests then
        // run without one until getHappyStatus opens its own.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_super_rebate_2, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader module = gson.fromJson(response, JsonHeader.class);
                    // Returning here still runs the finally block, so the balances and the happy
                    // status refresh even when this request fails at the server.
                    if (!module.getHeader().getSucceed()) {
                        dismissProgressDialog();
                        showToast(module.getHeader().getErrMsg());
                        return;
                    }
                    JSONObject jb = new JSONObject(response);
                    // "0" means no sign-in is needed and nothing is stored. "1" loads the sign-in
                    // dialog's values into SignDialogUtil's static fields and records the flag in
                    // the saved user data.
                    String showSuperRebate = jb.getJSONObject("body").getString("signinReturn");//1,需要签到，0：不需要签到

                    if ("0".equals(showSuperRebate)) {
                        //不需要签到
                    } else if ("1".equals(showSuperRebate)) {
                        // The reward amount is formatted with two decimals by MathUtil.twoNumber.
                        // The remaining values are copied as they arrive, and first_sign_in and
                        // remaining must be integers or getInt throws.
                        SignDialogUtil.sign_price = MathUtil.twoNumber(jb.getJSONObject("body").getString("money"));//平台签到返现参数
                        SignDialogUtil.sign_time = jb.getJSONObject("body").getString("effective_day");//签到截止时间；
                        SignDialogUtil.first_sign_in = jb.getJSONObject("body").getInt("first_sign_in");
                        SignDialogUtil.remaining = jb.getJSONObject("body").getInt("remaining");   //签到天数
                        UserData.getUserDataInSP().setShowSuperRebate(showSuperRebate);
                        UserData.getUserDataInSP().saveUserInfo();


                        // The advertising object must be present whenever sign-in is needed. Its
                        // payload fields are copied only when success is true, so with false they
                        // keep any values from an earlier response.
                        JSONObject advertising = jb.getJSONObject("body").getJSONObject("advertising");
                        SignDialogUtil.success = advertising.getBoolean("success");
                        if (SignDialogUtil.success) {
                            JSONObject payload = advertising.getJSONObject("payload");
                            SignDialogUtil.advertising = payload.getString("adTitle");
                            SignDialogUtil.adverImgurl = payload.getString("imageUrl");
                            SignDialogUtil.adUrl = payload.getString("adUrl");
                            SignDialogUtil.adId = payload.getString("adId");
                            SignDialogUtil.description = payload.getString("description");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getSuperRebate() 网络请求出现异常");
                } finally {
                    // These run after every successful response, even after a parse exception, but
                    // not after onError. getBonusCount goes on to getRechargeCount, and
                    // getHappyStatus(0) only refreshes promotion state because 0 matches no
                    // operation.
                    getBonusCount();//获取鼓励金金额
                    getHappyStatus(0);//刷新欢乐送状态
                }
            }
        });
    }

    /**
     * 获取鼓励金金额
     */
    private void getBonusCount() {
        // Fetches the bonus balance, shows it, and caches it. The sign-in broadcast also calls
        // this method.
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_bonusCount_url, params, new OkHttpClientManager.ResultCallback<String>() {
            // Network errors are ignored here, so getRechargeCount is not called and both balances
            // keep their old text.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity headerEntity = header.getHeader();
                    if (headerEntity.getSucceed()) {
                        JSONObject json = new JSONObject(response);
                        JSONObject body = json.getJSONObject("body");

                        // The double amount is formatted by MathUtil.twoNumber, stored under
                        // "key_bonuscount", and then shown, so the cached value and the displayed
                        // value match.
                        String money = MathUtil.twoNumber(body.getDouble("money"));
                        PreferenceUtils.saveParam("key_bonuscount", money);
                        tv_superRebateAmount.setText(money);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getBonusCount() " + getString(R.string.exception_getdata));
                } finally {
                    // Runs whether the bonus parse succeeded or not, so the points balance
                    // refreshes after every successful bonus response.
                    getRechargeCount();
                }

            }
        });
    }

    /**
     * 获取平台登陆用户充入金额
     */
    private void getRechargeCount() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_rechargecount, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity headerEntity = header.getHeader();
                    if (headerEntity.getSucceed()) {
                        JSONObject json = new JSONObject(response);
                        JSONObject body = json.getJSONObject("body");
                        // The points amount is read as an integer and shown without formatting.
                        // Unlike the bonus amount, it has no two-decimal rendering.
                        int money = body.getInt("money");
                        tv_superIntegralAmount.setText(money + "");

                    } else {
                        // A failed header shows the server's message. A malformed body falls to
                        // the catch, which shows a generic data-error toast.
                        showToast(header.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.data_exception));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click is blocked unless the merchant status is "4". In that case isStatusNormal
        // has already shown the explanatory dialog.
        if (!isStatusNormal()) return;
        switch (v.getId()) {
            case R.id.shop_sweep_collection_tv://传统扫码
                getHappyStatus(OPERATE_SWEEP);
                break;
            case R.id.shop_forthwith_collection_tv://即时收款
                getHappyStatus(OPERATE_SWPIE);
                break;
            case R.id.shop_quick_collection_tv://一键收款
                getHappyStatus(OPERATE_QUICK);
                break;
            // Passes the pending-settlement text exactly as displayed to the wallet screen under
            // "money_sum".
            case R.id.rl_no_settle://待入账
                Bundle bundle1 = new Bundle();
                bundle1.putString("money_sum", tv_noSttle.getText().toString());
                goActivity(WalletActivity.class, bundle1);
                break;
            case R.id.rl_today_receive://今日收账
                goActivity(RecordActivity.class);
                break;
            case R.id.goods_manage_tv://商品管理
                showToast("敬请期待");
                break;
            case R.id.collection_server_tv://收款服务
                goActivity(CollectionServeActivity.class);
                break;
            case R.id.connection_machine_tv://连接机具  即时收款
                getHappyStatus(OPERATE_CONNECTION_MACHINE_TV_2);
                break;
            case R.id.happy_send_tv://欢乐送
                getHappyStatus(OPERATE_HAPPY_SEND);
                break;
            case R.id.shop_vip_collection_tv://vip收款
                getHappyStatus(OPERATE_VIP);
                break;
            // The bonus and points panels open their screens directly, without going through
            // getHappyStatus.
            case R.id.rl_super_rebate:
                goActivity(SuperRebateActivity.class);
                break;
            case R.id.rl_super_integral:
                goActivity(RechargeActivity.class);
                break;
        }
    }

    /**
     * Returns true only when the stored merchant status is "4". Otherwise it shows a registration
     * dialog if there is no merchant number, or a review dialog carrying the status, and returns
     * false.
     */
    private boolean isStatusNormal() {
        boolean re = true;
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
                AllUtils.showDialog(getActivity());
            } else {
                AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
            }
            re = false;
        }
        return re;
    }

    /**
     * 收款
     *
     * @param source      收款码来源
     * @param receiveType 收款方式
     */
    private void goReceive(String source, String receiveType) {
        // payManger is refreshed from the shared holder on every call. getGatherCodeApi later
        // reads its KSN for sources "1", "4" and "5".
        payManger = payMangerUtil.getPayManger();
        // With a connected device, the flow goes straight to the gather-code request. Otherwise
        // the device screen is opened, after a server SN check when recommendedSource is
        // non-empty.
        if (payManger != null && payManger.isDeviceConnected()) {//机具已连接
            bundle = new Bundle();
            getGatherCodeApi(source, receiveType);
        } else {
            if (!TextUtils.isEmpty(UserData.getUserDataInSP().getRecommendedSource())) {
                checkSuperCodeSn(source);
            } else {
                // Without a recommended source, the device screen opens directly with
                // "connect_go_swipe" and the original pay source, so the user can connect and
                // continue.
                Bundle bundle = new Bundle();
                bundle.putString("pay_source", source);
                bundle.putString("intent_flag", "connect_go_swipe");
                goActivity(ConnectDeviceActivity.class, bundle);
            }
        }
    }

    /**
     * 校验机具SN，成功后进入连接机具页面
     */
    private void checkSuperCodeSn(final String source) {
        // Asks the server to validate the merchant's device SN. Only on success does it open the
        // device connection screen with the caller's source.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.check_super_sn, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(JsonHeader response) {
                dismissProgressDialog();
                try {
                    // A failed check shows the server's error and stays on this screen.
                    if (!response.getHeader().getSucceed()) {
                        showToast(response.getHeader().getErrMsg());
                    } else {
                        Bundle bundles = new Bundle();
                        bundles.putString("intent_flag", "connect_go_swipe");
                        bundles.putString("pay_source", source);
                        goActivity(ConnectDeviceActivity.class, bundles);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("checkSuperCodeSn() " + getString(R.string.exception_getdata));
                }

            }
        });
    }


    /*
    * 获取二维码内容文本
    * */
    private void getGatherCodeApi(final String source, final String t0orT1) {
        // The progress dialog is closed in both callbacks before any dialog or navigation is
        // shown.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("source", source);
        // Sources "1", "4" and "5" send the connected device's KSN as "sn", so payManger must be
        // non-null here. goReceive guarantees this by calling only after it finds a connected
        // device.
        if ("1".equals(source) || "5".equals(source) || "4".equals(source)) {//音频机具  vip即时收款
            params.put("sn", payManger.getKsn());//source为1的时候sn不能为空
        }
        OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(final String response) {
                LogUtils.d("getGatherCodeApi response = " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader model = gson.fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    if (header.getSucceed()) {
                        JSONObject jo = new JSONObject(response);
                        JSONObject bodyJson = jo.getJSONObject("body");
                        String type = bodyJson.getString("t0_turn_t1");
                        // A t0_turn_t1 of "1" shows a confirmation with the server's message
                        // first. Only the positive button continues to goReceiverActivity, and the
                        // negative button just closes the dialog. Any other value continues at
                        // once.
                        if ("1".equals(type)) {
                            CustomDialog dialog = new CustomDialog(mContext);
                            dialog.setTitles("温馨提示")
                                    .setMessage(bodyJson.getString("msg"));
                            dialog.setPositiveButton("马上就刷", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goReceiverActivity(response, source);
                                }
                            });

                            dialog.setNegativeButton("挥泪离去", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dialog.show();
                        } else {
                            goReceiverActivity(response, source);
                        }
                    } else {
                        showToast(header.getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getGatherCodeApi() " + getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * Re-parses the raw response and opens the screen that matches the source. Sources "1", "4"
     * and "5" go to the card screen, "3" to a web QR page, and "2" to the card screen after a
     * password check. Any other source does nothing.
     */
    private void goReceiverActivity(String response, final String source) {
        try {
            JSONObject joo = new JSONObject(response);
            JSONObject bodyJson = joo.getJSONObject("body");
            bundle = new Bundle();
            // Device-based sources pass only settleMent, the "connect_go_swipe" flag and the
            // source to the card screen.
            if ("1".equals(source) || "5".equals(source) || "4".equals(source)) {
                bundle.putString("settleMent", bodyJson.getString("settleMent"));
                bundle.putString("intent_flag", "connect_go_swipe");
                bundle.putString("pay_source", source);
                goActivity(CardActivity.class, bundle);
            } else {
                if ("3".equals(source)) {
                    try {
                        String amount = "";
                        String ip = bodyJson.getString("ip");
                        String settleMent = bodyJson.getString("settleMent");
                        String gatherCode = bodyJson.getString("gatherCode");
                        String orderNo = "";
                        String registerID = JPushInterface.getRegistrationID(mContext);

                        // The QR page URL is built from the server-supplied host, the push
                        // registration id, the gather code, the URL-encoded user name and the app
                        // number. Its settleMent query value is the local receiveType "0", not the
                        // server's settleMent.
                        String receiveType = "0";
                        String temUrl = "http://" + ip + ApiUtil.wechat_qrcode_content_url + "&android_registerID=" + registerID + "&settleMent=" + receiveType + "&gatherCode=" + gatherCode + "&merchantName=" + Uri.encode(UserData.getUserDataInSP().getUserName()) + "&appNo=" + ConfigPorperties.getInstance().getAppNo() + "&client=android";
                        // Optional query parameters are appended only when they are non-empty.
                        // Since both are empty strings here, neither is added.
                        if (!TextUtils.isEmpty(amount)) {
                            temUrl += "&amount=" + amount;
                        }
                        if (!TextUtils.isEmpty(orderNo)) {
                            temUrl += "&orderNo=" + orderNo;
                        }
                        bundle.putString("title", "扫码收款");
                        bundle.putString("url", temUrl);
                        ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("2".equals(source)) {
                    // A pay_pwd of "0" means no payment password is set. The user is offered the
                    // password setup screen, and the card screen opens only for any other value.
                    String payPwd = bodyJson.getString("pay_pwd");
                    if ("0".equals(payPwd)) {
                        CustomDialog dialog = new CustomDialog(mContext);
                        dialog.setTitles("提示");
                        dialog.setMessage("您尚未设置支付密码,请先进行设置");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("去设置", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goActivity(SetPayPwd1Activity.class);
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        dialog.show();
                    } else {
                        // Quick collection sends settleMent, gatherCode, intent_flag "3" and the
                        // source to the card screen.
                        bundle.putString("settleMent", bodyJson.getString("settleMent"));
                        bundle.putString("gatherCode", bodyJson.getString("gatherCode"));
                        bundle.putString("intent_flag", "3");
                        bundle.putString("pay_source", source);
                        goActivity(CardActivity.class, bundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("goReceiverActivity " + getString(R.string.exception_getdata));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, a merchant without status "4" sees the status dialog again and the
        // message-display flag is cleared. Only a merchant with normal status reloads the home
        // data.
        if (!isStatusNormal()) {
            PreferenceUtils.saveParam("is_show_msg" + UserData.getUserDataInSP().getPhone(), false);
        } else {
            getHomeData();
        }
    }

    /**
     * 获取首页请求数据
     */
    private void getHomeData() {
        // The index request and the sign-in request run in parallel. The sign-in response then
        // starts the balance chain and the happy status refresh.
        shopIndexApi();
        getSuperRebate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static dialog fields in AllUtils are cleared when this fragment is destroyed, and
        // the receiver registered in initView is removed.
        AllUtils.dialog = null;
        AllUtils.happyRetuanDialog = null;
        AllUtils.mCustonDialog = null;
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Holds the grid item tapped most recently. It is reassigned on each tap that passes the
     * status check.
     */
    ShopInfo shopInfo;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isStatusNormal()) {
            // The item is read from the adapter by position and matched by its displayed name. The
            // string resources used to build datas must equal these literals for a tap to do
            // anything, and an unmatched name falls to default.
            shopInfo = (ShopInfo) parent.getAdapter().getItem(position);
            switch (shopInfo.getName()) {
                case "连接机具":
                    getHappyStatus(OPERATE_CONNECTION_MACHINE_TV_2);
                    break;
                case "鼓励金":
                    goActivity(SuperRebateActivity.class);
                    break;
                case "购买积分":
                    goActivity(RechargeActivity.class);
                    break;
                case "超级卡管家":
                    UserData tempData = UserData.getInstance();
                    final String orgld = MyApplication.getInstance().getResources().getString(R.string.lib_team_id);
                    String creditCardIp = "";
                    // The "change_key" preference picks the host. 0 and any value not listed use
                    // the first host, 1 uses the test host, and 2 uses a local host passed through
                    // changeUrl.
                    int tempIpKey = PreferenceUtils.getIntParam("change_key");
                    if (tempIpKey == 0) {//线上IP
                        creditCardIp = "https://creditcard.payment.example/";
                    } else if (1 == tempIpKey) {//测试IP
                        creditCardIp = "https://test-creditcard.payment.example/";
                    } else if (2 == tempIpKey) {
                        creditCardIp = OkHttpClientManager.getInstance().changeUrl("http://192.168.1.9/");
                    } else {
                        creditCardIp = "https://creditcard.payment.example/";
                    }
                    // The page URL carries the phone number, the team id resource and the agent
                    // number from UserData.getInstance(). The support-button flags are copied from
                    // the "customerkey" preference.
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("url", creditCardIp + "#/Phoneinput?mobileNo=" + tempData.getPhone() + "&orgId=" + orgld + "&agentNo=" + tempData.getCmAgentNo());
                    bundle4.putString("title", getString(R.string.credit_card_mrg));
                    bundle4.putBoolean("isNeedOpenKF", false);
                    bundle4.putBoolean("isHasOpenKF", PreferenceUtils.getBooleanParam("customerkey", false));
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle4, 0);
                    break;
                case "一键提额": {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("url", ApiUtil.onekey_moremoney);
                    bundle2.putString("title", "一键提额");
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle2, 0);
                }
                break;
                case "人人盟":{
                    Bundle bundleRRMeng = new Bundle();
                    bundleRRMeng.putString("url", ApiUtil.rrMeng_shopFrg_url);
                    bundleRRMeng.putString("title", getString(R.string.rrm_msg));
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundleRRMeng, 0);
                }
                break;
                case "收款服务":
                    goActivity(CollectionServeActivity.class);
                    break;
                case "欢乐送":
                    getHappyStatus(OPERATE_HAPPY_SEND);
                    break;
                case "成为盟主":
                    Bundle bundleMengzhu= new Bundle();
                    // ApiUtil.renrendaili_mengzhu is a format string filled in order with the
                    // merchant number, the phone number and the team id.
                    bundleMengzhu.putString("url", String.format(ApiUtil.renrendaili_mengzhu,UserData.getUserDataInSP().getMerchantNo(),UserData.getUserDataInSP().getPhone(),getString(R.string.lib_team_id)));
                    bundleMengzhu.putString("title", getString(R.string.rrdl_mengzhu));
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundleMengzhu, 0);
                    break;
                case "欢乐返":
                default:
                    break;
            }
        }
    }

    /**
     * Reacts to two app-internal actions: a message-read tag switches the title bar's message
     * icon, and a sign-in success refreshes the balances.
     */
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.albeza.albeza_shop.activity.MessageActivity".equals(action)) {
                LogUtils.d("接受到消息通知的广播=" + intent.getStringExtra("tag"));
                // "red" shows the unread icon and "no_red" the normal icon. Any other tag, or
                // none, leaves the icon unchanged.
                if ("red".equals(intent.getStringExtra("tag"))) {
                    titleBar.setRightResource(R.drawable.news_red_img);
                } else if ("no_red".equals(intent.getStringExtra("tag"))) {
                    titleBar.setRightResource(R.drawable.news_img);
                }
            } else if ("com.cn.albeza.sign.succ".equals(action)) {
                // Re-fetching the bonus balance also refreshes the points balance, because
                // getBonusCount calls getRechargeCount in its finally block.
                getBonusCount();
            }
        }
    }
}
