/*
 * Shows a list of notice messages one at a time in a popup that is 80% of the screen width and
 * half its height. It also records in preferences, keyed by the user's phone, which messages have
 * been shown. The constructor inflates the layout and finds the views; onCreate sizes the window,
 * renders the first entry and wires the two buttons and the close icon. showNextContent renders
 * the entry at currentIndex and logs it, the confirm button steps through the list, and the close
 * icon calls passContent so the remaining entries are logged before the dialog closes.
 */
package com.albeza.albeza_shop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.MerMessage;
import com.albeza.albeza_shop.model.PubADVInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.DateUtils;
import com.albeza.albeza_shop.utils.JsonUtils;
import com.albeza.albeza_shop.view.CommonWebView;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.utils.PreferenceUtils;

import java.util.List;

public class PublicMsgDialog extends Dialog {
	protected View _view;
	private Context mContext;
	TextView tv_title;
	ImageView ivewTitleBg;
	CommonWebView tv_content;
	TextView tv_content_link;
	TextView btn_revise_dialog_cancle,btn_revise_dialog_confirm;
	ImageView ivewClose;
	/**
	 * Messages in display order; must hold at least one entry, because onCreate renders index 0
	 * straight away.
	 */
	List<MerMessage.Content>  contentList;
	/**
	 * currentIndex is 1-based, so the shown entry is contentList.get(currentIndex - 1); size is
	 * set in onCreate, and when it equals currentIndex the last message is showing.
	 */
	int size = 0,currentIndex = 1;
	
	public PublicMsgDialog(Context context,List<MerMessage.Content>  tempcontentList) {
		super(context, R.style.dialog_sign_style);
		mContext = context;
		contentList = tempcontentList;
		_view = LayoutInflater.from(context).inflate( R.layout.dialog_public_msg_layout, null);
		ivewClose = (ImageView) _view.findViewById(R.id.ivew_close);
		
		ivewTitleBg = (ImageView) _view.findViewById(R.id.ivew_title_bg);
		tv_title = (TextView) _view.findViewById(R.id.title);
		tv_content = (CommonWebView) _view.findViewById(R.id.content);
		tv_content_link = (TextView) _view.findViewById(R.id.link_message);
		btn_revise_dialog_cancle = (TextView) _view.findViewById(R.id.btn_revise_dialog_cancle);
		btn_revise_dialog_confirm = (TextView) _view.findViewById(R.id.btn_revise_dialog_confirm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_view);
		// Back and outside taps cannot close the popup, so the buttons and the close icon are the
		// only exits, which keeps the seen-history bookkeeping running through them.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		Window window = getWindow();
		DisplayMetrics metric = new DisplayMetrics();  
		window.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）  
		int height = metric.heightPixels; // 屏幕高度（像素）
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (width*0.8F); // 宽度
		lp.height = (int) (height*0.5F); // 高度
		getWindow().setAttributes(lp);
		
		// size must be set before showNextContent runs, since it compares size with currentIndex
		// to choose the last-message button layout.
		size = contentList.size();
		
		showNextContent();
		
		btn_revise_dialog_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the last message this dismisses and then still opens the detail screen; on
				// earlier messages it opens the detail screen with the dialog left up. An empty
				// link leads to MessageActivity, otherwise WebViewActivity receives the link as
				// "url".
				if(currentIndex == size){
					dismiss();
				}
				if( TextUtils.isEmpty(contentList.get(currentIndex -1).getLink())){
					Intent intent = new Intent(mContext,MessageActivity.class);
					((Activity)mContext).startActivity(intent);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("url", contentList.get(currentIndex -1).getLink());
					bundle.putString("title", "消息详情");
					Intent intent = new Intent(mContext,WebViewActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		
		btn_revise_dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the last entry this only dismisses; otherwise the increment happens before
				// showNextContent, so the new entry is the one rendered and recorded.
				if(currentIndex == size){
					dismiss();
				}else{
					currentIndex ++;
					showNextContent();
				}
			}
		});
		
		ivewClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The 1-based currentIndex equals the 0-based index of the following entry, so
				// passContent starts just after the one on screen.
				passContent(currentIndex);
				dismiss();
			}
		});
		
	}
	
	// 展示下一条消息
	private void showNextContent(){
		// 当前的显示一次
		if(TextUtils.equals("1", contentList.get(currentIndex -1).getShow_status())){
			// 保存当前记录
			String histID = PreferenceUtils.getStringParam("pub_msg" + UserData.getUserDataInSP().getPhone(), "");
			PreferenceUtils.saveParam("pub_msg" + UserData.getUserDataInSP().getPhone(), histID + contentList.get(currentIndex-1).getNt_id() + "|");
		}else if(TextUtils.equals("2", contentList.get(currentIndex -1).getShow_status())){
			// 保存当前记录
			List<PubADVInfo> list = JsonUtils.getDataList("pub_oneday_msg" + UserData.getUserDataInSP().getPhone());
			String validDate = DateUtils.getCurDateStr(DateUtils.FORMAT_YMD);
			String id = contentList.get(currentIndex -1).getNt_id() + "";
			PubADVInfo pubADVInfo = new PubADVInfo();
			pubADVInfo.setId(id);
			pubADVInfo.setValidDate(validDate);
			list.add(pubADVInfo);
			JsonUtils.setDataList("pub_oneday_msg" + UserData.getUserDataInSP().getPhone(), list);
		}
		
		// On the last message the cancel button becomes the details button and the next button is
		// hidden. Otherwise the next label shows the current position, e.g. "(1/3)" on the first
		// of three.
		if(size == currentIndex){
			btn_revise_dialog_cancle.setText("查看详情");
			btn_revise_dialog_confirm.setVisibility(View.GONE);
		}else {
			String content = "<font color=\"#1d1e21\">下一条</font><font color=\"#999999\">("+currentIndex+"/"+size+")</font>";
			btn_revise_dialog_confirm.setText(Html.fromHtml(content));
		}
		// 有标题图片（title_img）则显示图片，否则显示标题文字
		
		if(TextUtils.isEmpty(contentList.get(currentIndex -1).getTitle_img())){
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(contentList.get(currentIndex -1).getTitle());
			ivewTitleBg.setVisibility(View.GONE);
		}else{
			tv_title.setVisibility(View.GONE);
			ivewTitleBg.setVisibility(View.VISIBLE);
			ImageLoaderUtils.loadBitmap(contentList.get(currentIndex -1).getTitle_img(), ivewTitleBg);
		}
		// Empty content clears the web view.
		if(!TextUtils.isEmpty(contentList.get(currentIndex -1).getContent())){
			tv_content.loadDataWithBaseURL(null, contentList.get(currentIndex -1).getContent(),"text/html", "utf-8",null);

		}else{
			tv_content.loadDataWithBaseURL(null, "","text/html", "utf-8",null);
		}
	}
	// 关闭时，将剩余未展示的消息也记入已显示记录
	private void passContent(int num){
		// Each remaining entry is appended to the "pub_msg" history whatever its show_status, and
		// the stored string is reread on each pass so the appends chain. For example, size 3 and
		// num 1 record entries 1 and 2.
		for (int i = num;i<size;i++){
			String histID = PreferenceUtils.getStringParam("pub_msg" + UserData.getUserDataInSP().getPhone(), "");
			PreferenceUtils.saveParam("pub_msg" + UserData.getUserDataInSP().getPhone(), histID + contentList.get(i).getNt_id() + "|");
		}
	}
	
}
