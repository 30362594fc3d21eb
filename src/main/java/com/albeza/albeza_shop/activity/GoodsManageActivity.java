/*
 * Shows the merchant's goods as a paged pull-to-refresh list built on ABBaseRefreshActivity.
 * currPage and lastPage drive the paging: a refresh resets to page 1, and load-more advances one
 * page unless the server has already reported the last page. Each successful response either
 * replaces the adapter's list or appends to it, chosen by the body's firstPage flag. A network
 * error rolls the page counter back so that the same page is requested again.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.AdapterView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.GoodsManageAdapter;
import com.albeza.albeza_shop.model.GoodsManage;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:商品管理界面
 */

public class GoodsManageActivity extends ABBaseRefreshActivity<GoodsManage> {

    /**
     * One-based page number, sent as the "p" parameter.
     */
    private int currPage = 1;
    /**
     * Updated from each successful response and checked by onLoadMore before it asks for another
     * page.
     */
    private boolean lastPage = false;

    @Override
    protected void initView() {
        super.initView();
        shopListApi();
    }

    /**
     * Item taps are ignored on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public ABBaseAdapter<GoodsManage> getListAdapter() {
        return new GoodsManageAdapter(mContext);
    }

    @Override
    public String getTitleString() {
        return "商品管理";
    }

    @Override
    public void onMyRefresh() {
        // Going back to page 1 makes the server answer with firstPage true, so the response
        // replaces the list instead of appending to it.
        currPage = 1;
        shopListApi();
    }

    @Override
    public void onLoadMore() {
        if (lastPage) {
            // No request is made once the server has flagged the last page; only the refresh state
            // is closed.
            checkoutRefreshIsOver();
        } else {
            // The counter is raised before the call, and onError lowers it again. For example, if
            // page 3 fails, currPage returns to 2 and the next load-more asks for page 3 again.
            currPage++;
            shopListApi();
        }
    }


    /**
     * 商品列表分页查询 API
     */
    private void shopListApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("p", "" + currPage);
        OkHttpClientManager.postAsyn(ApiUtil.shop_list_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                // Keeps the page number at least 1 when a first-page request fails.
                if (currPage > 1) {
                    currPage--;
                }
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "shopListApi : response = " + response);
                Gson gson = new Gson();
                JsonHeader jsonHeader;
                try {
                    // A malformed response is reported with the network-error toast, and
                    // processing stops.
                    jsonHeader = gson.fromJson(response, JsonHeader.class);
                } catch (JsonParseException e) {
                    showToast(getString(R.string.network_err));
                    return;
                }
                if (!jsonHeader.getHeader().getSucceed()) {
                    showToast(jsonHeader.getHeader().getErrMsg());
                } else {
                    try {
                        // The body is read with org.json to get the paging flags, then the content
                        // array is turned back into a string and parsed by Gson. The TypeToken
                        // supplies the element type, because the generic ArrayList type is erased
                        // at runtime.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject bodyObj = jsonObject.getJSONObject("body");
                        boolean firstPage = bodyObj.getBoolean("firstPage");
                        lastPage = bodyObj.getBoolean("lastPage");
                        String content = bodyObj.getJSONArray("content").toString();
                        Type type = new TypeToken<ArrayList<GoodsManage>>() {
                        }.getType();
                        ArrayList<GoodsManage> datas = gson.fromJson(content, type);
                        // Whether to replace or append is decided by the server's flag, not by
                        // currPage.
                        if (firstPage) {
                            listAdapter.setList(datas);
                        } else {
                            listAdapter.addAll(datas);
                        }
                    } catch (JSONException e) {
                        // Missing body fields end up here, and the list stays as it was.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
