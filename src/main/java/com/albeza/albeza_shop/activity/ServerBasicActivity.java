/*
 * Lets a merchant review basic details and resubmit the ID card number. The merchant info, the
 * account item list and a "tag" come from the inherited bundle. Only an item with mri_id "6" and
 * status "2" unlocks the ID field and the submit button; otherwise the number is shown masked. On
 * submit, checkUpate validates the input and, when the ID needs checking, reqCheckIDCard asks the
 * server. Once the server accepts the number, checkUpate runs again to write it into the item, and
 * the updated list is returned with RESULT_OK.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerBasicActivity extends BaseActivity implements View.OnClickListener {
    Button btnConfirm;
    EditText edtxt_merName, edtxt_name, edtxt_idCard, edtxt_ksn;
    private ServerPhotoInfo.BodyBean.MerInfoBean datas;
    private List<ServerPhotoInfo.BodyBean.ItemPrayerBean> datasAccount;
    private String type;
    /**
     * Stays false until the server accepts the number; checkUpate copies the typed number into the
     * item only while this is true, so its first run only validates.
     */
    private boolean isIdNo = false;
    /**
     * Set by checkUpate when an item with mri_id "6" and status "2" exists, and never cleared
     * afterwards.
     */
    private boolean isNeedCheckIDCard = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_basic;
    }

    @Override
    protected void initView() {
        edtxt_merName = getViewById(R.id.tv_shmc);
        edtxt_name = getViewById(R.id.tv_name);
        edtxt_idCard = getViewById(R.id.tv_certid);
        edtxt_ksn = getViewById(R.id.tv_ksn);
        btnConfirm = getViewById(R.id.btn_next);
        // datas must be present in the bundle, since its fields are read right below.
        datas = (ServerPhotoInfo.BodyBean.MerInfoBean) bundle.getSerializable("merinfo");
        datasAccount = (ArrayList<ServerPhotoInfo.BodyBean.ItemPrayerBean>) bundle.getSerializable("account");
        type = bundle.getString("tag");
        edtxt_merName.setText(datas.getMerchant_name());
        edtxt_name.setText(datas.getLawyer());
        edtxt_ksn.setText(datas.getSn());

        btnConfirm.setEnabled(false);
        // A "fail" tag marks a resubmission and changes the button label and the later toast
        // texts.
        if ("fail".equals(type)) {
            btnConfirm.setText("提交修改");
        } else {
            btnConfirm.setText("提交");
        }
        for (ServerPhotoInfo.BodyBean.ItemPrayerBean itemPrayerBean : datasAccount) {
            // An item with mri_id "6" controls the ID card field; status "2" makes it editable in
            // red with the full number, and any other status shows it masked with stars.
            if ("6".equals(itemPrayerBean.getMri_id())) {
                if ("2".equals(itemPrayerBean.getStatus())) {
                    edtxt_idCard.setTextColor(getResources().getColor(R.color.red));
                    edtxt_idCard.setEnabled(true);
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.drawable.btn_lvse_select_bg);
                    edtxt_idCard.setText(datas.getId_card_no());
                } else {
                    edtxt_idCard.setText(CardTools.hideIdCardNumWithStar(datas.getId_card_no()));
                }
            }

        }

    }

    @Override
    protected void eventOnClick() {
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // When the ID must be checked, the result is returned only from the server
                // callback.
                if (checkUpate()) {
                    if(isNeedCheckIDCard){
                        reqCheckIDCard();
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("merinfo", (Serializable) datasAccount);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
                break;
        }
    }

    /**
     * Walks the account items and stops at the first invalid ID-card input, returning false with a
     * toast; returns true when nothing blocks. A true result from checkCard is treated here as an
     * invalid number.
     */
    private boolean checkUpate() {
        boolean isCheck = true;
        for (ServerPhotoInfo.BodyBean.ItemPrayerBean data : datasAccount) {
            if ("6".equals(data.getMri_id())) {
                if ("2".equals(data.getStatus())) {
                    isNeedCheckIDCard = true;  //判断是否有身份证号状态
                    // After an earlier successful update, the number is only re-validated, with no
                    // need to differ from the stored content.
                    if (data.isUpdate()) {//判断是否更新过，一旦更新为true
                        isCheck = true;
                        if (!CardTools.getInstance().checkCard(edtxt_idCard.getText().toString().trim())) {
                            if(isIdNo) {
                                data.setContent(edtxt_idCard.getText().toString().trim());
                                data.setIsUpdate(true);
                            }
                        } else {
                            isCheck = false;
                            showToast("请输入正确身份证号");
                            break;
                        }
                    } else {//第一次进之前未更新，则根据内容是否有修改来判断
                        // Before any update, the typed number must differ from the stored content.
                        // For example, content "X" and field "X" returns false with a prompt to
                        // change or enter it.
                        if (!data.getContent().equals(edtxt_idCard.getText().toString().trim())) {
                            if (!CardTools.getInstance().checkCard(edtxt_idCard.getText().toString().trim())) {

                                if(isIdNo) {
                                    data.setContent(edtxt_idCard.getText().toString().trim());
                                    data.setIsUpdate(true);
                                }

                            } else {
                                isCheck = false;
                                showToast("请输入正确身份证号");
                                break;
                            }
                        } else {
                            isCheck = false;
                            if("fail".equals(type)) {
                                showToast("请修改身份证号码");
                            }else{
                                showToast("请输入身份证号码");
                            }
                            break;
                        }
                    }
                }
            }
        }
        return isCheck;
    }

    /**
     * Sends the trimmed ID number for checking; the progress dialog is dismissed in both
     * callbacks.
     */
    private void reqCheckIDCard() {
        showProgressDialog();
        Map<String, String> map = ApiUtil.getParams();
        map.put("id_card_no",edtxt_idCard.getText().toString().trim());
        OkHttpClientManager.postAsyn(ApiUtil.check_id_no,map, new OkHttpClientManager.ResultCallback<JsonHeader>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));

            }

            @Override
            public void onResponse(JsonHeader response) {
                dismissProgressDialog();
                // A null response only dismisses the dialog, leaving the screen open.
                if (response != null) {
                    isIdNo = response.getHeader().getSucceed();
                    Log.d("step2"," 身份证验证: "+ response.getHeader().getSucceed());
                    if(isIdNo){
                        // This second run sees isIdNo true, so it stores the number and sets
                        // isUpdate before the list is returned; its return value is not used.
                        checkUpate();
                        Intent intent = new Intent();
                        intent.putExtra("merinfo", (Serializable) datasAccount);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        showToast(response.getHeader().getErrMsg());
                    }
                }

            }
        }, ApiUtil.check_id_no);
    }

}
