/*
 * Lets a merchant edit the business location and resubmit it. The management item list and a "tag"
 * come from the bundle. The item with mri_id "7" holds the address as dash-joined text and is
 * split into a region field and a detail field; other items only supply the industry name. Status
 * "2" on that item unlocks editing and submit. The region is chosen from an AreaSelectView popup,
 * and on submit checkUpate joins region and detail with "-" back into the item before the list is
 * returned with RESULT_OK.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.view.AreaSelectView;
import com.albeza.shop_library.utils.ABAppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerBusActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtAddress, edtxt_hangye;
    private EditText edtxtDetail;
    private Button btnConfirm;
    private List<ServerPhotoInfo.BodyBean.ManagementBean> datas;
    private AreaSelectView areaPopView;
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_bus;
    }

    @Override
    protected void initView() {
        // The key is spelled "opetate" here and in the returned intent, so callers must use the
        // same spelling.
        datas = (ArrayList<ServerPhotoInfo.BodyBean.ManagementBean>) bundle.getSerializable("opetate");
        type = bundle.getString("tag");
        edtxt_hangye = getViewById(R.id.tv_hangye);
        txtAddress = getViewById(R.id.tv_address);
        edtxtDetail = getViewById(R.id.tv_address_detail);
        btnConfirm = getViewById(R.id.btn_next);
        btnConfirm.setEnabled(false);
        if ("fail".equals(type)) {
            btnConfirm.setText("提交修改");
        } else {
            btnConfirm.setText("提交");
        }
        // Every non-"7" item writes its sys_name into the industry field, so the last such item in
        // the list is the one shown.
        int sizeData = datas.size();
        for (int i = 0; i < sizeData; i++) {
            if ("7".equals(datas.get(i).getMri_id())) {
                if ("2".equals(datas.get(i).getStatus())) {
                    txtAddress.setEnabled(true);
                    txtAddress.setTextColor(getResources().getColor(R.color.red));
                    edtxtDetail.setEnabled(true);
                    edtxtDetail.setTextColor(getResources().getColor(R.color.red));
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.drawable.btn_lvse_select_bg);

                } else {
                    txtAddress.setEnabled(false);
                    edtxtDetail.setEnabled(false);
                }
                if (!TextUtils.isEmpty(datas.get(i).getContent()) && !TextUtils.isEmpty(datas.get(i).getContent())) {
                    // The last dash splits region from detail unless it is also the second dash.
                    // For example, "A-B-C-D" has dashes at 1, 3 and 5, giving region "A-B-C" and
                    // detail "D". "A-B-C" (second dash = last dash = 3) puts the whole text in the
                    // region, and text with no dash does the same.
                    int firstIndex = datas.get(i).getContent().indexOf("-");
                    int secondIndex = datas.get(i).getContent().indexOf("-", firstIndex + 1);
                    int thirdIndex = datas.get(i).getContent().lastIndexOf("-");
                    if (secondIndex == thirdIndex) {
                        txtAddress.setText(datas.get(i).getContent());
                    } else {
                        txtAddress.setText(datas.get(i).getContent().substring(0, thirdIndex));
                        edtxtDetail.setText(datas.get(i).getContent().substring(thirdIndex + 1));
                    }
                }

            } else {
                edtxt_hangye.setText(datas.get(i).getSys_name());
            }
        }

    }

    @Override
    protected void eventOnClick() {
        edtxt_hangye.setOnClickListener(this);
        txtAddress.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // The popup and its listener are created here, before any tap can open it.
        areaPopView = new AreaSelectView(mContext);
        areaPopView.setOnAreaSelectedListener(new AreaSelectView.OnAreaSelectedListener() {
            @Override
            public void onSelected(String area) {
                // A selected area replaces the region text and closes the popup.
                txtAddress.setText(area);
                areaPopView.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
                ABAppUtil.hideSoftInput(mContext); //隐藏软键盘
                //弹出地址选择菜单
                if (areaPopView == null) {
                    areaPopView = new AreaSelectView(mContext);
                }
                // Anchored at the bottom of the window using the address view's window.
                areaPopView.showAtLocation(txtAddress, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_next:
                if (checkUpate()) {
                    Intent intent = new Intent();
                    // The whole list goes back, including the item whose content checkUpate just
                    // rewrote.
                    intent.putExtra("opetate", (Serializable) datas);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Only the mri_id "7" item with status "2" is checked. Once isUpdate is set, later submits
     * overwrite the content without comparing. Before that, the joined text must differ from the
     * stored content: content "A-B-C-D" loads as region "A-B-C" and detail "D", joins back to
     * "A-B-C-D", and is rejected with a toast unless edited.
     */
    private boolean checkUpate() {
        boolean isSubmit = true;
        for (ServerPhotoInfo.BodyBean.ManagementBean manageData : datas) {
            if ("7".equals(manageData.getMri_id())) {
                if ("2".equals(manageData.getStatus())) {
                    if (manageData.isUpdate()) {//判断是否修改过一次
                        manageData.setContent(txtAddress.getText().toString().trim() + "-" + edtxtDetail.getText().toString().trim());
                    } else {
                        if (!(txtAddress.getText().toString().trim() + "-" + edtxtDetail.getText().toString().trim()).equals(manageData.getContent())) {
                            manageData.setContent(txtAddress.getText().toString().trim() + "-" + edtxtDetail.getText().toString().trim());
                            manageData.setIsUpdate(true);
                        } else {
                            isSubmit = false;
                            if ("fail".equals(type)) {
                                showToast("请修改经营地区");
                            } else {
                                showToast("请选择经营地区");
                            }
                            break;
                        }
                    }
                }
            }

        }
        return isSubmit;
    }
}
