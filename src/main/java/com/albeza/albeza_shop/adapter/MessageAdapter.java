/*
 * Binds merchant messages into list rows: a title, an optional image, an optional HTML body in a
 * WebView, an optional link that opens a web page, and a timestamp. Each optional part is hidden
 * when its value is empty and shown otherwise. Visibility is set in both branches, so a reused row
 * never keeps another message's state.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.MerMessage;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.ImageLoaderUtils;

public class MessageAdapter extends ABBaseAdapter<MerMessage.Content> {


    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.message_item;
    }

    @Override
    public void convert(ABViewHolder holder, final MerMessage.Content model) {
        holder.setText(R.id.message_key,model.getTitle());

        ImageView iv= (ImageView) holder.getView(R.id.iv_img);
        // The image is fetched by URL through ImageLoaderUtils only when a URL is present.
        if (TextUtils.isEmpty(model.getMessage_img())){
            iv.setVisibility(View.GONE);
        }else {
            iv.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadBitmap(model.getMessage_img(),iv);
        }
        WebView tv_content= (WebView) holder.getView(R.id.tv_content);
        if (!TextUtils.isEmpty(model.getContent())){
            tv_content.setVisibility(View.VISIBLE);
            // Content is loaded as UTF-8 HTML with no base URL, so relative links or images in it
            // have nothing to resolve against.
            tv_content.loadDataWithBaseURL(null, model.getContent(),
                    "text/html", "utf-8", null);
        }else {
            tv_content.setVisibility(View.GONE);
        }

        TextView tv= (TextView) holder.getView(R.id.tv_next);
        TextView tv_right_arrow= (TextView) holder.getView(R.id.tv_right_arrow);
        // The link text and the arrow hide and show together, and the click listener is attached
        // only when a link exists.
        if (TextUtils.isEmpty(model.getLink())){
            tv.setVisibility(View.GONE);
            tv_right_arrow.setVisibility(View.GONE);
        }else {
            tv_right_arrow.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens WebViewActivity with the link and a fixed title, started from the
                    // adapter's context.
                    Bundle bundle =new Bundle();
                    bundle.putString("url",model.getLink());
                    bundle.putString("title","消息详情");
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);

                }
            });
        }
        // An issued time of 0 means none was set, so the creation time is shown instead. Both
        // times use the pattern yyyy-MM-dd HH:mm.
        if (model.getIssued_time()==0){
            holder.setText(R.id.tv_time, TimeUtil.longToString(model.getCreate_time(), "yyyy-MM-dd HH:mm"));

        }else {
            holder.setText(R.id.tv_time, TimeUtil.longToString(model.getIssued_time(), "yyyy-MM-dd HH:mm"));

        }
        
    }
}
