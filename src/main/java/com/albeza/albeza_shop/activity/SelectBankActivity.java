/*
 * Lets the user pick one bank entry from a list passed in through the extras under "list". Typing
 * in the search box filters that list through the adapter's filter. A tap returns the chosen entry
 * to the caller under "tag" with result code 100 and closes the screen.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.BankAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.BankInfo;

import java.util.List;

public class SelectBankActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText branchEt;
    private ListView listView;
    private List<BankInfo.Body> bankList;
    private BankAdapter adapter;
    private BankInfo.Body bankInfo;
    private Intent intent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_branch;
    }

    @Override
    protected void initView() {
        branchEt = getViewById(R.id.et_zh);
        listView = getViewById(R.id.lv_select_branch);
        Log.d("bank", "SelectBankActivity");
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // Unchecked cast of the serialized extra; without extras bankList stays null.
            bankList = (List<BankInfo.Body>) bundle.getSerializable
                    ("list");
        }

    }

    @Override
    protected void eventOnClick() {
        adapter = new BankAdapter(this);

        // The adapter is attached to the ListView only when a non-empty list was received, though
        // the text watcher still calls its filter either way.
        if (bankList != null && bankList.size() > 0) {
            adapter.setAllList(bankList);
            adapter.addAll(bankList);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(this);

        branchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches filter; clearing the box passes "" to the filter.
                if (!TextUtils.isEmpty(s)) {
                    adapter.getFilter().filter(s); // 执行过滤
                } else {
                    adapter.getFilter().filter("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item is taken from the adapter view, so it is the entry shown at that row after
        // filtering.
        bankInfo = (BankInfo.Body) parent.getItemAtPosition(position);
        adapter.getFilter().filter("*");
        intent = new Intent();
        intent.putExtra("tag", bankInfo);
        // The result code is 100 rather than RESULT_OK, so the caller has to test for 100.
        setResult(100, intent);
        finish();
    }
}
