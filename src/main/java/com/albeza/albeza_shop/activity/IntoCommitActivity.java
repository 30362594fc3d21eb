/*
 * Success screen after a merchant submission; its next button, or the back key, fetches the
 * merchant's current status from the server. On success, the status is stored in the saved
 * UserData, HomeActivity opens, and this screen finishes along with those tracked by AllUtils. A
 * failed header shows the server message as a toast.
 */
package com.albeza.albeza_shop.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.MerStatusModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class IntoCommitActivity extends BaseActivity implements View.OnClickListener{

	private Button nextBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_commit_succ;
	}

	@Override
	protected void initView() {
		nextBtn = (Button) getViewById(R.id.btn_into_next);
	}

	@Override
	protected void eventOnClick() {
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		OkHttpClientManager.postAsyn(ApiUtil.get_mer_status_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				MerStatusModel merStatus =  new Gson().fromJson(response, MerStatusModel.class);
				// The header decides the branch; the body is read only when the header reports
				// success.
				if(!merStatus.getHeader().getSucceed()){
					Toast.makeText(mContext, merStatus.getHeader().getErrMsg(), Toast.LENGTH_SHORT).show();
				}else {
					// The status is saved into the persisted user data before HomeActivity opens,
					// so the next screen reads the new value.
					UserData userData = UserData.getUserDataInSP();
					userData.setMerStatus(merStatus.getBody().getStatus());
					userData.saveUserInfo();
					goActivity(HomeActivity.class);
					AllUtils.finishActivity();
					finish();
				}
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press starts the same status request as the button and finishes this
		// activity; repeat events from a held key go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			onClick(null);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpClientManager.cancel(ApiUtil.get_mer_status_url);
	}
}
