/*
 * Sign-in success dialog showing `sign_price` and an advertisement image. `init` starts `reqADV`;
 * a "pic" reply loads the image into `iv_adv` and stores its link and title. Tapping the image
 * calls `reqLink`, which posts to the stored link. If the reply has `status` true and `data`, it
 * opens `WebViewActivity` with `data` as the URL and the stored title, then closes the dialog.
 */
package com.albeza.albeza_shop.sign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.ADVInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.Util;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提示签到成功
 */
public class SignOkDialog extends SignMainDialog {
	
	TextView tv_alert;
	ImageView iv_adv;
	
	public SignOkDialog(Context context,View.OnClickListener listener) {
		super(context,listener);
	}

	@Override
	public void init() {
		tv_alert = (TextView) _view.findViewById(R.id.tv_alert);
		iv_adv = (ImageView) _view.findViewById(R.id.iv_adv);
		tv_alert.setText(SignDialogUtil.sign_price);
		iv_adv.setVisibility(View.VISIBLE);
		iv_adv.setClickable(false);
		iv_adv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqLink();
			}
		});
		// The ad request starts while the constructor is still running, so its reply can arrive
		// before or after `show()`.
		reqADV();
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_sign_ok;
	}

	@Override 
	public void onClickOk(){}
	
private void reqADV(){
		
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo",UserData.getUserDataInSP().getMerchantNo());
		String url= Util.changeADVURL(1);
		 int idx = url.indexOf("?");
		 params.putAll(Util.spliteURL(url.substring(idx+ 1)));
		OkHttpClientManager.postAsyn(url.substring(0, idx), params, new OkHttpClientManager.ResultCallback<String>() {
				
				@Override
				public void onError(Request request, Exception e) {
				}
				
				@Override
				public void onResponse(String response) {
					LogUtils.d("TAG","response = " + response);
					Gson gson = new Gson();
					ADVInfo bean = gson.fromJson(response, ADVInfo.class);
					// Only a reply with `status` true and type "pic" changes the dialog; any other
					// reply leaves `picLink` and `picTitle` unset.
					if(bean.isStatus() && TextUtils.equals(bean.getData().getType(), "pic")){
						iv_adv.setClickable(true);
						ImageLoaderUtils.loadBitmap(bean.getData().getImg(), iv_adv);						
						picLink = bean.getData().getLink();
						picTitle = bean.getData().getTitle();						
					}					
				}
			}); 
	}
	private String picLink;
	private String picTitle;
	private void reqLink(){
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo",UserData.getUserDataInSP().getMerchantNo());
		
		if(ABRegUtil.isRegiest(picLink,"^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$")){
			int idx = picLink.indexOf("?");
			params.putAll(Util.spliteURL(picLink.substring(idx+ 1)));
			// Unlike `reqADV`, this posts to the full link including its query string, and also
			// adds that query as params.
			OkHttpClientManager.postAsyn(picLink, params, new OkHttpClientManager.ResultCallback<String>() {
					
					@Override
					public void onError(Request request, Exception e) {
					}
					
					@Override
					public void onResponse(String response) {
						LogUtils.d("TAG","response = " + response);
						try {
							JSONObject object = new JSONObject(response);
							// `data` is read as a string and used as the web page URL; if the
							// reply lacks `status` or `data`, or `status` is false, the dialog
							// stays open.
							if(object.has("status") && object.getBoolean("status") 
									&& object.has("data")){
								Bundle bundle = new Bundle();
								bundle.putString("url", object.getString("data"));
								bundle.putString("title", picTitle);
								ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, 0);
								dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		}
		}
}
