/*
 * Shows why a liveness check failed, with the message chosen by the bundle's "tag" string, and
 * closes when its button is pressed.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * @Description: 活体认证失败
 */

public class IntoLivenessFailActivity extends BaseActivity implements View.OnClickListener{

	private Button nextBtn;

	private TextView txtTipsOne,txtTipsTwo;

    String tag="";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_liveness_fail;
	}

	@Override
	protected void initView() {
        txtTipsOne = (TextView) getViewById(R.id.txt_tips_one);
        txtTipsTwo = (TextView) getViewById(R.id.txt_tips_two);
		nextBtn = (Button) getViewById(R.id.btn_into_next);
        tag = bundle.getString("tag");
        // Only the exact string "0" selects the photo-recognition message; any other value,
        // including a missing tag, shows the timeout message.
        if (TextUtils.equals("0",tag)){
            txtTipsOne.setText("验证失败:活体照片识别失败");
            txtTipsTwo.setText("请按照提示匀速缓慢进行操作");
        }else {
            txtTipsOne.setText("验证失败:验证超时");
            txtTipsTwo.setText("验证超时，请重新进行真人验证");
        }
	}

	@Override
	protected void eventOnClick() {
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only closes this screen; no result is set for the caller.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
