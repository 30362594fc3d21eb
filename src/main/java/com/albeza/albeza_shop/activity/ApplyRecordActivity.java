/*
 * Shows the merchant's terminal applications as a paged, pull-to-refresh list. getApplyRecordApi
 * fetches the page numbered currPage and parses the body's content array. The server's firstPage
 * flag decides whether the adapter's list is replaced or extended, and its lastPage flag stops
 * further loads. Tapping a row opens ApplyDetailsActivity with that record passed as a
 * serializable extra.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.ApplyRecordAdapter;
import com.albeza.albeza_shop.model.ApplyRecordInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyRecordActivity extends ABBaseRefreshActivity{
   ApplyRecordInfo recordInfo;
   /**
    * firstPage and lastPage are copied from the last non-empty response. currPage is the 1-based
    * page number sent as "p".
    */
   private boolean firstPage = true;
   private boolean lastPage = false;
   private int currPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_refresh_listview;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        // The first page is requested as soon as the base class has wired the refresh listeners.
        getApplyRecordApi();
    }

    @Override
    public ABBaseAdapter getListAdapter() {
        return new ApplyRecordAdapter(this);
    }

  public void getApplyRecordApi() {
    showProgressDialog();
    Map<String, String> params = ApiUtil.getParams();
    params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
    params.put("p", ""+currPage);
    OkHttpClientManager.postAsyn(ApiUtil.terminal_apply_record, params, new OkHttpClientManager.ResultCallback<String>() {
      @Override
      public void onError(Request request, Exception e) {
        dismissProgressDialog();
        // An error undoes the increment made by onLoadMore, so the next load asks for the same
        // page again. Page 1 is never decremented below 1.
        if (currPage > 1) {
          currPage--;
        }
        showToast(getString(R.string.network_err));
      }

      @Override
      public void onResponse(String response) {
        dismissProgressDialog();
        LogUtils.d("getApplyRecordApi : response = " + response);
        Gson gson = new Gson();
        // The header is checked before the body is parsed. An errMsg from the server is shown and
        // the list is left unchanged.
        JsonHeader header = gson.fromJson(response, JsonHeader.class);
        if (!header.getHeader().getSucceed()) {
          showToast(header.getHeader().getErrMsg());
        } else {
          JSONObject obj = null;
          try {
            obj = new JSONObject(response);
            JSONObject body = obj.getJSONObject("body");
            String content = body.getJSONArray("content").toString();
            List<ApplyRecordInfo> list = new Gson().fromJson(content,  new TypeToken<ArrayList<ApplyRecordInfo>>(){}.getType());
            // An empty page leaves both flags and the adapter untouched, so lastPage can stay
            // false after the data runs out.
            if (list != null && list.size() > 0) {
              firstPage = body.getBoolean("firstPage");
              lastPage = body.getBoolean("lastPage");
              // When the server marks the page as first, the list is replaced; otherwise the new
              // rows are appended. For example, page 2 with firstPage false adds its rows after
              // page 1's.
              if (firstPage) {
                listAdapter.setList(list);
              } else {
                listAdapter.addAll(list);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }

        }
      }
    });
  }


  @Override
    public String getTitleString() {
        return getResources().getString(R.string.apply_record);
    }

    @Override
    public void onMyRefresh() {
      // The refresh asks for the current value of currPage, which it does not reset.
      getApplyRecordApi();
    }

    @Override
    public void onLoadMore() {
      // On the last page, no request is made and only the load indicator is cleared. Otherwise the
      // page number goes up and the next page is requested. checkoutRefreshIsOver runs right after
      // the asynchronous call starts, so the indicator clears before the response arrives.
      if (lastPage) {
        checkoutRefreshIsOver();
      } else {
        currPage++;
        getApplyRecordApi();
        checkoutRefreshIsOver();
      }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      // The record comes from the adapter at the tapped position and is handed over in the
      // inherited bundle under "apply_record".
      recordInfo = (ApplyRecordInfo) adapterView.getAdapter().getItem(position);
      bundle = new Bundle();
      bundle.putSerializable("apply_record", recordInfo);
      goActivity(ApplyDetailsActivity.class, bundle);
    }
}
