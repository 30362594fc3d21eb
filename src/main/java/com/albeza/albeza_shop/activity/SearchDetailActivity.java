/*
 * Shows a shop search screen, but only for a merchant whose stored status is "4". For any other
 * status, eventOnClick shows a dialog and attaches no listeners, so the search box does nothing.
 * For status "4", both the keyboard search action and every text edit call shopShowApi. That
 * method posts the query and fills SearchResultAdapter with the returned shops. A sequence counter
 * drops responses that arrive after a newer request has started, and tapping a result opens
 * ShopIndexActivity with that shop's id, phone and name.
 */
package com.albeza.albeza_shop.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.SearchResultAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TradeShop;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private EditText tv_search;
    /** 搜索适配器 */
    private SearchResultAdapter searchResultAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_detail;
    }

    @Override
    protected void initView() {
        tv_search = getViewById(R.id.et_search);
        mListView = getViewById(R.id.search_detail_lv);

        searchResultAdapter = new SearchResultAdapter(mContext);
        mListView.setAdapter(searchResultAdapter);
    }

    /**
     * Filled in eventOnClick from the user data in shared preferences; the item-click handler
     * later re-reads merStatus but keeps the merchantNo captured here.
     */
    private String merStatus;
    private String merchantNo;
    /** 最近一次检索的序号 */
    private int searchSeq;
    /**
     * Attaches listeners only when the status is "4", so a status change after the screen opens
     * takes effect only once eventOnClick runs again.
     */
    @Override
    protected void eventOnClick() {
        merStatus = UserData.getUserDataInSP().getMerStatus();
        merchantNo = UserData.getUserDataInSP().getMerchantNo();
        // Status "4" is the only value that unlocks search; otherwise an empty merchantNo chooses
        // showDialog and a non-empty one chooses showExamDialog with the status.
        if (!"4".equals(merStatus)) {
            if (TextUtils.isEmpty(merchantNo)){
                AllUtils.showDialog(SearchDetailActivity.this);
            } else {
                AllUtils.showExamDialog(mContext, merStatus);
            }
        } else {
            tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {//edittext回车事件监听
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean flag = false;
                    // Only the IME search action is consumed (returns true); any other action
                    // returns false so the default editor handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) tv_search.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden through the window token of the currently focused
                        // view before the query is sent.
                        imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        //按手机号或名称进行检索
                        String msg = tv_search.getText().toString().trim();

                        // Sends the trimmed text, while the text watcher below sends it untrimmed;
                        // both go through the same sequence check, so overlapping requests are
                        // harmless.
                        shopShowApi(msg);
                        LogUtils.d("TAG", "onEditorAction");
                        flag = true;
                    }
                    return flag;
                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Status is read again at tap time, so a merchant whose status changed after
                    // the listeners were set gets the dialog instead of the shop page.
                    merStatus = UserData.getUserDataInSP().getMerStatus();
                    if (!"4".equals(merStatus)) {
                        if (TextUtils.isEmpty(merchantNo)){
                            AllUtils.showDialog(SearchDetailActivity.this.getParent());
                        } else {
                            AllUtils.showExamDialog(mContext, merStatus);
                        }
                    } else {
                        // position indexes the adapter's current list, which each accepted
                        // response replaces through setList.
                        TradeShop tradeShop = searchResultAdapter.getDatas().get(position);
                        Bundle bundle = new Bundle();
                        // The id is concatenated with "" so it can be stored as a String extra.
                        bundle.putString("id", tradeShop.getId() + "");
                        bundle.putString("phone", tradeShop.getPhone());
                        bundle.putString("name", tradeShop.getShopkeeper());
                        SearchDetailActivity.this.goActivity(ShopIndexActivity.class, bundle);
                    }
                }
            });

            tv_search.addTextChangedListener(new TextWatcher() {//edittext监听
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {//每次输入变化都触发检索
                    // Fires on every edit, including clearing the box, which sends an empty
                    // phoneOrName.
                    shopShowApi(s.toString());
                }
            });
        }
    }

    private void shopShowApi(String msg) {
        // Each call bumps searchSeq and keeps its own copy. For example, typing "ab" sends seq 1
        // for "a" and seq 2 for "ab"; if the reply for 1 arrives last, the check in onResponse
        // discards it.
        final int seq = ++searchSeq;
        Map<String, String> map = ApiUtil.getParams();
        map.put("phoneOrName", msg);
        // merchantNo is read fresh from stored user data on every request rather than taken from
        // the field.
        map.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());

        OkHttpClientManager.postAsyn(ApiUtil.shop_search_url, map, new OkHttpClientManager
                .ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Errors are not checked against the sequence, so a failure from an older request
                // still shows a toast.
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("TAG", "shop_search response = " + response);
                // Stale reply: a newer search has started since this one was sent.
                if (seq != searchSeq) {
                    return;
                }
                Gson gson = new Gson();
                // The header is parsed first; when it reports failure, its message is toasted and
                // the previous results stay on screen.
                JsonHeader header = gson.fromJson(response, JsonHeader.class);
                if (!header.getHeader().getSucceed()) {
                    showToast(header.getHeader().getErrMsg());
                } else {

                    try {
                        // The body.shoplist array is cut out with org.json and then handed to Gson
                        // as a typed list; a missing body or shoplist raises JSONException, which
                        // is only printed and leaves the list unchanged.
                        String list = new JSONObject(response).getJSONObject("body").getJSONArray
                                ("shoplist").toString();
                        Type listType = new TypeToken<ArrayList<TradeShop>>() {
                        }.getType();

                        ArrayList<TradeShop> datas = gson.fromJson(list, listType);
                        searchResultAdapter.setList(datas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, ApiUtil.shop_search_url);
    }
    @Override
    public void onClick(View v) {

    }
}
