/*
 * Confirms the purchase of one recharge package by showing its name, price, granted points with
 * their fee value, and validity range. The popup is 80% of the screen width and only its buttons
 * close it. The constructor keeps the Recharge and finds the views; onCreate sizes the window,
 * wires the buttons and fills the text from the Recharge. Confirm hands the Recharge to
 * RechargeOrderActivity and the agreement text opens a web page, and both then dismiss, as cancel
 * does.
 */
package com.albeza.albeza_shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.RechargeOrderActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.utils.ScreenSwitch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RechargeBuyDialog extends Dialog {
	protected View _view;
	TextView tv_coupon_name,tv_price,tv_song,tv_yxq,tv_xieyi;
	Button btn_revise_dialog_cancle,btn_revise_dialog_confirm;
	Context mContext;
	Recharge mRecharge;

	public RechargeBuyDialog(Context context,Recharge recharge) {
		super(context, R.style.dialog_sign_style);
		mContext = context;
		mRecharge = recharge;
		_view = LayoutInflater.from(context).inflate( R.layout.dialog_recharge_buy, null);
		tv_coupon_name = (TextView) _view.findViewById(R.id.tv_coupon_name);
		tv_price = (TextView) _view.findViewById(R.id.tv_price);
		tv_song = (TextView) _view.findViewById(R.id.tv_song);
		tv_yxq = (TextView) _view.findViewById(R.id.tv_yxq);
		tv_xieyi = (TextView) _view.findViewById(R.id.tv_xieyi);
		btn_revise_dialog_cancle = (Button) _view.findViewById(R.id.btn_revise_dialog_cancle);
		btn_revise_dialog_confirm = (Button) _view.findViewById(R.id.btn_revise_dialog_confirm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_view);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		DisplayMetrics metric = new DisplayMetrics();  
		window.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）  
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (width*0.8F); // 宽度
		getWindow().setAttributes(lp);
		
		btn_revise_dialog_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btn_revise_dialog_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The Recharge is passed as a Serializable under the key "tag", which is where the
				// order screen receives the package being bought.
				bundle.putSerializable("tag", mRecharge);
				ScreenSwitch.switchActivity(mContext,RechargeOrderActivity.class,bundle,-1);
				dismiss();
			}
		});
		
		tv_xieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("url", "http://www.paymerchant.example/Integral-zhf.html");
				// The agreement page opens in WebViewActivity with its own title, and the purchase
				// dialog closes behind it.
				bundle.putSerializable("title", "超级积分协议");
				ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
				dismiss();
			}
		});
		
		// Granted points are the bought count plus the gift, and every 100 points offsets one yuan
		// of fees. For example, 400 plus 100 gives 500 points, worth 5.0 before MathUtil.twoNumber
		// formats it; the float division keeps fractions, so 150 gives 1.5.
		int total = mRecharge.getCount_recharge() +mRecharge.getGift_recharge();
		tv_price.setText("￥" + MathUtil.twoNumber(mRecharge.getCoupon_amount()));
		tv_song.setText("得" + total + "分可抵" + MathUtil.twoNumber(total/100.0f) + "元交易手续费");
		// The validity text runs from today to today plus getEffective_days days, built by
		// getDateString.
		tv_yxq.setText("有效期:" + getDateString(mRecharge.getEffective_days()));
		tv_coupon_name.setText(mRecharge.getCoupon_name());
	}
	
	/**
	 * Builds "start-end", both in yyyy.MM.dd, from the current time to that time plus day days.
	 * Calendar.add carries over month and year ends, a negative day puts the end before the start,
	 * and 0 gives the same date twice.
	 */
	private String getDateString(int day){
		String FORMAT_DATE_TIME = "yyyy.MM.dd";
		SimpleDateFormat sdf=new SimpleDateFormat(FORMAT_DATE_TIME);
        Date date = new Date();  
        Calendar calendar = new GregorianCalendar(); 
        calendar.setTime(date); 
        //把日期往后增加day天.整数往后推,负数往前移动 
        calendar.add(Calendar.DAY_OF_MONTH, day);  
        //这个时间就是日期往后推day天的结果
        Date endDate = calendar.getTime();
        
        String result = sdf.format(date) + "-" + sdf.format(endDate);
        return result;
	}
	
}
