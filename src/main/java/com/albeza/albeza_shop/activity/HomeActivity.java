/*
 * Hosts a four-tab home screen in R.id.layout_fragment, showing one fragment per tab and hiding
 * the previous one. It also reacts to local broadcasts for exiting, a notice marker and
 * announcements. After super.onCreate, the Bundle overload of initView registers the receiver,
 * restores or picks the tab, and starts three requests. getMerMessage compares a message count
 * with a stored one and broadcasts the marker state back to this activity's own receiver.
 * getMerMessage2 stores announcement content, which showPublicMsgDialog filters against read and
 * one-day-hidden ids kept in per-phone preferences. Back opens an exit dialog that leads to
 * LoginActivity.
 */
package com.albeza.albeza_shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.PublicMsgDialog;
import com.albeza.albeza_shop.fragment.LifeHtmlFragment;
import com.albeza.albeza_shop.fragment.MyFragment;
import com.albeza.albeza_shop.fragment.ShopFragment;
import com.albeza.albeza_shop.fragment.ShoppingFragment;
import com.albeza.albeza_shop.fragment.SuperPushFragment;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.MerMessage;
import com.albeza.albeza_shop.model.PubADVInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AboutOEMUtils;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.DateUtils;
import com.albeza.albeza_shop.utils.JsonUtils;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: HomeActivity
 * @Description: 主页activity
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_shopping, tv_shop, tv_life, tv_my;
    /**
     * Index of the selected tab, 0 to 3 as documented on setTabSelection. It is saved in
     * onSaveInstanceState and read back on re-creation.
     */
    private int position = 0;
    /**
     * The fragment currently shown. onClick hides it before the next tab is shown, so only one tab
     * fragment is visible at a time.
     */
    private Fragment lastFragment;
    private FragmentManager fragmentManager;
    private CustomDialog exitDialog;
    private LocalBroadcastManager broadcastManager;
    /**
     * 我的提示小点儿
     */
    private ImageView myNoticePoint;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // These three actions are the ones localReceiver tells apart.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.albeza.exit_app");
        intentFilter.addAction("com.albeza.albeza_shop.activity.MessageActivity");
        intentFilter.addAction("com.albeza.albeza_shop.activity.HomeActivity_public_msg");
        // Registered through LocalBroadcastManager, so only broadcasts sent through that same
        // manager arrive. onDestroy unregisters it.
        broadcastManager.registerReceiver(localReceiver, intentFilter);
        fragmentManager = getSupportFragmentManager();

        if (savedInstanceState == null) {
            setTabSelection(position);
        } else {
            position = savedInstanceState.getInt("position");
            // After re-creation the FragmentManager holds the restored fragments. Hiding each one
            // first leaves only the restored tab shown, and setTabSelection then finds the
            // existing instance by tag instead of adding a second copy.
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                fragmentManager.beginTransaction().hide(fragment).commit();
            }
            setTabSelection(position);
        }

        // This runs after setTabSelection and sets the middle tab's label and visibility. A
        // non-empty ShowSuperPush value shows it with the enterprise label; otherwise the tab view
        // is hidden.
        if (!TextUtils.isEmpty(UserData.getUserDataInSP().getShowSuperPush())){
            tv_shopping.setText(mContext.getResources().getString(R.string.we_enterprise));
            tv_shopping.setVisibility(View.VISIBLE);
        }else{
            tv_shopping.setText(mContext.getResources().getString(R.string.shopping));
            tv_shopping.setVisibility(View.GONE);
        }

        // When AboutOEMUtils.isCjk returns true, the life tab view is hidden.
        if (AboutOEMUtils.isCjk(this)) {
            tv_life.setVisibility(View.GONE);
        }
        // The three requests run independently. getMerMessage2 shows the progress dialog, and both
        // message callbacks dismiss it.
        getBonusCount();
        getMerMessage2();
        getMerMessage();
    }

    @Override
    protected void initView() {
        tv_shopping = getViewById(R.id.tv_shopping);
        tv_shop = getViewById(R.id.tv_shop);
        tv_life = getViewById(R.id.tv_life);
        tv_my = getViewById(R.id.tv_my);
        myNoticePoint = getViewById(R.id.iv_my_notice_point);
    }

    @Override
    protected void eventOnClick() {
        tv_shopping.setOnClickListener(this);
        tv_shop.setOnClickListener(this);
        tv_life.setOnClickListener(this);
        tv_my.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The selected tab's view is disabled in setTabSelection, so clicks come from the other
        // tabs, whose fragment replaces lastFragment.
        fragmentManager.beginTransaction().hide(lastFragment).commit();
        // The screen positions do not follow the view order: tv_shop maps to 0 and tv_shopping
        // maps to 1.
        switch (v.getId()) {
            case R.id.tv_shop:
                position = 0;
                break;
            case R.id.tv_shopping:
                position = 1;
                break;
            case R.id.tv_life:
                position = 2;
                break;
            case R.id.tv_my:
                position = 3;
                break;
        }
        setTabSelection(position);
    }

    /**
     * position : 0 首页 | 1 瓜分 | 2 好物 | 3 我的
     */
    private void setTabSelection(int position) {
        // Each case looks up its fragment by a fixed tag, adds it on first use or shows it
        // otherwise, disables its own tab view and enables the other three, then records the
        // fragment in lastFragment. A position outside 0 to 3 matches no case and changes nothing.
        switch (position) {
            case 0:/*首页*/
                Fragment shopFragment = fragmentManager.findFragmentByTag("shop_fragment");
                if (shopFragment == null) {
                    shopFragment = new ShopFragment();
                    fragmentManager.beginTransaction().add(R.id.layout_fragment, shopFragment, "shop_fragment").commit();
                } else {
                    fragmentManager.beginTransaction().show(shopFragment).commit();
                }
                tv_shop.setEnabled(false);
                tv_shopping.setEnabled(true);
                tv_life.setEnabled(true);
                tv_my.setEnabled(true);
                lastFragment = shopFragment;
                break;
            case 1:/*我们瓜分*/
                Fragment shoppingFragment = fragmentManager.findFragmentByTag("shopping_fragment");

                // The choice between SuperPushFragment and ShoppingFragment is made only when the
                // tag is absent. Once a fragment is added under "shopping_fragment", later visits
                // show that same instance whatever ShowSuperPush holds.
                if (shoppingFragment == null) {

                    // 判断是否有 我们企业 模块
                    if (!TextUtils.isEmpty(UserData.getUserDataInSP().getShowSuperPush())) {
                        shoppingFragment = new SuperPushFragment();
                        tv_shopping.setText(mContext.getResources().getString(R.string.we_enterprise));
                    } else {
                        shoppingFragment = new ShoppingFragment();
                        tv_shopping.setText(mContext.getResources().getString(R.string.shopping));
                    }
                    fragmentManager.beginTransaction().add(R.id.layout_fragment, shoppingFragment, "shopping_fragment").commit();
                } else {
                    fragmentManager.beginTransaction().show(shoppingFragment).commit();
                }
                tv_shop.setEnabled(true);
                tv_shopping.setEnabled(false);
                tv_life.setEnabled(true);
                tv_my.setEnabled(true);
                lastFragment = shoppingFragment;
                break;
            case 2:/*有好物*/
                Fragment lifeFragment = fragmentManager.findFragmentByTag("life_fragment");
                if (lifeFragment == null) {
                    lifeFragment = new LifeHtmlFragment();
                    fragmentManager.beginTransaction().add(R.id.layout_fragment, lifeFragment, "life_fragment").commit();
                } else {
                    fragmentManager.beginTransaction().show(lifeFragment).commit();

                }
                tv_shopping.setEnabled(true);
                tv_shop.setEnabled(true);
                tv_life.setEnabled(false);
                tv_my.setEnabled(true);
                lastFragment = lifeFragment;
                break;
            case 3:/*我的*/
                Fragment myFragment = fragmentManager.findFragmentByTag("my_fragment");
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    fragmentManager.beginTransaction().add(R.id.layout_fragment, myFragment, "my_fragment").commit();
                } else {
                    fragmentManager.beginTransaction().show(myFragment).commit();

                }

                tv_shopping.setEnabled(true);
                tv_shop.setEnabled(true);
                tv_life.setEnabled(true);
                tv_my.setEnabled(false);
                lastFragment = myFragment;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The exit dialog opens on the down event, which is consumed here. Other keys are passed
        // on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The exit action finishes the activity. The MessageActivity action shows or hides
     * myNoticePoint by its "tag" extra, and any other tag leaves it alone. The public-message
     * action reruns showPublicMsgDialog.
     */
    BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cn.albeza.exit_app".equals(action)) {
                finish();
            } else if ("com.albeza.albeza_shop.activity.MessageActivity".equals(action)) {
                LogUtils.d("接受到消息通知的广播=" + intent.getStringExtra("tag"));
                if ("red".equals(intent.getStringExtra("tag"))) {
                    myNoticePoint.setVisibility(View.VISIBLE);
                } else if ("no_red".equals(intent.getStringExtra("tag"))) {
                    myNoticePoint.setVisibility(View.GONE);
                }
            } else if ("com.albeza.albeza_shop.activity.HomeActivity_public_msg".equals(action)) {
                showPublicMsgDialog();
            }
        }
    };

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        // The dialog is built once and reused. The isShowing check keeps repeated back presses
        // from showing it twice.
        if (exitDialog == null) {
            exitDialog = DialogUtil.getDoubleCustomDialog(mContext, "温馨提醒", "您确定要退出吗？", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Confirming starts LoginActivity with FLAG_ACTIVITY_NEW_TASK and finishes
                    // this activity.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * Announcement list from the last successful getMerMessage2 response. It stays null until
     * then, and showPublicMsgDialog reads its size.
     */
    private List<MerMessage.Content> content;

    /**
     * 显示公告
     */
    private void showPublicMsgDialog() {
        // The whole method runs only when the per-phone "is_show_msg" flag is true. Every key here
        // is suffixed with the phone number, so each user has separate records.
        boolean is_show_msg = PreferenceUtils.getBooleanParam("is_show_msg" + UserData.getUserDataInSP().getPhone(), false);
        if (is_show_msg) {
            List<MerMessage.Content> tempContent = new ArrayList<>();
            String hasReadKey = "";
            List<PubADVInfo> oneDayData = new ArrayList<>();
            int hasReadKeySize = 0;
            int oneDayDataSize;
            int size = content.size();
            long currentTime = System.currentTimeMillis();

            //提取出已经读取的公告的id
            hasReadKey = PreferenceUtils.getStringParam("pub_msg" + UserData.getUserDataInSP().getPhone(), "");
            //提取出已经勾选屏蔽一天的公告的id
            oneDayData = JsonUtils.getDataList("pub_oneday_msg" + UserData.getUserDataInSP().getPhone());

            //每到第二天就把勾选屏蔽一天的公告删除
            if(oneDayData.size()>0&&!TextUtils.equals(DateUtils.getCurDateStr(DateUtils.FORMAT_YMD),oneDayData.get(0).getValidDate())){
                PreferenceUtils.removeKey("pub_oneday_msg" + UserData.getUserDataInSP().getPhone());
                oneDayData.clear();
            }

            oneDayDataSize = oneDayData.size();

            //把已经勾选屏蔽一天的公告的id同时加入到已读本地记录里面
            for (int i = 0; i < oneDayDataSize; i++) {
                hasReadKey = hasReadKey + oneDayData.get(i).getId() + "|";
            }
            String[] hasReadKeys = null;
            if (!TextUtils.isEmpty(hasReadKey)) {
                // The trailing "|" is cut before splitting, so "12|15|" becomes ["12","15"]. With
                // no ids, hasReadKeys stays null and hasReadKeySize stays 0, so the removal loop
                // does not run.
                hasReadKeys = hasReadKey.substring(0, hasReadKey.length() - 1).split("\\|");
                hasReadKeySize = hasReadKeys.length;
            }

            //过滤弹窗模式（1、2）和有效期
            for (int i = 0; i < size; i++) {
                // An announcement is kept when show_status is "1" or "2" and the current time lies
                // strictly between valid_begin_time and valid_end_time. Both times are compared
                // with System.currentTimeMillis.
                if ((TextUtils.equals(content.get(i).getShow_status(), "1")||TextUtils.equals(content.get(i).getShow_status(), "2")) && (content.get(i).getValid_begin_time() < currentTime) && (currentTime < content.get(i).getValid_end_time())) {
                    tempContent.add(content.get(i));
                }
            }

            //去掉已读的公告
            for (int j = 0; j < hasReadKeySize; j++) {
                // The numeric nt_id is compared as a string. For each read id only the first
                // matching announcement is removed, and the break stops the inner loop right after
                // the removal.
                for (int k = 0; k < tempContent.size(); k++) {
                    if (TextUtils.equals(tempContent.get(k).getNt_id() + "", hasReadKeys[j])) {
                        tempContent.remove(tempContent.get(k));
                        break;
                    }
                }
            }

            //tempContent 就是需要显示的公告内容的名单
            if (tempContent.size() > 0)
                new PublicMsgDialog(mContext, tempContent).show();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AllUtils.clearProgressDialog();
        // Matches the registration in initView(Bundle).
        broadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * 获取账户金额
     */
    private void getBonusCount() {

        Map<String, String> params = ApiUtil.getParams();
        // Errors are ignored. On success body.money is formatted by MathUtil.twoNumber and saved
        // under "key_bonuscount", which this activity does not read back.
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());

        OkHttpClientManager.postAsyn(ApiUtil.get_bonusCount_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
            }

            @Override
            public void onResponse(String response) {

                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);

                    if (header.getHeader().getSucceed()) { // 成功

                        JSONObject baseObj = new JSONObject(response);
                        JSONObject data = baseObj.getJSONObject("body");
                        String money = MathUtil.twoNumber(data.getDouble("money"));
                        PreferenceUtils.saveParam("key_bonuscount", money);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 未读消息数量
     */
    private void getMerMessage() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merNo", UserData.getUserDataInSP().getMerchantNo());
        // Requests page 1; only totalElements is used from the response.
        params.put("p", "1");

        OkHttpClientManager.postAsyn(ApiUtil.mer_message_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                LogUtils.d("merMessageApi : onError = " + e.toString());
                dismissProgressDialog();
            }

            @Override
            public void onResponse(final String response) {

                dismissProgressDialog();
                LogUtils.d("merMessageApi : response = " + response);

                Gson gson = new Gson();
                MerMessage msg;
                try {
                    msg = gson.fromJson(response, MerMessage.class);

                    if (msg.getHeader().getSucceed() && msg.getBody() != null) {
                        int total = msg.getBody().getTotalElements();
                        // The count is read from "key_totalelenments" plus phone, while the new
                        // total is written to "key_totalelenments_last" plus phone, two separate
                        // keys. For example, a stored 5 with a total of 7 sends "red", and a total
                        // of 5 sends "no_red".
                        int lastTotal = PreferenceUtils.getIntParam("key_totalelenments" + UserData.getUserDataInSP().getPhone());
                        PreferenceUtils.saveParam("key_totalelenments_last" + UserData.getUserDataInSP().getPhone(), total);
                        LogUtils.d("total:" + total + "  lastTotal:" + lastTotal);
                        if (total > lastTotal) {
                            // This broadcast reaches this activity's own localReceiver, which then
                            // shows or hides myNoticePoint.
                            Intent intent = new Intent("com.albeza.albeza_shop.activity.MessageActivity");
                            intent.putExtra("tag", "red");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("com.albeza.albeza_shop.activity.MessageActivity");
                            intent.putExtra("tag", "no_red");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示首页公告
     */
    private void getMerMessage2() {
        // Shows the progress dialog that both message callbacks dismiss.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("p", "1");
        // Adds show_Status=1 to the same endpoint getMerMessage uses. The returned content is
        // still filtered locally for status "1" or "2".
        params.put("show_Status", "1");

        OkHttpClientManager.postAsyn(ApiUtil.mer_message_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                LogUtils.d("merMessageApi : onError = " + e.toString());
                dismissProgressDialog();
            }

            @Override
            public void onResponse(final String response) {
                dismissProgressDialog();
                LogUtils.d("merMessageApi : response = " + response);

                Gson gson = new Gson();
                MerMessage msg;
                try {
                    msg = gson.fromJson(response, MerMessage.class);
                    if (msg.getHeader().getSucceed() && msg.getBody() != null) {
                        // The content field is set before the call because showPublicMsgDialog,
                        // here and on later public-message broadcasts, reads announcements only
                        // from this field.
                        content = msg.getBody().getContent();
                        showPublicMsgDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that initView(Bundle) restores the same tab after re-creation.
        outState.putInt("position", position);
    }
}
