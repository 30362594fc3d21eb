/*
 * Lets the user pick an acquiring merchant entry from a list passed in through the launching
 * Intent, then returns the pick as the activity result. initView reads the list and the
 * preselected index ("tag"). initList then moves the chosen entry to position 0 and, unless
 * AboutOEMUtils.isCjk is true, inserts a synthetic random-ticket entry with number "0" and price
 * "0.00". The footer refresh button calls MerTypeListApi, which replaces the list from the server
 * and locks the button behind a ten-second countdown. Item clicks and back presses finish the
 * activity with a result built from the current list.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.ChoseAcqMerchantAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.AcqMerTypeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AboutOEMUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//选择商户
public class ChooseMerchantActivity extends BaseActivity {

    private ListView listView;
    private ChoseAcqMerchantAdapter mChoseAcqMerchantAdapter;
    private View footView;
    private TextView refreshTv;
    /**
     * Entries shown by the adapter; initList reorders and inserts into it, MerTypeListApi replaces
     * it, and onBackPressed returns it.
     */
    private List<AcqMerTypeInfo.BodyEntity.DataEntity> mListAcqData;
    /**
     * Selected index as received in the "tag" extra: -1 means no prior choice, -2 is what initView
     * stores when the extra is absent, and each successful refresh resets it to 0.
     */
    private int selectItem = -1;
    private CountDownTimer mCountDownTimer;
    private String merType = null;
    private String acqMerNo = null;
    private String acqMerName = null;
    /**
     * Count of successful refreshes; 20 hides the refresh button, and any non-zero value makes
     * onBackPressed return the refreshed list.
     */
    private int refreshTimes = 0;
    private int selectPosition = 0;
    private AcqMerTypeInfo.BodyEntity.DataEntity mDataEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_merchant;
    }

    @Override
    protected void initView() {
        listView = (ListView) getViewById(R.id.chose_merchant_listview);
        footView = LayoutInflater.from(this).inflate(R.layout.item_list_choose_mer_footview, null);
        listView.addFooterView(footView);
        mChoseAcqMerchantAdapter = new ChoseAcqMerchantAdapter(mContext);
        listView.setAdapter(mChoseAcqMerchantAdapter);
        refreshTv = (TextView) footView.findViewById(R.id.tv_refresh);
        // initList runs only after both extras are read, because it branches on selectItem and
        // mutates mListAcqData.
        mListAcqData = (List<AcqMerTypeInfo.BodyEntity.DataEntity>) getIntent().getSerializableExtra("list");
        selectItem = getIntent().getIntExtra("tag", -2);
        initList();
        merType = getIntent().getStringExtra("merchant_no");
        // The footer shows whole seconds left, e.g. 7400 ms gives "7s"; onFinish restores the
        // enabled refresh label and its background.
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                refreshTv.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                refreshTv.setBackgroundResource(R.drawable.shape_two_half_round_bg);
                refreshTv.setText("换一批");
                refreshTv.setEnabled(true);
            }
        };
    }

    /**
     * A null list becomes empty, the ticket is inserted, and the selected entry is moved to the
     * front so the adapter highlights position 0.
     */
    private void initList() {
        if (mListAcqData == null) {
            mListAcqData = new ArrayList<>();
        }

        // With no prior choice the ticket goes first; otherwise it goes second, after index 0, and
        // only when the list is non-empty.
        if (-1 == selectItem) {
            if (!AboutOEMUtils.isCjk(this)) {
                AcqMerTypeInfo.BodyEntity.DataEntity ticket = new AcqMerTypeInfo.BodyEntity.DataEntity();
                ticket.setZxMerName(mContext.getString(R.string.random_ticket));
                ticket.setZxMerNo("0");
                ticket.setZxPrice("0.00");
                mListAcqData.add(0, ticket);
            }
        } else {
            if (mListAcqData != null && mListAcqData.size() > 0) {
                if (!AboutOEMUtils.isCjk(this)) {
                    AcqMerTypeInfo.BodyEntity.DataEntity ticket = new AcqMerTypeInfo.BodyEntity.DataEntity();
                    ticket.setZxMerName(mContext.getString(R.string.random_ticket));
                    ticket.setZxMerNo("0");
                    ticket.setZxPrice("0.00");
                    mListAcqData.add(1, ticket);
                }
            }
        }
        mChoseAcqMerchantAdapter.setSelectItem(selectItem);

        if (mListAcqData != null && mListAcqData.size() > 0) {
            if (-1 == selectItem) {
                mChoseAcqMerchantAdapter.setSelectItem(0);
                mChoseAcqMerchantAdapter.setList(mListAcqData);
            } else {
                // When the ticket was inserted above, index 1 holds it, so that choice only
                // highlights position 0 and nothing moves.
                if (1 == selectItem && TextUtils.equals(mContext.getString(R.string.random_ticket),
                        mListAcqData.get(selectItem).getZxMerName())) {
                    mChoseAcqMerchantAdapter.setSelectItem(0);
                } else if (selectItem >= 2) {
                    // Trace for non-CJK [A,B,C,D] with selectItem 2: the insert gave [A,T,B,C,D];
                    // moving B gives [B,A,T,C,D]; removing index 2 drops T and reinserting at 1
                    // yields [B,T,A,C,D].
                    mDataEntity = mListAcqData.get(selectItem);
                    mListAcqData.remove(selectItem);
                    mListAcqData.add(0, mDataEntity);
                    mChoseAcqMerchantAdapter.setSelectItem(0);
                    if (!AboutOEMUtils.isCjk(this)) {
                        mListAcqData.remove(2);
                        AcqMerTypeInfo.BodyEntity.DataEntity ticket = new AcqMerTypeInfo.BodyEntity.DataEntity();
                        ticket.setZxMerName(mContext.getString(R.string.random_ticket));
                        ticket.setZxMerNo("0");
                        ticket.setZxPrice("0.00");
                        mListAcqData.add(1, ticket);
                    }
                } else if (selectItem >= 0) {
                    mDataEntity = mListAcqData.get(selectItem);
                    mListAcqData.remove(selectItem);
                    mListAcqData.add(0, mDataEntity);
                    mChoseAcqMerchantAdapter.setSelectItem(0);
                }
                mChoseAcqMerchantAdapter.setList(mListAcqData);
            }
        } else {
            LogUtils.d("数据为空");
        }
    }

    /**
     * Fetches a fresh batch for merType; on success it rebuilds the list and starts the cooldown,
     * while errors only show a toast and leave the list as it was.
     */
    public void MerTypeListApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("divNo", PayMangerUtil.getInstance().getPayManger().getKsn());
        params.put("merType", merType);

        OkHttpClientManager.postAsyn(ApiUtil.mer_type_list_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.d("MerTypeListApi  =  " + response);
                        try {
                            JSONObject o = new JSONObject(response);
                            JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                            // Only the "body" array is deserialised into DataEntity objects; a
                            // missing or non-array body throws and lands in the catch.
                            String mData = o.getJSONArray("body").toString();
                            Type type = new TypeToken<List<AcqMerTypeInfo.BodyEntity.DataEntity>>() {
                            }.getType();
                            List<AcqMerTypeInfo.BodyEntity.DataEntity> newData = new Gson().fromJson(mData, type);
                            if (newData != null && newData.size() != 0) {
                                if (mListAcqData != null && mListAcqData.size() != 0) {
                                    mListAcqData.clear();
                                }
                                mListAcqData = newData;
                                // The first new entry becomes the current choice for
                                // onBackPressed, and selectItem 0 makes initList put the ticket at
                                // index 1 and highlight position 0.
                                acqMerName = mListAcqData.get(0).getZxMerName();
                                acqMerNo = mListAcqData.get(0).getZxMerNo();
                                selectItem = 0;
                                initList();
                                refreshTimes++;
                                // The twentieth successful refresh hides the button for the rest
                                // of this screen's life instead of starting another countdown.
                                if (refreshTimes == 20) {
                                    showToast(getString(R.string.refresh_frequent));
                                    refreshTv.setVisibility(View.GONE);
                                } else {
                                    refreshTv.setEnabled(false);
                                    refreshTv.setBackgroundResource(R.drawable.shape_two_half_round_bg_grey);
                                    mCountDownTimer.start();
                                }
                            } else {
                                showToast(getString(R.string.network_err_reload2));
                            }
                        } catch (Exception e) {
                            showToast(getString(R.string.network_err_reload2));
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void eventOnClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the clicked row and returns that entry's number and name.
                mChoseAcqMerchantAdapter.setSelectItem(position);
                mChoseAcqMerchantAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("acqMerNo",
                        ((AcqMerTypeInfo.BodyEntity.DataEntity) mChoseAcqMerchantAdapter.getItem(position)).getZxMerNo());
                intent.putExtra("acqMerName",
                        ((AcqMerTypeInfo.BodyEntity.DataEntity) mChoseAcqMerchantAdapter.getItem(position)).getZxMerName());
                selectPosition = position;
                // Positions at or below 0, or after selectItem, pass through unchanged, and the
                // others drop by one; e.g. with selectItem 3, row 2 gives 1, row 5 gives 5 and row
                // 0 gives 0.
                intent.putExtra("tag", position > selectItem || position <= 0 ? position : (position - 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        refreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MerTypeListApi();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Without a refresh, no result is set, so the caller gets RESULT_CANCELED.
        if (refreshTimes == 0) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("acqMerNo", acqMerNo);
            intent.putExtra("acqMerName", acqMerName);
            // Entries named as the random ticket are stripped before the list is returned; tag 0
            // matches the first refreshed entry held in acqMerNo and acqMerName.
            for (int i = 0; i < mListAcqData.size(); i++) {
                if (getString(R.string.random_ticket).equals(mListAcqData.get(i).getZxMerName())) {
                    mListAcqData.remove(i);
                }
            }
            intent.putExtra("list", (Serializable) mListAcqData);
            intent.putExtra("tag", 0);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the footer view after the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
