/*
 * Fills a photo-upload grid cell from a server-side review record. Status "2" turns the name red
 * and shows the upload prompt, and also shows a status icon when the adapter was built with type
 * "fail". Every other status, including "0", "1" and unknown values, hides the prompt and keeps
 * the name black. The image comes from a local file if one was picked, otherwise from the server
 * URL in content, otherwise from the example drawable.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.Bimp;

public class PhotoServerAdapter extends ABBaseAdapter<ServerPhotoInfo.BodyBean.ItemPhotoBean> {
    /**
     * Set once at construction; only the value "fail" changes behavior here.
     */
    private  String  type;//审核类型
    public PhotoServerAdapter(Context context,String type){
        super(context);
          this.type=type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_upload_photos_gv ;
    }

    @Override
    public void convert(ABViewHolder holder, final ServerPhotoInfo.BodyBean.ItemPhotoBean model) {

        if (model.getItem_name()!= null) {
            holder.setText(R.id.tv_photo_name,model.getItem_name());
        }
        final TextView  tv_upload= (TextView) holder.getView(R.id.tv_upload);
        final TextView tv_item_name= (TextView) holder.getView(R.id.tv_photo_name);
        // Hidden first on every bind, so only status "2" under type "fail" leaves the icon
        // visible, even on a reused cell.
        holder.getView(R.id.ivew_status).setVisibility(View.GONE);
        if ("0".equals(model.getStatus())){
            tv_upload.setVisibility(View.GONE);
            tv_item_name.setTextColor(mContext.getResources().getColor(R.color.black));

        }else if ("1".equals(model.getStatus())){
            tv_upload.setVisibility(View.GONE);
            tv_item_name.setTextColor(mContext.getResources().getColor(R.color.black));

        }else if ("2".equals(model.getStatus())){
            ImageView status= (ImageView) holder.getView(R.id.ivew_status);

            if ("fail".equals(type)) {
                status.setVisibility(View.VISIBLE);
            }
            tv_upload.setVisibility(View.VISIBLE);
            tv_item_name.setTextColor(mContext.getResources().getColor(R.color.red_text_color));
        }else {
            tv_upload.setVisibility(View.GONE);
            tv_item_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        Bitmap bitmap;
        // Image priority is the local file path first, then the content URL with the example
        // drawable passed to setImageByUrl as the fallback, then the example drawable alone.
        if (TextUtils.isEmpty(model.getFilaPath())) {
            if (TextUtils.isEmpty(model.getContent())) {
                holder.setImageResource(R.id.iv_demand,model.getExample_photo());
            } else {
                holder.setImageByUrl(R.id.iv_demand,model.getContent(),model.getExample_photo());
            }
        } else {
            bitmap = Bimp.compressBitmap(model.getFilaPath(),140, 140);

            holder.setBitmap(R.id.iv_demand,bitmap);
        }


    }


}
